/*
 * Plays random sound clips one after another. A single static MediaPlayer is shared by all
 * instances, so only one clip plays at a time. playGameOver replaces the current clip with the end
 * sound, and stopPlayingSound releases the player.
 */
package nl.zallabex.trynottolaugh;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Random;

public class MusicPlayer {

    private static MediaPlayer mp;
    private static Context context;
    private int[] files = null;

    public MusicPlayer(Context con) {
        context = con;

        files = new int[] {
                R.raw.funny1,
                R.raw.funny2,
                R.raw.funny3,
                R.raw.funny4,
                R.raw.funny5,
                R.raw.funny6,
                R.raw.funny7,
                R.raw.burp1,
                R.raw.fart1
        };
    }

    public void nextSong() {
        // Starts a clip only when none is playing. The completion listener calls back here, and
        // because the finished player is no longer playing, the next random clip follows.
        if(mp == null || mp != null && !mp.isPlaying()) {
            Random r = new Random();
            stopPlayingSound();
            mp = MediaPlayer.create(context, files[ r.nextInt(files.length) ] );
            mp.start();

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    nextSong();
                }
            });
        }
    }

    public void playGameOver() {
        stopPlayingSound();
        mp = MediaPlayer.create(context, R.raw.sndend2);
        mp.start();
    }

    public void stopPlayingSound() {
        if(mp != null) {
            mp.release();
            mp = null;
        }
    }
}

/*
 * Gives short feedback for game events: start plays the bundled start sound with a 50 ms
 * vibration, and gameOver gives only a 200 ms vibration.
 */
package nl.zallabex.trynottolaugh;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

public class Effects {

    private MediaPlayer mp;
    private Vibrator vb;

    public Effects(Context context) {
        mp = MediaPlayer.create(context, R.raw.sndstart);

        vb = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void start() {
        mp.start();
        vb.vibrate(50);
    }

    public void gameOver() {
        vb.vibrate(200);
    }
}

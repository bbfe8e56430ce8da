/*
 * Checks MusicPlayer's static mp field through reflection. playGameOver must release the playing
 * clip and start the end sound, and a clip that finishes must be released once the next one
 * starts.
 */
package nl.zallabex.trynottolaugh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    private Field field;
    private MusicPlayer music;

    @Before
    public void setUp() throws Exception {
        // Every source reports 300 ms of duration and no preparation delay, so clips end on the
        // looper's clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        field = MusicPlayer.class.getDeclaredField("mp");
        field.setAccessible(true);
        music = new MusicPlayer(RuntimeEnvironment.getApplication());
        // mp is static, so any sound from before is stopped first.
        music.stopPlayingSound();
    }

    @Test
    public void playGameOverStopsTheClipAndPlaysTheEndSound() throws Exception {
        music.nextSong();
        MediaPlayer clip = (MediaPlayer) field.get(null);

        music.playGameOver();

        // END is the shadow's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(clip).getState());
        MediaPlayer end = (MediaPlayer) field.get(null);
        assertEquals(R.raw.sndend2, shadowOf(end).getSourceResId());
        assertTrue(end.isPlaying());
    }

    @Test
    public void aFinishedClipIsReleasedWhenTheNextOneStarts() throws Exception {
        music.nextSong();
        MediaPlayer clip = (MediaPlayer) field.get(null);

        // 400 ms passes the 300 ms clip's end, letting its completion start the next clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertNotSame(clip, field.get(null));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(clip).getState());
    }
}

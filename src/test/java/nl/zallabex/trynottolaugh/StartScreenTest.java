/*
 * Saves a best time in the preferences StartActivity reads, then checks how the start screen
 * formats it and rereads it on resume. It also checks what the start button does: the start sound,
 * the vibration and the PlayingActivity intent.
 */
package nl.zallabex.trynottolaugh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import nl.zallabex.trynottolaugh.face.PlayingActivity;

/** The start screen: the best time, and the start of a round. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Runs the launcher first so SplashActivity's screen fields are set before StartActivity
        // uses them.
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /**
     * commit writes synchronously, so the value is stored before the next activity reads it.
     */
    private static void saveBest(long millis) {
        RuntimeEnvironment.getApplication().getSharedPreferences("scoreDoNotBlink", Context.MODE_PRIVATE)
                .edit().putLong("scoreDoNotBlink", millis).commit();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void bestTimeShowsAsMinutesOrSecondsAndIsRefreshedOnResume() {
        saveBest(65070);
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        TextView best = controller.get().findViewById(R.id.highscore);
        // 65070 ms is 1 min, 5 s and 70 ms; the last part is in hundredths (70 / 10 = 7), and no
        // part is zero-padded.
        assertEquals("1:5:7", best.getText().toString());

        controller.pause();
        saveBest(8350);
        controller.resume();
        // Under a minute the minutes part is left out: 8350 ms shows 8 s and 35 hundredths.
        assertEquals("8:35", best.getText().toString());
    }

    @Test
    public void startButtonPlaysTheStartSoundBuzzesAndOpensTheRound() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The layout's root view; its third child is taken as the start button.
        ViewGroup screen = (ViewGroup) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);

        screen.getChildAt(2).performClick();

        // Reads the effects player's own mp field, in two reflective steps.
        MediaPlayer sound = (MediaPlayer) field(field(start, "effects"), "mp");
        assertEquals(R.raw.sndstart, shadowOf(sound).getSourceResId());
        assertTrue(sound.isPlaying());
        Vibrator vibrator = (Vibrator) start.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        assertEquals(PlayingActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}

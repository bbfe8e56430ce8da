/*
 * Runs SplashActivity, checks its static screen fields against the display metrics and checks that
 * it finishes. Then it starts StartActivity from the intent the splash sent.
 */
package nl.zallabex.trynottolaugh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher measures the screen and opens the start screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherMeasuresTheScreenAndOpensTheStartScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        DisplayMetrics metrics = splash.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, SplashActivity.screenWidth);
        assertEquals(metrics.heightPixels, SplashActivity.screenHeight);
        assertEquals(metrics.density, SplashActivity.scale, 0f);
        assertTrue(splash.isFinishing());

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // Started with the exact intent SplashActivity sent, as the platform would.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        TextView best = start.findViewById(R.id.highscore);
        // No best time has been saved, so the start screen shows 0:0.
        assertEquals("0:0", best.getText().toString());
        // The best-time text is a twentieth of the screen width in pixels, using integer division:
        // a 480-pixel width gives 24.
        assertEquals(SplashActivity.screenWidth / 20, best.getTextSize(), 0f);
    }
}

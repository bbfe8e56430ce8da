/*
 * Reads the display's pixel width, height and density into static fields that other classes use,
 * then opens StartActivity and finishes, so Back from the start screen does not return here.
 */
package nl.zallabex.trynottolaugh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * The launcher: measures the screen for the other classes and opens the start screen.
 */
public class SplashActivity extends Activity {

    /**
     * Zero until onCreate has run.
     */
    public static int screenWidth, screenHeight;
    public static float scale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        scale = metrics.density;

        startActivity(new Intent(this, StartActivity.class));
        finish();
    }
}

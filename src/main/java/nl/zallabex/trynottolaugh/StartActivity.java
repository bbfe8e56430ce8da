/*
 * Start screen: it shows the saved best time and refreshes it in onResume, so a new record appears
 * after returning from a game. startGame plays the start effect and opens PlayingActivity.
 */
package nl.zallabex.trynottolaugh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import nl.zallabex.trynottolaugh.face.PlayingActivity;

public class StartActivity extends AppCompatActivity {

    private AdView mAdView;
    private LinearLayout mGameOver;
    private TextView mHighscore, mHighscoreLabel;
    private Effects effects;
    private SaveSettings mSettings;
    private long score;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.start_mainn);

        mHighscore = findViewById(R.id.highscore);
        mHighscoreLabel = findViewById(R.id.highscorelabel);
        mSettings = new SaveSettings(getApplicationContext());
        effects = new Effects(getApplicationContext());

        // Text size is one twentieth of the screen width in pixels, as measured by SplashActivity.
        mHighscore.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashActivity.screenWidth / 20);
        mHighscoreLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, SplashActivity.screenWidth / 20);

        setPersonalScore();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setPersonalScore();
    }

    public void startGame(View view) {
        effects.start();
        Intent intent = new Intent(this, PlayingActivity.class);
        startActivity(intent);
    }

    public void setPersonalScore() {
        score = mSettings.getScore();
        long sec = score / 1000;
        long min = sec / 60;

        // The score is in ms and minutes appear only from one minute up. For example, 83456 shows
        // 1:23:45, and 9050 shows 9:5 because the parts are not zero-padded.
        if(min > 0) {
            mHighscore.setText(Long.toString(min) + ":" + Long.toString(sec - (60 * min)) + ":" + Long.toString((score - (1000 * sec)) / 10));
        } else {
            mHighscore.setText(Long.toString(sec - (60 * min)) + ":" + Long.toString((score - (1000 * sec)) / 10));
        }
    }
}

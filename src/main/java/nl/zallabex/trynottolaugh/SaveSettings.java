package nl.zallabex.trynottolaugh;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class SaveSettings extends Application {

    private Context context;
    private SharedPreferences prefs;
    /**
     * The best time: read here, and raised by setScore whenever it saves a longer one.
     */
    private Long SAVED_SCORE;

    public SaveSettings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("scoreDoNotBlink", Context.MODE_PRIVATE);
        SAVED_SCORE = prefs.getLong("scoreDoNotBlink", 0);
    }

    /**
     * Retrieves personal score
     * @return Long
     */
    public Long getScore() {
        prefs = context.getSharedPreferences("scoreDoNotBlink", Context.MODE_PRIVATE);
        return prefs.getLong("scoreDoNotBlink", 0);
    }

    /**
     * Sets and saves personal score
     */
    public void setScore() {
        // Only a longer time than the best so far is written. commit writes synchronously.
        if(GameCanvas.passedTime > SAVED_SCORE) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong("scoreDoNotBlink", GameCanvas.passedTime);
            edit.commit();
            SAVED_SCORE = GameCanvas.passedTime;
        }
    }

}

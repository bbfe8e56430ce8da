/*
 * Draws the game's running timer on a transparent surface laid over the screen. When the surface
 * is created, the static timing fields are reset and a playingThread is started that repeatedly
 * calls update and then render; destroying the surface stops and joins that thread. update turns
 * wall-clock time into passedTime, leaving out the periods when PlayingActivity reports no face.
 * drawTime paints minutes, seconds and hundredths with a caption below. The static fields are read
 * by other classes, e.g. SaveSettings stores passedTime as the score.
 */
package nl.zallabex.trynottolaugh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import nl.zallabex.trynottolaugh.face.PlayingActivity;

public class GameCanvas extends SurfaceView implements SurfaceHolder.Callback {

    private playingThread thread;
    public static String[] colors = {"#e74c3c", "#27ae60", "#1abc9c", "#017A8B", "#f1c40f", "#9b59b6", "#e67e22", "#34495e"};
    private String colorPicked;
    /**
     * All in milliseconds: startTime is the wall-clock start, passedTime the counted time,
     * noFaceTime the elapsed time at the last no-face update, and minusFaceTime the time excluded
     * from the count.
     */
    public static long startTime, passedTime, noFaceTime, minusFaceTime;
    private int screenWidth, screenHeight, border, space, smallSpace;
    private Paint paintWhite, paintGray, paintGraySmall, paintBlack;
    private float scale;
    private String[] letters = new String[] { "T", "I", "M", "E", " ", "W", "I", "T", "H", "O", "U", "T", " ", "L",
            "A", "U", "G", "H", "I", "N", "G"};
    private SurfaceHolder holder = getHolder();
    public static boolean gameIsPaused;

    public GameCanvas(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        holder.addCallback(this);
        holder.setFormat(PixelFormat.RGB_565);
        holder.setFixedSize(screenWidth, screenHeight);
        // The later TRANSLUCENT format replaces RGB_565, and the top Z order together with the
        // CLEAR in render lets the views beneath show through.
        holder.setFormat(PixelFormat.TRANSLUCENT);
        this.setZOrderOnTop(true);

        screenWidth = SplashActivity.screenWidth;
        screenHeight = SplashActivity.screenHeight;
        scale = SplashActivity.scale;

        // sizes and borders
        border = screenWidth / 20;
        // Example for a width of 1080: border 54, space round(864 / 6.5) = 133, smallSpace 864 /
        // 20 = 43 after integer division.
        space = (int) Math.round((screenWidth - (border * 4)) / 6.5);
        smallSpace = (screenWidth - (border * 4)) / (letters.length - 1);

        // paints
        paintWhite = new Paint();
        paintWhite.setColor(Color.parseColor("#ffffff"));
        paintWhite.setTextSize(space);
        paintWhite.setTextAlign(Paint.Align.RIGHT);

        paintGray = new Paint();
        paintGray.setColor(Color.parseColor("#000000"));
        paintGray.setAlpha(90);

        paintGraySmall = new Paint();
        paintGraySmall.setColor(Color.parseColor("#7e7e7e"));
        paintGraySmall.setTextSize(smallSpace);
        paintGraySmall.setTextAlign(Paint.Align.CENTER);

        paintBlack = new Paint();
        paintBlack.setColor(Color.parseColor("#020202"));
        paintBlack.setShadowLayer(10f, 0f, 10f, Color.BLACK);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("surf", "CHANGED");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // initialize game
        startTime = System.currentTimeMillis();
        passedTime = 0;
        noFaceTime = 0;
        minusFaceTime = 0;

        thread = new playingThread(getHolder(),this);
        thread.setRunning(true);
        thread.start();

        gameIsPaused = false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        thread.setRunning(false);
        // Retries join until it succeeds, looping again on interruption, so the callback returns
        // only after the thread has ended and no longer draws on the surface.
        while(thread != null) {
            try {
                thread.join();
                thread = null;
            } catch (InterruptedException e) {

            }
        }
    }

    public void pauseGame(boolean pg) {
        gameIsPaused = pg;
    }

    public void render(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        drawTime(canvas);
    }

    public void update(long deltaTime) {
        // While no face is seen, passedTime stays frozen and minusFaceTime grows to the total
        // elapsed time minus the counted time. For example, 10 s elapsed with 7 s counted gives
        // 3000 ms, which the other branch subtracts once the face is back. While paused, neither
        // branch runs.
        if(PlayingActivity.noFace) {
            noFaceTime = System.currentTimeMillis() - startTime;
            minusFaceTime = noFaceTime - passedTime;
        } else if(!PlayingActivity.pauseGame) {
            passedTime = System.currentTimeMillis() - startTime - minusFaceTime;
        }
    }

    private void drawTime(Canvas canvas) {
        long sec = passedTime / 1000;
        long min = sec / 60;
        // Right edge of the milliseconds text, which is drawn right-aligned by paintWhite.
        int right = screenWidth - (border * 2);

        // background
        canvas.drawRect(border, border, screenWidth - border, space + (smallSpace * 3), paintBlack);

        // m s ms
        canvas.drawText(Long.toString(min) + "M", (right - (space * 5)), (border + space), paintWhite);
        // Example: passedTime 83456 gives sec 83 and min 1, so it draws 1M, 23S and 45MS (456 /
        // 10).
        canvas.drawText(leftPad((sec - (min * 60)), 2) + "S", (right - (space * 3)), (border + space), paintWhite);
        canvas.drawText(Long.toString((passedTime - (sec * 1000)) / 10) + "MS", right, (border + space), paintWhite);

        // letters
        for(int i = 0; i < letters.length; i++) {
            // Draws the caption from its last letter leftwards: i = 0 puts the final G near the
            // right edge, and each next letter sits about 0.98 smallSpace further left.
            canvas.drawText(letters[(letters.length - i) - 1], (right - (smallSpace * .98f * i) - (smallSpace * .22f)),
                    (border + space + smallSpace + 2), paintGraySmall);
        }

        // shadows
        canvas.drawRect(right - ((space * 3) / 2), border, right, border + space + 2, paintGray);
        canvas.drawRect(right - (space * 4) + ((space / 10) * 4), border, right - (space * 3), border + space + 2, paintGray);
        canvas.drawRect(right - (space * 6) + ((space / 10) * 2), border, right - (space * 5), border + space + 2, paintGray);
    }

    public static String leftPad(long n, int padding) {
        // Zero-pads to the given width, e.g. leftPad(7, 2) gives "07"; longer numbers are kept
        // whole.
        return String.format("%0" + padding + "d", n);
    }
}

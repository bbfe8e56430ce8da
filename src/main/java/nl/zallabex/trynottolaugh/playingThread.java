/*
 * Render loop for GameCanvas: while running, and unless PlayingActivity.pauseGame is set, it locks
 * the surface canvas, calls update and then render under a lock on the holder, and posts the
 * frame. GameCanvas starts it with setRunning(true) and stops it with setRunning(false) followed
 * by join.
 */
package nl.zallabex.trynottolaugh;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import nl.zallabex.trynottolaugh.face.PlayingActivity;

public class playingThread extends Thread {

    /**
     * volatile so that a change made by setRunning on another thread is seen by the loop.
     */
    private volatile boolean running;
    private SurfaceHolder surfaceHolder;
    private  GameCanvas gameCanvas;
    private long startTime, deltaTime;

    public void setRunning(boolean running) {
        this.running = running;
    }

    public playingThread(SurfaceHolder surfaceHolder, GameCanvas gameCanvas) {
        this.surfaceHolder = surfaceHolder;
        this.gameCanvas = gameCanvas;
    }

    @Override
    public void run() {
        Canvas canvas;
        while(running) {
            canvas = null;
            startTime = System.currentTimeMillis();
            if(!PlayingActivity.pauseGame) {
                deltaTime = System.currentTimeMillis()-startTime;
                startTime = System.currentTimeMillis();

                // Caps the step passed to update at 50 ms.
                if (deltaTime > 50) {
                    deltaTime = 50;
                }

                try {
                    canvas = this.surfaceHolder.lockCanvas();
                    if (canvas != null) {
                        synchronized (surfaceHolder) {
                            gameCanvas.update(deltaTime);
                            gameCanvas.render(canvas);
                        }
                    }
                } finally {
                    // Posting in finally releases the canvas even if update or render throws, so
                    // the surface is never left locked.
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }

                deltaTime = System.currentTimeMillis()-startTime;
            }
        }
    }
}

/*
 * Hosts the renderer in a translucent OpenGL ES 2.0 surface layered as a media overlay, starts
 * continuous animation at once and lets the game stop redraws.
 */
package nl.zallabex.trynottolaugh.graphics;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class MyGLSurfaceView extends GLSurfaceView
{
    private final MyGLRenderer mRenderer;

    public MyGLSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Set the Renderer for drawing on the GLSurfaceView

        setEGLContextClientVersion(2);
        // 8-bit RGBA, a 16-bit depth buffer and an 8-bit stencil buffer, which the renderer needs
        // for circle masking.
        super.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderMediaOverlay(true);

        mRenderer = new MyGLRenderer(context);
        setRenderer(mRenderer);
        start();
    }

    public void start()
    {
        // Mode 1 is the renderer's slow reverse rotation. It is re-randomised on the renderer's
        // two-second timer.
        mRenderer.mode=1;
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    /**
     * After this call, frames are drawn only when a render is requested.
     */
    public void gameOver()
    {
        // Triggered at the end of the game; stops continuous rendering.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
}

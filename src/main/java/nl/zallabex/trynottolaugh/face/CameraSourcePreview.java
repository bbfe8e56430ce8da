/*
 * Hosts a SurfaceView for the camera preview and starts the CameraSource on it only once start has
 * been called and the surface exists, whichever happens last. After starting, it passes the
 * preview size and facing to the GraphicOverlay and lays out again. onLayout then scales the
 * surface so the preview covers the whole view, centred, with the overflow outside the view's
 * bounds.
 */
package nl.zallabex.trynottolaugh.face;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

/**
 * Shows the camera preview filling this view, cropped where its shape differs, and starts the
 * camera source on its surface once that surface exists.
 */
public class CameraSourcePreview extends ViewGroup {
    private SurfaceView mSurfaceView;
    /**
     * Set by start and cleared when the camera starts, so a surface created again later does not
     * restart the camera without a new start call.
     */
    private boolean mStartRequested;
    private boolean mSurfaceAvailable;
    private CameraSource mCameraSource;
    private GraphicOverlay mOverlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    Log.e("CameraSourcePreview", "Could not start camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceAvailable = false;
            }
        });
        addView(mSurfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        mCameraSource = cameraSource;
        mOverlay = overlay;
        mStartRequested = true;
        startIfReady();
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable) {
            mCameraSource.start(mSurfaceView.getHolder());
            mStartRequested = false;
            int previewWidth = previewWidth(), previewHeight = previewHeight();
            // The last argument is how many preview pixels across are visible. With a 1080 by 1920
            // view and a 240 by 320 portrait preview, cropScale is max(4.5, 6) = 6, so 1080 / 6 =
            // 180 of the 240 columns show.
            mOverlay.setCameraInfo(previewWidth, previewHeight, mCameraSource.getCameraFacing(),
                    Math.min(previewWidth, Math.round(getWidth() / cropScale())));
            // Runs onLayout again so it sizes the surface by the now known preview size.
            requestLayout();
        }
    }

    private boolean isPortrait() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** The preview's width as shown: in portrait the smaller side of the camera's size. */
    private int previewWidth() {
        Size size = mCameraSource.getPreviewSize();
        // In portrait the smaller side is the width, whichever way the camera reports it; in
        // landscape the size is used as reported.
        return isPortrait() ? Math.min(size.getWidth(), size.getHeight()) : size.getWidth();
    }

    private int previewHeight() {
        Size size = mCameraSource.getPreviewSize();
        return isPortrait() ? Math.max(size.getWidth(), size.getHeight()) : size.getHeight();
    }

    /** View pixels per preview pixel when the preview covers the whole view. */
    private float cropScale() {
        // The larger ratio wins so both sides at least fill the view; the other side overflows and
        // is cropped.
        return Math.max(getWidth() / (float) previewWidth(), getHeight() / (float) previewHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left, height = bottom - top;
        // Before start there is no preview size, and previewWidth would dereference the null
        // source, so the surface just fills the view.
        if (mCameraSource == null) {
            mSurfaceView.layout(0, 0, width, height);
            return;
        }
        int childWidth = Math.round(previewWidth() * cropScale());
        int childHeight = Math.round(previewHeight() * cropScale());
        // Centring can give negative offsets: in the example above the child is 1440 by 1920 and
        // runs from -180 to 1260 across.
        mSurfaceView.layout((width - childWidth) / 2, (height - childHeight) / 2,
                (width + childWidth) / 2, (height + childHeight) / 2);
    }
}

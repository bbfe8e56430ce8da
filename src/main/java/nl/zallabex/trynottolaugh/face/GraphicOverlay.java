/*
 * A view that draws a lock-guarded set of Graphic objects over the camera preview and maps preview
 * coordinates to screen coordinates. setCameraInfo records the preview and crop sizes. Each onDraw
 * then derives one uniform scale from the canvas width and the crop width, plus a vertical offset
 * that centres the drawn area on the screen. It copies both into FaceTracker so the tracker's
 * averaged positions use the same mapping. Graphics call scaleX, scaleY and translateX/Y from
 * their draw methods, which run while the lock is held.
 */
package nl.zallabex.trynottolaugh.face;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.vision.CameraSource;

import java.util.HashSet;
import java.util.Set;

import nl.zallabex.trynottolaugh.SplashActivity;

public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    /**
     * Guards the graphics set and the camera fields; add, remove, clear and setCameraInfo release
     * it before posting a redraw.
     */
    private final Object mLock = new Object();
    private int mPreviewWidth;
    private float mWidthScaleFactor = 1.0f;
    private int mPreviewHeight;
    private float mHeightScaleFactor = 1.0f;
    private int topPosition = 1;
    private int mFacing = CameraSource.CAMERA_FACING_BACK;
    private Set<Graphic> mGraphics = new HashSet<>();
    private int mCropWidth;
    /**
     * Crop width over preview width, so 180 over 320 gives 0.5625; it is static, so it holds the
     * value from the latest setCameraInfo call on any overlay.
     */
    public static float mCropFactor;

    public static abstract class Graphic {
        private GraphicOverlay mOverlay;

        public Graphic(GraphicOverlay overlay) {
            mOverlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public float scaleX(float horizontal) {
            return horizontal * mOverlay.mWidthScaleFactor;
        }

        public float scaleY(float vertical) {
            // Uses the same factor as x, plus the vertical offset computed in onDraw.
            return vertical * mOverlay.mHeightScaleFactor + mOverlay.topPosition;
        }

        // always mirrored horizontally
        public float translateX(float x) {
            // Subtracting from the view width mirrors x; for example, width 1080 and x 10 at
            // factor 6 give 1020.
            return mOverlay.getWidth() - scaleX(x);
        }

        public float translateY(float y) {
            return scaleY(y);
        }

        public void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (mLock) {
            mGraphics.clear();
        }
        postInvalidate();
    }

    public void add(Graphic graphic) {
        synchronized (mLock) {
            mGraphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        synchronized (mLock) {
            mGraphics.remove(graphic);
        }
        postInvalidate();
    }

    public void setCameraInfo(int previewWidth, int previewHeight, int facing, int cropWidth) {
        synchronized (mLock) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            mFacing = facing;
            mCropWidth = cropWidth;
            mCropFactor = mCropWidth / (float) previewWidth;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (mLock) {
            try {
                if ((mPreviewWidth != 0) && (mPreviewHeight != 0)) {
                    // Half the gap between the screen height and the drawn area, which centres the
                    // content vertically; screen 1920 and clip height 1440 give 240.
                    topPosition = ((SplashActivity.screenHeight -  canvas.getClipBounds().height()) / 2);

                    // Height reuses the width factor so the image keeps its aspect ratio; a canvas
                    // 1080 wide over crop 180 gives 6.
                    mWidthScaleFactor = (float) canvas.getWidth() / (float) mCropWidth;
                    mHeightScaleFactor = mWidthScaleFactor;
                    // The tracker's positions, read by the GL show, take the same mapping.
                    FaceTracker.factor = mWidthScaleFactor;
                    FaceTracker.topPosition = topPosition;
                }
            } catch (Exception e) { }
            // Drawing happens under the lock, so an add or remove from another thread waits until
            // this pass is done.
            for (Graphic graphic : mGraphics) {
                graphic.draw(canvas);
            }
        }
    }
}

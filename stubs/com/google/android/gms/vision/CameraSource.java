// Stand-in for Google Play services' CameraSource (not served; the camera is a device). It cannot
// see: showFaces puts faces in front of the started camera, and that frame goes to its detector.
package com.google.android.gms.vision;

import android.content.Context;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.face.Face;

import java.io.IOException;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private static CameraSource started;

    private final Detector<?> detector;
    private final Size previewSize;
    private final int facing;

    private CameraSource(Detector<?> detector, Size previewSize, int facing) {
        this.detector = detector;
        this.previewSize = previewSize;
        this.facing = facing;
    }

    /** One frame of the started camera holding these faces; nothing when no camera runs. */
    @SuppressWarnings("unchecked")
    public static void showFaces(Face... faces) {
        if (started != null) {
            SparseArray<Face> frame = new SparseArray<>();
            for (Face face : faces) {
                frame.put(face.getId(), face);
            }
            ((Detector<Face>) started.detector).receiveFrame(frame);
        }
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        // Opens no camera and ignores the holder; frames come only from showFaces.
        started = this;
        return this;
    }

    public void stop() {
        if (started == this) {
            started = null;
        }
    }

    public void release() {
        stop();
        detector.release();
    }

    /** The preview size as the camera gives it, in landscape. */
    public Size getPreviewSize() {
        // Always the requested size, even before start; a real camera picks the closest size it
        // supports.
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    public static class Builder {
        private final Detector<?> detector;
        private Size previewSize = new Size(1024, 768);
        private int facing = CAMERA_FACING_BACK;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            previewSize = new Size(width, height);
            return this;
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        /**
         * Ignored, as is setAutoFocusEnabled below.
         */
        public Builder setRequestedFps(float fps) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector, previewSize, facing);
        }
    }
}

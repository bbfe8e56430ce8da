// Stand-in for Google Play services' vision Detector (not served; the detection model is Play
// services'). A frame is what stands in front of the camera; the detector reports what it
// detects of it to its processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    /** The items of one frame that this detector reports, by id. */
    protected abstract SparseArray<T> detect(SparseArray<T> frame);

    public void receiveFrame(SparseArray<T> frame) {
        // A frame with no processor set is dropped here; the real detector throws
        // IllegalStateException.
        if (processor != null) {
            processor.receiveDetections(new Detections<>(detect(frame)));
        }
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public boolean isOperational() {
        // Always true here; the real detector reports false until its face model is ready.
        return true;
    }

    public void release() {
        if (processor != null) {
            processor.release();
        }
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }
}

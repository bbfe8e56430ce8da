// Stand-in for Google Play services' LargestFaceFocusingProcessor (not served). It follows the
// largest face of a frame while that face stays in view, and tells its tracker.
package com.google.android.gms.vision.face;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;

public class LargestFaceFocusingProcessor implements Detector.Processor<Face> {
    private final Tracker<Face> tracker;
    private Face followed;

    private LargestFaceFocusingProcessor(Tracker<Face> tracker) {
        this.tracker = tracker;
    }

    @Override
    public void receiveDetections(Detector.Detections<Face> detections) {
        SparseArray<Face> faces = detections.getDetectedItems();
        if (faces.size() == 0) {
            if (followed != null) {
                tracker.onMissing(detections);
            }
            return;
        }
        Face face = followed == null ? null : faces.get(followed.getId());
        // Here a new largest face is taken at once, with no onMissing or onDone for the one that
        // left, and an empty frame gives onMissing without end; the real processor reports missing
        // for a gap of frames, then done.
        if (face == null) {
            face = faces.valueAt(0);
            for (int i = 1; i < faces.size(); i++) {
                Face other = faces.valueAt(i);
                if (other.getWidth() * other.getHeight() > face.getWidth() * face.getHeight()) {
                    face = other;
                }
            }
            tracker.onNewItem(face.getId(), face);
        }
        followed = face;
        tracker.onUpdate(detections, face);
    }

    @Override
    public void release() {
        tracker.onDone();
    }

    public static class Builder {
        private final Tracker<Face> tracker;

        public Builder(Detector<Face> detector, Tracker<Face> tracker) {
            this.tracker = tracker;
        }

        public LargestFaceFocusingProcessor build() {
            return new LargestFaceFocusingProcessor(tracker);
        }
    }
}

// Stand-in for Google Play services' FaceDetector (not served; the face model is Play services').
// It reports the faces in front of the camera, with the smiling probability only when
// classifications were asked for and the landmarks only when landmarks were.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;

import java.util.Collections;

public class FaceDetector extends Detector<Face> {
    public static final int NO_CLASSIFICATIONS = 0;
    public static final int ALL_CLASSIFICATIONS = 1;
    public static final int NO_LANDMARKS = 0;
    public static final int ALL_LANDMARKS = 1;

    private final int classificationType;
    private final int landmarkType;

    private FaceDetector(int classificationType, int landmarkType) {
        this.classificationType = classificationType;
        this.landmarkType = landmarkType;
    }

    @Override
    protected SparseArray<Face> detect(SparseArray<Face> frame) {
        SparseArray<Face> faces = new SparseArray<>();
        for (int i = 0; i < frame.size(); i++) {
            Face face = frame.valueAt(i);
            faces.put(face.getId(), new Face(face.getId(), face.getWidth(), face.getHeight(),
                    landmarkType == ALL_LANDMARKS ? face.getLandmarks() : Collections.<Landmark>emptyList(),
                    classificationType == ALL_CLASSIFICATIONS ? face.getIsSmilingProbability() : Face.UNCOMPUTED_PROBABILITY));
        }
        return faces;
    }

    public static class Builder {
        private int classificationType = NO_CLASSIFICATIONS;
        private int landmarkType = NO_LANDMARKS;

        public Builder(Context context) {
        }

        public Builder setClassificationType(int classificationType) {
            this.classificationType = classificationType;
            return this;
        }

        public Builder setLandmarkType(int landmarkType) {
            this.landmarkType = landmarkType;
            return this;
        }

        /**
         * Ignored: ids come straight from the faces shown, with no tracking across frames.
         */
        public Builder setTrackingEnabled(boolean trackingEnabled) {
            return this;
        }

        /**
         * Ignored, so every face in the frame is reported, not only the most prominent one.
         */
        public Builder setProminentFaceOnly(boolean prominentFaceOnly) {
            return this;
        }

        /**
         * Ignored, so small faces are kept and the value gets no range check.
         */
        public Builder setMinFaceSize(float proportionalMinFaceSize) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector(classificationType, landmarkType);
        }
    }
}

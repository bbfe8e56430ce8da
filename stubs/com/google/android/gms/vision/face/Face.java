// Stand-in for Google Play services' Face (not served): a face in front of the camera.
package com.google.android.gms.vision.face;

import java.util.List;

/**
 * Unlike Play services' Face, it has no position, head angles or eye-open probabilities.
 */
public class Face {
    public static final float UNCOMPUTED_PROBABILITY = -1f;

    private final int id;
    private final float width;
    private final float height;
    private final List<Landmark> landmarks;
    private final float isSmilingProbability;

    public Face(int id, float width, float height, List<Landmark> landmarks, float isSmilingProbability) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.landmarks = landmarks;
        this.isSmilingProbability = isSmilingProbability;
    }

    public int getId() {
        return id;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public List<Landmark> getLandmarks() {
        return landmarks;
    }

    public float getIsSmilingProbability() {
        return isSmilingProbability;
    }
}

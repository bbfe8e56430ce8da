/*
 * Builds a triangle-fan disc centred on the origin as a bgSquare shape; n = 2 with width 1080
 * gives radius 2 * 1080 / 6 = 360.
 */
package nl.zallabex.trynottolaugh.graphics;

import android.opengl.GLES20;

/**
 * A filled circle on the origin, radius n sixths of the width; the renderer draws it into the
 * stencil buffer only.
 */
public class Circle extends bgSquare {
    private static final int SEGMENTS = 64;

    public Circle(int n, int width) {
        super(GLES20.GL_TRIANGLE_FAN, fan(n * width / 6f));
    }

    /** The centre, then SEGMENTS + 1 points round the edge, the first again at the end. */
    private static float[] fan(float radius) {
        // Room for 66 pairs; the loop fills pairs 1 to 65 and leaves pair 0 at (0, 0), the fan's
        // centre.
        float[] coords = new float[(SEGMENTS + 2) * 2];
        for (int k = 0; k <= SEGMENTS; k++) {
            double angle = 2 * Math.PI * k / SEGMENTS;
            coords[2 * k + 2] = (float) (radius * Math.cos(angle));
            coords[2 * k + 3] = (float) (radius * Math.sin(angle));
        }
        return coords;
    }
}

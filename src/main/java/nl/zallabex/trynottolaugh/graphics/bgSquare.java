/*
 * Fills a shape with one flat colour through its own shader program. The public constructor makes
 * a rectangle centred on the origin and picks a colour from GameCanvas.colors; subclasses such as
 * Circle pass their own vertices and draw mode. The colour is parsed once into RGBA floats and
 * changes only through changeColor.
 */
package nl.zallabex.trynottolaugh.graphics;

import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.Random;

import nl.zallabex.trynottolaugh.GameCanvas;

/**
 * A background: a rectangle centred on the origin, filled with one of GameCanvas.colors.
 */
public class bgSquare {
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;" +
            "attribute vec4 vPosition;" +
            "void main() { gl_Position = uMVPMatrix * vPosition; }";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;" +
            "uniform vec4 vColor;" +
            "void main() { gl_FragColor = vColor; }";

    private final FloatBuffer vertexBuffer;
    private final int drawMode;
    private int colorIndex;
    private final float[] color = new float[4];
    private final int mProgram;

    public bgSquare(int i, float width, float height) {
        // Strip order is top-left, bottom-left, top-right, bottom-right; width 1080 and height
        // 1920 give corners at ±540, ±960.
        this(GLES20.GL_TRIANGLE_STRIP, -width / 2, height / 2, -width / 2, -height / 2, width / 2, height / 2, width / 2, -height / 2);
        // Wraps as Square does: i = 7 with 5 colours gives index 2.
        setColor(i % GameCanvas.colors.length);
    }

    /** A solid shape of these x, y pairs, drawn in drawMode. */
    protected bgSquare(int drawMode, float... coords) {
        this.drawMode = drawMode;
        vertexBuffer = Square.floats(coords);

        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mProgram);
    }

    private void setColor(int index) {
        colorIndex = index;
        int c = Color.parseColor(GameCanvas.colors[index]);
        // Channels are scaled from 0..255 to the 0..1 the shader expects, with alpha fixed at
        // opaque.
        color[0] = Color.red(c) / 255f;
        color[1] = Color.green(c) / 255f;
        color[2] = Color.blue(c) / 255f;
        color[3] = 1f;
    }

    /** Takes another of GameCanvas.colors. */
    public void changeColor() {
        int count = GameCanvas.colors.length;
        // The offset runs from 1 to count - 1, so the new index always differs from the current
        // one.
        setColor((colorIndex + 1 + new Random().nextInt(count - 1)) % count);
    }

    public void draw(float[] mvpMatrix) {
        GLES20.glUseProgram(mProgram);

        int position = GLES20.glGetAttribLocation(mProgram, "vPosition");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(mProgram, "vColor"), 1, color, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        // Two floats per vertex: 4 vertices for the rectangle, 66 for a Circle.
        GLES20.glDrawArrays(drawMode, 0, vertexBuffer.capacity() / 2);

        GLES20.glDisableVertexAttribArray(position);
    }
}

/*
 * Draws one cell of a horizontal strip texture on a size-by-size quad centred at (x, y). The
 * constructor builds the quad's vertices, picks the cell's texture coordinates and links a shader
 * program, so it needs a current GL context. draw then binds the texture stored in
 * TextureHelper.handles at this square's index and draws the quad with the given matrix. faceItem
 * reuses this with another texture and image count.
 */
package nl.zallabex.trynottolaugh.graphics;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

/**
 * A bubble: a textured square, size pixels wide and centred on (x, y), showing one image of the
 * shapes texture.
 */
public class Square {
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;" +
            "attribute vec4 vPosition;" +
            "attribute vec2 aTexCoord;" +
            "varying vec2 vTexCoord;" +
            "void main() { gl_Position = uMVPMatrix * vPosition; vTexCoord = aTexCoord; }";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;" +
            "uniform sampler2D uTexture;" +
            "varying vec2 vTexCoord;" +
            "void main() { gl_FragColor = texture2D(uTexture, vTexCoord); }";
    /** Images side by side in the shapes drawable. */
    private static final int SHAPES = 4;

    private final float x, y;
    private final int texture, images;
    protected final int size;
    protected int image;
    private final FloatBuffer vertexBuffer;
    /**
     * Room for four s, t pairs, one per quad corner; setImage rewrites it in place.
     */
    private final FloatBuffer texCoordBuffer = ByteBuffer.allocateDirect(8 * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final int mProgram;

    public Square(Context context, int i, float x, float y, int size) {
        this(i, x, y, size, 0, SHAPES);
    }

    /** A square showing image i of the texture at index texture, a strip of images wide. */
    protected Square(int i, float x, float y, int size, int texture, int images) {
        this.x = x;
        this.y = y;
        this.size = size;
        this.texture = texture;
        this.images = images;
        float half = size / 2f;
        // Corners go in strip order top-left, bottom-left, top-right, bottom-right, matching the
        // texture pairs in setImage.
        vertexBuffer = floats(x - half, y + half, x - half, y - half, x + half, y + half, x + half, y - half);
        // Wraps indices that are too large: i = 6 with 4 images shows image 2.
        setImage(i % images);

        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mProgram);
    }

    static FloatBuffer floats(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinds to 0 after filling, since GL reads the buffer from its position.
        buffer.put(values).position(0);
        return buffer;
    }

    private void setImage(int image) {
        this.image = image;
        // The drawable is a strip of equally wide images, image k between k/images and
        // (k+1)/images across; t runs from the bitmap's top row (0) to its bottom (1).
        float left = image / (float) images, right = (image + 1) / (float) images;
        texCoordBuffer.put(new float[] {left, 0, left, 1, right, 0, right, 1}).position(0);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /** Shows another image of the texture. */
    public void changeImg() {
        // Adds 1 to images - 1, so the result never repeats the current image: with 4 images and
        // image 3, 3 + 1 + r for r in 0..2 gives 0, 1 or 2.
        setImage((image + 1 + new Random().nextInt(images - 1)) % images);
    }

    public void draw(float[] mvpMatrix) {
        GLES20.glUseProgram(mProgram);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Requires TextureHelper.loadTexture to have filled this index first.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, TextureHelper.handles[texture]);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uTexture"), 0);

        int position = GLES20.glGetAttribLocation(mProgram, "vPosition");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Disables the arrays again so they do not stay enabled for shapes drawn next with other
        // programs.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }
}

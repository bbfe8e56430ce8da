/*
 * Decodes a drawable at its own pixel size, uploads it as a linear-filtered, edge-clamped GL
 * texture, and stores the handle in handles at the given index, where Square.draw looks it up.
 */
package nl.zallabex.trynottolaugh.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Loads drawables as GL textures: index 0 holds the bubbles' images, 1 the face masks.
 */
public class TextureHelper {
    /** The GL texture handle of each index. */
    static final int[] handles = new int[2];

    public void loadTexture(Context context, int drawableId, int index) {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The texture coordinates count in images of the strip, so the bitmap keeps its size.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, options);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping keeps linear filtering at the strip's outer edges from blending in texels of
        // the opposite edge.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // The pixels now live in the GL texture, so the bitmap is freed.
        bitmap.recycle();

        handles[index] = texture[0];
    }
}

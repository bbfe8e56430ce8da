/*
 * A Square on texture index 1 with five mask images, built at the origin so only the draw matrix
 * places it; getFacePart maps the shown image 0 to 4 onto point 1 to 5.
 */
package nl.zallabex.trynottolaugh.graphics;

import android.content.Context;

/**
 * A mask for the player's face: a textured square showing one image of the masks texture.
 */
public class faceItem extends Square {
    /** Images side by side in the masks drawable; mask k belongs on FaceTracker point k + 1. */
    private static final int MASKS = 5;

    public faceItem(Context context, int i, int size) {
        super(i, 0, 0, size, 1, MASKS);
    }

    /** The point of FaceTracker.getPos (1 to 5) that the shown mask belongs on. */
    public int getFacePart() {
        return image + 1;
    }

    public float getWidth() {
        return size;
    }
}

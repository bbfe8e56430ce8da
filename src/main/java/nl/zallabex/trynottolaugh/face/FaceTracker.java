/*
 * Receives face detections frame by frame, keeps a short rolling history of chosen landmark
 * positions and of the face size, and decides when a smile ends the round. onUpdate and onMissing
 * run as the detector's callbacks. They write PlayingActivity's static flags and call its
 * noFaceFeedback and gameOver. The history lives in static arrays, so getPos, getRotation and
 * getFaceSize can be called without an instance. Each of them averages the newest samples and
 * applies the scale and vertical offset that GraphicOverlay writes into factor and topPosition.
 */
package nl.zallabex.trynottolaugh.face;

import android.graphics.PointF;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.zallabex.trynottolaugh.GameCanvas;

public class FaceTracker extends Tracker<Face> {
    /**
     * A computed smiling probability above this counts as a smile, but only once
     * GameCanvas.passedTime exceeds 500.
     */
    private static final float SMILING_THRESHOLD = 0.25f;
    /**
     * Scratch values that each getPos call assigns before reading, so nothing carries over between
     * calls.
     */
    private static float pos1, pos2, pos3, meanEyes;
    private static int posTotal = 8;
    private static int nrRepetitions = 4;
    /**
     * History indexed as [slot][sample][axis]. Slots 0 to 5 are the bottom of the mouth, nose
     * base, left eye, right eye, left mouth corner and right mouth corner, and slot 6 holds face
     * width and height. Sample 0 is the oldest and sample nrRepetitions-1 the newest; axis 0 is x
     * and axis 1 is y.
     */
    private static float[][][] pos = new float[posTotal][nrRepetitions][2];
    /**
     * Vertical offset and scale written by GraphicOverlay.onDraw and applied by getAverage, so
     * averaged positions come out in overlay coordinates.
     */
    public static int topPosition = 1;
    public static float factor = 1;

    private GraphicOverlay mOverlay;
    private Map<Integer, PointF> mPreviousProportions = new HashMap<>();
    /**
     * Starts true, so uncomputed probabilities that arrive before any computed one count as a
     * smile.
     */
    private boolean mPreviousIsSmiling = true;
    private List<Landmark> landmarksNew = new ArrayList<>();
    private Long startTime;

    FaceTracker(GraphicOverlay overlay) {
        mOverlay = overlay;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onNewItem(int faceId, Face item) { }

    @Override
    public void onUpdate(Detector.Detections<Face> detectionResults, Face face) {
        startTime = System.currentTimeMillis();

        // The feedback is hidden only on the change from no face to a face, not on every frame.
        if(PlayingActivity.noFace) PlayingActivity.noFaceFeedback(false);
        PlayingActivity.noFace = false;

        landmarksNew = face.getLandmarks();
        // Each listed landmark type goes into its own history slot and other types are ignored; a
        // landmark absent from this frame leaves its slot unchanged.
        for (Landmark landmark : face.getLandmarks()) {
            switch (landmark.getType()) {
                case Landmark.BOTTOM_MOUTH:
                    shift(0, landmark.getPosition().x, landmark.getPosition().y);
                    break;
                case Landmark.LEFT_EYE:
                    shift(2, landmark.getPosition().x, landmark.getPosition().y);
                    break;
                case Landmark.LEFT_MOUTH:
                    shift(4, landmark.getPosition().x, landmark.getPosition().y);
                    break;
                case Landmark.NOSE_BASE:
                    shift(1, landmark.getPosition().x, landmark.getPosition().y);
                    break;
                case Landmark.RIGHT_EYE:
                    shift(3, landmark.getPosition().x, landmark.getPosition().y);
                    break;
                case Landmark.RIGHT_MOUTH:
                    shift(5, landmark.getPosition().x, landmark.getPosition().y);
                    break;
            }
        }
        // Face width and height go into slot 6, which getFaceSize reads back.
        shift(6, face.getWidth(), face.getHeight());

        boolean isSmiling;
        float smiling = face.getIsSmilingProbability() ;

        // An uncomputed probability keeps the last decision instead of counting as no smile.
        if (smiling == Face.UNCOMPUTED_PROBABILITY)
            isSmiling = mPreviousIsSmiling;
        else{
            // Until GameCanvas.passedTime passes 500, any probability counts as no smile, and that
            // decision is stored as the previous one too.
            if (smiling > SMILING_THRESHOLD && GameCanvas.passedTime > 500)
                isSmiling = true;
            else
                isSmiling = false ;
            mPreviousIsSmiling = isSmiling;
        }
        // The flag check stops a second call while the round is already over, because
        // PlayingActivity.gameOver sets the flag.
        if(isSmiling && ! PlayingActivity.gameOver) PlayingActivity.gameOver();
    }

    @Override
    public void onMissing(Detector.Detections<Face> detectionResults) {
        // The feedback is shown only on the change from a face to no face.
        if(!PlayingActivity.noFace) PlayingActivity.noFaceFeedback(true);
        PlayingActivity.noFace = true;
    }

    @Override
    public void onDone() { }


    /**
     * Drops sample 0 by moving each sample one index down, then stores the new x and y at the
     * newest index; for example, history 10, 20, 30, 40 with new value 50 becomes 20, 30, 40, 50.
     */
    private void shift(int point, float item1, float item2){
        for (int i = 0; i < nrRepetitions-1; i++) {
            pos[point][i][0] = pos[point][i+1][0];
            pos[point][i][1] = pos[point][i+1][1];
        }
        pos[point][nrRepetitions-1][0] = item1;
        pos[point][nrRepetitions-1][1] = item2;
    }


    /**
     * Averages the three newest samples of one slot and axis, scales the result by factor and, for
     * y only, adds topPosition; with factor 2 and topPosition 100, y samples 20, 30, 40 give
     * 30*2+100 = 160.
     */
    public static float getAverage(int point, int axis){
        float meanPos = 0;
        // the oldest sample (index 0) is left out of the average
        for (int i = nrRepetitions -1; i >0; i--) {
            meanPos += pos[point][i][axis];
        }
        // Samples 10, 20, 30, 40 average to 30 before factor and topPosition are applied.
        meanPos /= nrRepetitions-1;
        meanPos *= factor;
        if(axis == 1) meanPos += topPosition;
        return meanPos;
    }

    /**
     * Derives one of five anchor points from the averaged landmarks, and any other point gives 0.
     * Point 1 lies a quarter of the way from the nose base toward the bottom of the mouth (nose y
     * 100 and mouth y 140 give 110). Point 2 keeps the nose x and sets y above the eye midpoint by
     * 2.5 times the eye-to-nose distance (eyes 100 and nose 140 give 0). Point 5 does the same
     * with 1.5 (giving 40). Point 3 is the midpoint of the mouth corners and point 4 the midpoint
     * of the eyes.
     */
    public static float getPos(int point, int axis){
        float output = 0;
        switch(point) {
            case 1:
                pos1 = getAverage(1, axis);
                pos2 = getAverage(0, axis);
                output = pos1 + ((pos2 - pos1) / 4.0f);
                break;
            case 2:
                pos1 = getAverage(1, axis);
                pos2 = getAverage(2, axis);
                pos3 = getAverage(3, axis);
                meanEyes = (pos2 + pos3) / 2.0f;
                output = axis ==0 ? pos1 : meanEyes - ((pos1 - meanEyes)*2.5f);
                break;
            case 3:
                pos1 = getAverage(4, axis);
                pos2 = getAverage(5, axis);
                output = pos2 +((pos1 - pos2)/2.0f);
                break;
            case 4:
                pos1 = getAverage(2, axis);
                pos2 = getAverage(3, axis);
                output = pos2 +((pos1 - pos2)/2.0f);
                break;
            case 5:
                pos1 = getAverage(1, axis);
                pos2 = getAverage(2, axis);
                pos3 = getAverage(3, axis);
                meanEyes = (pos2 + pos3) / 2.0f;
                output = axis ==0 ? pos1 : meanEyes - ((pos1 - meanEyes)*1.5f);
                break;
        }
        return output;
    }

    /**
     * Averaged face width scaled by factor; it reads axis 0, so no vertical offset is added.
     */
    public static float getFaceSize(){
        return getAverage(6, 0);
    }

    public static double getRotation(){
        // For example, nose (110, 100) and mouth (100, 140) give atan(10 / -40), about -14.04
        // degrees.
        float[] mouth = {getAverage(0, 0) , getAverage(0, 1)};
        float[] nose = {getAverage(1, 0) , getAverage(1, 1)};

        // Degrees from vertical of the line between the bottom of the mouth and the nose base.
        // Equal y values give ±90, and identical points give NaN.
        return (180 *  Math.atan((nose[0]-mouth[0])/(nose[1] - mouth[1])))/Math.PI;
    }

}

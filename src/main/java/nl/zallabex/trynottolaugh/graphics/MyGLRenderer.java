/*
 * Draws an animated overlay each frame: three stencil-masked background layers, a ring of sprite
 * bubbles, and a mask sprite placed on the tracked face. onSurfaceCreated sets blending, loads the
 * two texture sheets into slots 0 and 1 and fixes the camera. onSurfaceChanged builds a pixel-unit
 * orthographic projection centred on the screen and creates every drawable, so it must run before
 * onDrawFrame uses those arrays. A mode from 0 to 4, re-drawn at random every two seconds, decides
 * how the angle turns and whether layers pulse, orbit or shift.
 */
package nl.zallabex.trynottolaugh.graphics;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import nl.zallabex.trynottolaugh.R;
import nl.zallabex.trynottolaugh.face.FaceTracker;

/**
 * This class implements our custom renderer. Note that the GL10 parameter passed in is unused for OpenGL ES 2.0
 * renderers -- the static class GLES20 is used instead.
 */
public class MyGLRenderer implements GLSurfaceView.Renderer
{
    // region params
    /** Used for debug logs. */
    private static final String TAG = "MyGLRenderer";

    private final float[] mMVPMatrix = new float[16];
    private final float[] mProjectionMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];
    private final float[] mRotationMatrix = new float[16];
    private final float[] mModelMatrix = new float[16];
    private TextureHelper textureHelper;
    private Square[] mSquare;
    private bgSquare[] mBgSquare;
    private Circle[] mCircle;
    private faceItem mFaceItem;

    private int nrCircle = 3;
    public static int nrSquares = 16;
    public int mode = 1;
    private float mAngle, bubbleShift;
    private long timeToChange, time;
    public static int mTextureDataHandle;
    private Context mActivityContext;
    private float[] mTempMatrix;
    private int screenHeight, screenWidth;
    // endregion params

    public void setAngle(float angle)
    {
        mAngle = angle;
    }

    public float getAngle()
    {
        return mAngle;
    }

    public MyGLRenderer(final Context activityContext)
    {
        mActivityContext = activityContext;
    }

    public void onSurfaceCreated(GL10 unused, EGLConfig config)
    {
        // The first mode switch comes two seconds after the surface is created.
        timeToChange = SystemClock.uptimeMillis() + 2000; //change every 2 seconds
        // Set the background frame color
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Premultiplied-alpha blending: the source is added in full and the destination is scaled
        // by one minus source alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        textureHelper = new TextureHelper();
        textureHelper.loadTexture(mActivityContext, R.drawable.shapes, 0);
        textureHelper.loadTexture(mActivityContext, R.drawable.masks, 1); //facemasks, 1

        // The eye sits at z = -3 looking at the origin with y up, so world x runs opposite to
        // screen x.
        Matrix.setLookAtM(mViewMatrix, 0, 0.0f, 0.0f, -3.0f, 0.0f, 0.0f, 0.0f, 0f, 1.0f, 0.0f);
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        mTempMatrix=new float[16];
        float rat=1;
        int rotationCircle=10;

        // region create the backgrounds
        // enable writing to the stencil buffer so it gets cleared as well
        GLES20.glStencilMask(0xFF);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);

        // Angle step per frame by mode: 0 gives +30 degrees, 1 gives -1, 2 gives +10, 3 gives -4
        // and 4 gives +5. Java's % keeps the sign, so a falling angle stays in (-360, 0].
        if(mode==0)
            mAngle = (mAngle+rotationCircle*3) % 360;
        else if(mode==1)
            mAngle = (mAngle-rotationCircle*0.1f) % 360;
        else if(mode==2)
            mAngle = (mAngle+10) % 360;
        else if(mode==3)
            mAngle = (mAngle-4f) % 360;
        else
            mAngle = (mAngle+5f) % 360;

        time = SystemClock.uptimeMillis();
        // Once the deadline passes, a new mode from 0 to 4 is picked and the next deadline is set
        // two seconds later.
        if(time>=timeToChange )
        {
            Random rn = new Random();
            mode=rn.nextInt(5);
            timeToChange=time+2000;
        }

        // Oscillates between -0.125 and 0.125 with a period of about 628 ms (2π / 0.01).
        float scale = (float) Math.sin(time * 0.01f)/8f;

        // The base projection-times-view matrix; each object below starts from a clone of it.
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);

        //random chance to change the background colors
        Random rn = new Random();
        // With nr == 0, about one frame in 150 recolours every background layer.
        int nr = rn.nextInt(150);

        // mask the backgrounds with the circles through the stencil buffer
        GLES20.glEnable(GLES20.GL_STENCIL_TEST);
        // For layer i, circle i writes stencil value i+1 with colour and depth writes off.
        // Background square i is then drawn only where the stencil is still 0, which is outside
        // circles 0 through i.
        for(int i=0;i<nrCircle;i++)
        {
            mTempMatrix = mMVPMatrix.clone();
            Matrix.setIdentityM(mModelMatrix, 0);

            // Modes 0 and 1 pulse the circles by 1 ± 0.0625. Modes 2 and 3 orbit circle i at
            // radius i/2 · (screenWidth/10) pixels; with width 1080, circle 2 orbits at 108 px.
            // Mode 4 leaves the identity.
            if(mode<2)
                Matrix.scaleM(mModelMatrix, 0, 1f+scale/2f, 1f+scale/2f, 1);
            else if(mode<4)
                Matrix.translateM(mModelMatrix, 0, (float) Math.sin(mAngle * rat * Math.PI / 180d)*i/2f*(screenWidth/10), (float) Math.cos(mAngle * rat * Math.PI / 180d)*i/2f*(screenWidth/10), 0);

            Matrix.multiplyMM(mTempMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
            Matrix.multiplyMM(mTempMatrix, 0, mProjectionMatrix, 0, mTempMatrix, 0);

            GLES20.glColorMask(false, false, false, false);
            GLES20.glDepthMask(false);

            GLES20.glStencilOp(GL10.GL_REPLACE, GL10.GL_REPLACE, GL10.GL_KEEP);
            GLES20.glStencilMask(0xFF);
            // GL_NEVER fails every fragment, so the fail op GL_REPLACE stores the reference i+1
            // across the circle's area.
            GLES20.glStencilFunc(GL10.GL_NEVER, i+1, 0xFF);

            mCircle[i].draw(mTempMatrix);

            GLES20.glColorMask(true, true, true, true);
            GLES20.glDepthMask(true);

            GLES20.glStencilMask(0x00);
            // Stencil writes are off here, so the background cannot change the mask that later
            // layers test against.
            GLES20.glStencilFunc(GLES20.GL_EQUAL, 0x00, 0xFF);
            mBgSquare[i].draw(mTempMatrix);
            if(nr==0)
                mBgSquare[i].changeColor();
        }
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        bubbleShift=0;
        // Mode 2 shifts bubbles 0.4 px. Modes 3 and 4 pulse them between 0.875 and 1.125. Modes 0
        // and 1 keep them at scale 1.
        if(mode==2)
            bubbleShift=0.4f;
        if(mode>=3)
            scale=1+scale;
        else scale=1;

        // endregion
        // region create bubbles
        for(int i=0;i<nrSquares;i++)
        {

            mTempMatrix = mMVPMatrix.clone();
            Matrix.setIdentityM(mModelMatrix, 0);

            // Construct a world matrix by performing some translations and scaling.
            //out of the screen to the center, scale, back to center
            Matrix.translateM(mModelMatrix, 0,  mSquare[i].getX(), mSquare[i].getY(), 0);

            Matrix.scaleM(mModelMatrix, 0, scale, scale, 1);
            Matrix.translateM(mModelMatrix, 0, -mSquare[i].getX()-bubbleShift, -mSquare[i].getY(), 0);

            Matrix.multiplyMM(mTempMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
            Matrix.multiplyMM(mTempMatrix, 0, mProjectionMatrix, 0, mTempMatrix, 0);
            mSquare[i].draw(mTempMatrix);

            rn = new Random();
            // Each bubble has about a 1 in 20 chance per frame to swap its image.
            nr = rn.nextInt(20);
            if(nr==0)
                mSquare[i].changeImg();
        }
        // endregion create bubbles

        // region create the face stuff
        rn = new Random();
        // About one frame in 100 swaps the face sprite's image.
        nr = rn.nextInt(100);
        if(nr==0)
            mFaceItem.changeImg();

        // The face part picks which tracked position is read and the base scale; types 4 and 5 get
        // larger bases.
        int types=mFaceItem.getFacePart();

        // Moves tracker pixels into the centred system with y flipped to point up. With a
        // 1080×1920 screen, x 740 gives addX 200 and y 500 gives addY 460.
        float addX= (-1) * (-FaceTracker.getPos(types, 0) + screenWidth /2);
        float addY= -FaceTracker.getPos(types, 1) + screenHeight /2;
        float scFace=0.17f;
        if(types==4) {
            scFace=0.25f;
        }
        else if(types==5)
            scFace=0.45f;
        // Relative scale: face size 300, sprite width 108 and base 0.17 give about 0.472, so the
        // sprite is drawn at 1.472.
        scFace=FaceTracker.getFaceSize()/(mFaceItem.getWidth())*scFace;

        //rotate with angle of face
        float faceAngle= (float) FaceTracker.getRotation();

        mTempMatrix = mMVPMatrix.clone();
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.translateM(mModelMatrix, 0, addX, addY, 0);
        Matrix.scaleM(mModelMatrix, 0, (1+scFace), (1+scFace), 1);
        // Vertices are rotated first, then scaled, then translated, so the rotation turns about
        // the sprite's own centre.
        Matrix.rotateM(mModelMatrix, 0, faceAngle, 0, 0, 1);
        Matrix.multiplyMM(mTempMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        Matrix.multiplyMM(mTempMatrix, 0, mProjectionMatrix, 0, mTempMatrix, 0);
        mFaceItem.draw(mTempMatrix);
        // endregion create the face stuff
    }

    /**
     * Runs on every size change and rebuilds all drawables, so bubble jitter and layer colours
     * reset each time.
     */
    public void onSurfaceChanged(GL10 unused, int width, int height)
    {
        screenWidth=width;
        screenHeight=height;
        Log.d("SURFACEEE changed1","cre");
        // Adjust the viewport based on geometry changes,
        // such as screen rotation
        GLES20.glViewport(0, 0, width, height);
        final float ratio = (float) width / height;

        // Integer halves give a projection in pixels with the origin at the screen centre.
        final float left = -width/2;
        final float right = width/2;
        final float bottom = -height/2;
        final float top = height/2;
        final float near = 0.0f;
        final float far = 50.0f;

        Matrix.orthoM(mProjectionMatrix, 0, left, right, bottom, top, near, far);

        mSquare=new Square[nrSquares];
        int inset =screenWidth/10;
        // The four corner bubbles sit width/10 in from each edge. Every bubble is sized width/8.
        mSquare[0] = new Square(mActivityContext, 0, inset -width/2, inset -height/2,(Math.round(width/8)));
        mSquare[1] = new Square(mActivityContext, 1, screenWidth-inset -width/2, inset -height/2,(Math.round(width/8)));
        mSquare[2] = new Square(mActivityContext, 2, inset -width/2, screenHeight-inset -height/2,(Math.round(width/8)));
        mSquare[3] = new Square(mActivityContext, 3, screenWidth-inset -width/2, screenHeight-inset -height/2,(Math.round(width/8)));
        for(int i=4;i<nrSquares;i++)
        {
            // With 16 squares, the other 12 are spaced 30 degrees apart, starting at 120 degrees
            // for i = 4. The oval has semi-axes 0.5·width and 0.4·height plus jitter of ±0.1 of
            // each dimension.
            int angle= 360/(nrSquares -4);
            float rAngle = i*(0.017453292f)*angle;
            //the position is not a circle but a kind of oval
            float rX=(float)Math.cos(rAngle)* width *(0.5f)+new Random().nextFloat()* width *0.2f-0.1f* width;
            float rY=(float)Math.sin(rAngle)* height *(0.4f)+new Random().nextFloat()* height *0.2f-0.1f* height;
            mSquare[i] = new Square(mActivityContext, i, rX, rY,(Math.round(width/8)));
        }
        mBgSquare=new bgSquare[nrCircle];
        mCircle=new Circle[nrCircle];
        for(int i=0;i<nrCircle;i++)
        {
            // Circles are numbered 1 to 3, and background squares span twice the screen in each
            // direction.
            mCircle[i]=new Circle(i+1,width);
            mBgSquare[i]=new bgSquare(i,width*2,height*2);
        }
        mFaceItem = new faceItem(mActivityContext, 0,(Math.round(width/10)));
    }

    public static int loadShader(int type, String shaderCode)
    {
        // create a vertex shader type (GLES20.GL_VERTEX_SHADER) or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
        int shader = GLES20.glCreateShader(type);
        // add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        return shader;
    }


    public static void checkGlError(String glOperation)
    {
        int error;
        // The first pending GL error is logged and thrown, which ends the loop.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, glOperation + ": glError " + error);
            throw new RuntimeException(glOperation + ": glError " + error);
        }
    }
}

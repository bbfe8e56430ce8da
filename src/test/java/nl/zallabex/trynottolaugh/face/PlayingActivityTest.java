/*
 * Drives full rounds under Robolectric. startRound goes through the launcher, start screen and
 * start button to build PlayingActivity; cameraSurfaceCreated lets CameraSourcePreview start the
 * camera; CameraSource.showFaces feeds faces to the tracker; and timerFrame runs one GameCanvas
 * update and render. roundTime moves GameCanvas.startTime to set how long the round has run, and
 * idle advances the main looper's clock for posted and delayed work. The tests share static game
 * state, so setUp resets it and tearDown destroys the activity.
 */
package nl.zallabex.trynottolaugh.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.zallabex.trynottolaugh.GameCanvas;
import nl.zallabex.trynottolaugh.MusicPlayer;
import nl.zallabex.trynottolaugh.R;
import nl.zallabex.trynottolaugh.SaveSettings;
import nl.zallabex.trynottolaugh.SplashActivity;
import nl.zallabex.trynottolaugh.StartActivity;
import nl.zallabex.trynottolaugh.graphics.MyGLRenderer;
import nl.zallabex.trynottolaugh.graphics.MyGLSurfaceView;

/** A round on the playing screen, started from the launcher as a player starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlayingActivityTest {
    private ActivityController<PlayingActivity> controller;
    private PlayingActivity activity;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Static fields keep their values from one test to the next, so they are reset before each
        // round.
        PlayingActivity.nrOfGames = 0;
        PlayingActivity.noFace = false;
    }

    @After
    public void tearDown() {
        // Null only if a test failed before startRound built the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Launcher, start screen, start button: the round as the program opens it. */
    private void startRound(boolean cameraPermission) {
        if (cameraPermission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        }
        // The intent this activity starts is the one StartActivity is then built from.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // Called directly with no view; the intent it starts becomes the round's intent.
        start.startGame(null);
        Intent playing = shadowOf(start).getNextStartedActivity();
        controller = Robolectric.buildActivity(PlayingActivity.class, playing).setup();
        activity = controller.get();
        // The clock as the timer's new surface starts it; the tests draw its frames themselves.
        GameCanvas.startTime = System.currentTimeMillis();
        // Zeroing these makes passedTime measure from startTime alone until a test changes them.
        GameCanvas.passedTime = GameCanvas.noFaceTime = GameCanvas.minusFaceTime = 0;
    }

    /** The camera preview's surface exists, so the camera starts on it. */
    private void cameraSurfaceCreated() {
        // The preview's only child is the SurfaceView it adds. Calling surfaceCreated on its
        // callbacks marks the surface as available and, if start has been called, starts the
        // camera through startIfReady.
        SurfaceView surface = (SurfaceView) ((ViewGroup) activity.findViewById(R.id.VideoCanvas)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(null);
        }
    }

    /** A face size pixels wide in front of the camera, with its landmarks. */
    private static Face face(float size, float smiling) {
        // Face id 7, with width and height both equal to size, six landmarks around a small face,
        // and the given smiling probability.
        return new Face(7, size, size, Arrays.asList(
                new Landmark(new PointF(100, 120), Landmark.LEFT_EYE),
                new Landmark(new PointF(140, 120), Landmark.RIGHT_EYE),
                new Landmark(new PointF(120, 150), Landmark.NOSE_BASE),
                new Landmark(new PointF(105, 170), Landmark.LEFT_MOUTH),
                new Landmark(new PointF(135, 170), Landmark.RIGHT_MOUTH),
                new Landmark(new PointF(120, 175), Landmark.BOTTOM_MOUTH)), smiling);
    }

    /** One frame of the timer, as playingThread draws it; returns the texts drawn. */
    private List<String> timerFrame() {
        GameCanvas canvas = activity.findViewById(R.id.gameCanvas);
        List<String> texts = new ArrayList<>();
        // A 16 ms update, then a render onto a screen-sized bitmap; the Canvas subclass records
        // each drawText instead of drawing it.
        canvas.update(16);
        canvas.render(new Canvas(Bitmap.createBitmap(SplashActivity.screenWidth, SplashActivity.screenHeight, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** As though the round had been going on for that long. */
    private static void roundTime(long millis) {
        // Going back millis plus minusFaceTime leaves millis once the face-less time is taken off:
        // millis 2000 and minusFaceTime 500 put startTime 2500 ms back.
        GameCanvas.startTime = System.currentTimeMillis() - millis - GameCanvas.minusFaceTime;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static MediaPlayer clip() throws Exception {
        Field field = MusicPlayer.class.getDeclaredField("mp");
        field.setAccessible(true);
        return (MediaPlayer) field.get(null);
    }

    private Vibrator vibrator() {
        return (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** A laugh at that time into the round. */
    private void laughAt(long millis) {
        roundTime(millis);
        // A frame runs first, so passedTime holds that time before the 0.9 smile arrives.
        timerFrame();
        CameraSource.showFaces(face(60, 0.9f));
    }

    /**
     * The game-over panel's first child is taken as the restart button.
     */
    private void restart() {
        ((ViewGroup) activity.findViewById(R.id.gameover)).getChildAt(0).performClick();
    }

    @Test
    public void cameraFeedsTheTrackerAndClipsChainUntilPause() throws Exception {
        startRound(true);
        cameraSurfaceCreated();
        GraphicOverlay overlay = activity.findViewById(R.id.faceOverlay);
        overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));

        for (int i = 0; i < 3; i++) {
            CameraSource.showFaces(face(60, 0f));
        }
        // The preview of 240 by 320 covers the view, so one preview pixel is this many on screen.
        float scale = Math.max(overlay.getWidth() / 240f, overlay.getHeight() / 320f);
        // One percent tolerance: a 1080 by 1920 overlay gives scale 6 and an expected size of 360.
        assertEquals(60 * scale, FaceTracker.getFaceSize(), 60 * scale / 100);

        MediaPlayer first = clip();
        assertTrue(first.isPlaying());
        // This is past the 300 ms clip length, so a new clip has taken over and is playing.
        idle(400);
        assertNotSame(first, clip());
        assertTrue(clip().isPlaying());
        controller.pause();
        // Pausing leaves no clip behind.
        assertNull(clip());
    }

    @Test
    public void withoutCameraPermissionTheRoundStillRuns() throws Exception {
        startRound(false);
        cameraSurfaceCreated();
        // A full smile, yet with the camera denied the round neither ends nor stops counting the
        // 2000 ms.
        CameraSource.showFaces(face(60, 1f));
        roundTime(2000);
        timerFrame();

        assertTrue(GameCanvas.passedTime >= 2000);
        assertTrue(!PlayingActivity.gameOver);
    }

    @Test
    public void timerDrawsTheLaughFreeTime() {
        startRound(true);
        roundTime(75430);

        // 75430 ms splits into 1 M and 15 S. The hundredths come from passedTime itself because a
        // few real milliseconds pass before the frame; 75430 gives 430 / 10 = 43.
        List<String> texts = timerFrame();

        assertEquals("1M", texts.get(0));
        assertEquals("15S", texts.get(1));
        assertEquals(GameCanvas.passedTime % 1000 / 10 + "MS", texts.get(2));
    }

    @Test
    public void noFaceShowsTheNoticeAndStopsTheTimerUntilTheFaceIsBack() {
        startRound(true);
        cameraSurfaceCreated();
        View notice = activity.findViewById(R.id.noFaceLayout);
        CameraSource.showFaces(face(60, 0f));
        roundTime(5000);
        timerFrame();

        // No faces at all; idle(0) runs what is waiting on the main looper before the notice is
        // checked.
        CameraSource.showFaces();
        idle(0);
        assertEquals(View.VISIBLE, notice.getVisibility());
        timerFrame();
        long frozen = GameCanvas.passedTime;
        // Three more seconds on the clock while the face is away change nothing.
        GameCanvas.startTime -= 3000;
        timerFrame();
        assertEquals(frozen, GameCanvas.passedTime);

        CameraSource.showFaces(face(60, 0f));
        idle(0);
        assertEquals(View.GONE, notice.getVisibility());
        GameCanvas.startTime -= 1000;
        timerFrame();
        // Only the one second after the face came back counts; the upper bound leaves 500 ms for
        // real time passing.
        assertTrue(GameCanvas.passedTime >= frozen + 1000 && GameCanvas.passedTime < frozen + 1500);
    }

    @Test
    public void aSmileAfterHalfASecondEndsTheRoundOnceAndKeepsTheLongestTime() {
        startRound(true);
        cameraSurfaceCreated();
        MyGLSurfaceView show = activity.findViewById(R.id.openGLView);
        View panel = activity.findViewById(R.id.gameover);

        // A 0.9 smile at 300 ms does not end the round, so laughs in the first half second are
        // ignored.
        laughAt(300);
        assertFalse(PlayingActivity.gameOver);
        roundTime(20000);
        timerFrame();
        // At 20 s, a smiling probability of only 0.26 is enough to end it.
        CameraSource.showFaces(face(60, 0.26f));

        assertTrue(PlayingActivity.gameOver);
        // Game over leaves the GL view drawing only on request.
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, show.getRenderMode());
        assertEquals(200, shadowOf(vibrator()).getMilliseconds());
        long best = new SaveSettings(activity).getScore();
        assertTrue(best >= 20000 && best < 21000);
        // The panel appears after 600 ms: still hidden at 590, shown at 600.
        idle(590);
        assertEquals(View.GONE, panel.getVisibility());
        idle(10);
        assertEquals(View.VISIBLE, panel.getVisibility());

        restart();
        // A second, shorter round ends at 8 s too but leaves the saved best at the 20 s one.
        laughAt(8000);
        assertTrue(PlayingActivity.gameOver);
        assertEquals(best, (long) new SaveSettings(activity).getScore());
    }

    @Test
    public void restartResetsTheClockAndStartsTheShowAgain() {
        startRound(true);
        cameraSurfaceCreated();
        MyGLSurfaceView show = activity.findViewById(R.id.openGLView);
        laughAt(4000);
        // Long enough for the game-over panel to appear before restarting.
        idle(600);

        restart();

        assertFalse(PlayingActivity.gameOver);
        assertEquals(View.GONE, activity.findViewById(R.id.gameover).getVisibility());
        // setUp set the count to 0, so one restart makes it 1.
        assertEquals(1, PlayingActivity.nrOfGames);
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, show.getRenderMode());
        assertEquals(50, shadowOf(vibrator()).getMilliseconds());
        timerFrame();
        // The clock restarted, so well under a second has passed.
        assertTrue(GameCanvas.passedTime < 1000);
    }

    @Test
    public void thirdGameOffersTheOtherGameOnceAndSixthShowsAnAd() {
        startRound(true);
        cameraSurfaceCreated();
        View download = activity.findViewById(R.id.download);
        PlayingActivity.nrOfGames = 2;
        // A count of 2 plus this restart makes this the third game, whose end offers the other
        // game.
        restart();
        laughAt(1000);
        idle(0);
        assertEquals(View.VISIBLE, download.getVisibility());
        activity.downloadClose(null);
        // Another laugh after closing the prompt does not bring it back.
        CameraSource.showFaces(face(60, 0.9f));
        idle(600);
        assertEquals(View.GONE, download.getVisibility());

        PlayingActivity.nrOfGames = 5;
        // Now the sixth game; its end shows an ad.
        restart();
        int requests = InterstitialAd.requests.size();
        laughAt(1000);
        idle(0);
        // The ad was shown and closed, so a new one is asked for, and the game stays counted.
        assertEquals(requests + 1, InterstitialAd.requests.size());
        assertEquals(6, PlayingActivity.nrOfGames);
        assertEquals(View.GONE, download.getVisibility());
    }

    @Test
    public void downloadPromptOpensTheStoreOrTheWebPageOrCloses() {
        startRound(true);
        View download = activity.findViewById(R.id.download);
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // With this on, starting an activity that no ResolveInfo matches fails, so only registered
        // intents can open.
        application.checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=nl.zallabex.searcharoundfindobjectsar"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());

        download.setVisibility(View.VISIBLE);
        // Only the web page resolves, so downloadGame opens it and hides the prompt.
        activity.downloadGame(null);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals(View.GONE, download.getVisibility());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=nl.zallabex.searcharoundfindobjectsar"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        // Once the store intent resolves too, it is opened instead of the web page.
        activity.downloadGame(null);
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());

        download.setVisibility(View.VISIBLE);
        activity.downloadClose(null);
        assertEquals(View.GONE, download.getVisibility());
        // Turned off again so later tests start activities unchecked.
        application.checkActivities(false);
    }

    @Test
    public void glShowDrawsFramesAcrossModesWithAFaceInView() throws Exception {
        startRound(true);
        cameraSurfaceCreated();
        for (int i = 0; i < 4; i++) {
            CameraSource.showFaces(face(60, 0f));
        }
        Field field = MyGLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        // The renderer is private to MyGLSurfaceView, so reflection fetches it so it can be driven
        // on this thread.
        MyGLRenderer renderer = (MyGLRenderer) field.get(activity.findViewById(R.id.openGLView));

        // The GL thread's part: the surface is made and sized, then frames are drawn.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, SplashActivity.screenWidth, SplashActivity.screenHeight);
        Set<Integer> modes = new HashSet<>();
        float angle = renderer.getAngle();
        for (int i = 0; i < 20; i++) {
            renderer.onDrawFrame(null);
            modes.add(renderer.mode);
            // Two seconds of looper time pass between frames, so timed work can move the show
            // between modes.
            idle(2000);
        }
        assertTrue(modes.size() > 1);
        assertTrue(angle != renderer.getAngle());
    }
}

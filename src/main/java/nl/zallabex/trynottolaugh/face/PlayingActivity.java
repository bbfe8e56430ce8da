/*
 * Runs the game screen. It plays music, shows a timed popup of a random gif, and starts the front
 * camera with a face detector whose single FaceTracker ends a round on a smile. It also handles
 * the game-over flow, which may show an ad or a download prompt. Static fields and static methods
 * let FaceTracker, which runs off the main thread, report a missing face or a smile, and their
 * visibility changes are posted to UIHandler on the main looper. The round count in nrOfGames
 * decides what follows each game over.
 */
package nl.zallabex.trynottolaugh.face;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v8.renderscript.RenderScript;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.LargestFaceFocusingProcessor;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Timer;

import nl.zallabex.trynottolaugh.Advertations;
import nl.zallabex.trynottolaugh.Effects;
import nl.zallabex.trynottolaugh.GameCanvas;
import nl.zallabex.trynottolaugh.MusicPlayer;
import nl.zallabex.trynottolaugh.R;
import nl.zallabex.trynottolaugh.SaveSettings;
import nl.zallabex.trynottolaugh.SplashActivity;
import nl.zallabex.trynottolaugh.graphics.MyGLSurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayingActivity extends AppCompatActivity {
    /**
     * URL built from the latest gif response; it is written on the network callback thread and
     * read on the UI thread.
     */
    private String giphyGifData;
    /**
     * Drives the gif popup cycle together with runnable, and both are set in onCreate before the
     * first delayed post.
     */
    private Handler handler;
    private Runnable runnable;
    private WebView mWebView;
    /**
     * Counts rounds started by startGame; it is static, so it keeps counting across new instances
     * of the activity in the same process.
     */
    public static int nrOfGames = 0;
    private FrameLayout mGifContainer;
    private GameCanvas mGameCanvas;
    private CameraSource mCameraSource = null;
    private CameraSourcePreview mPreview;
    private GraphicOverlay mGraphicOverlay;
    private MusicPlayer mp;
    private ImageView mGiphyContainer;
    private Timer mTimer;

    /**
     * Shared with FaceTracker: gameOver blocks repeated smile handling, noFace records that the
     * tracker has lost the face, and pauseGame is set at game over and by noFace().
     */
    public static boolean gameOver;
    public static boolean noFace;
    private static SaveSettings mSettings;
    public static boolean pauseGame;
    private static MyGLSurfaceView mOpenGLView;
    public static RenderScript rs;
    private static Advertations mAds;
    private static Effects effects;
    private static LinearLayout mGameOver;
    private static RelativeLayout mDownload;
    private static RelativeLayout mNoFace;
    public static Context context;
    /**
     * Bound to the main looper, so static methods called from detector threads can change views
     * through it.
     */
    public static Handler UIHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playing_main);

        mp = new MusicPlayer(getApplicationContext());
        mp.nextSong();
        mGameCanvas = findViewById(R.id.gameCanvas);
        mGraphicOverlay = findViewById(R.id.faceOverlay);
        mPreview = findViewById(R.id.VideoCanvas);
        mOpenGLView = findViewById(R.id.openGLView);
        mGameOver = findViewById(R.id.gameover);
        mNoFace = findViewById(R.id.noFaceLayout);
        mDownload = findViewById(R.id.download);

        mGameOver.setVisibility(View.GONE);
        mNoFace.setVisibility(View.GONE);

        mSettings = new SaveSettings(getApplicationContext());
        effects = new Effects(getApplicationContext());

        mAds = new Advertations(getApplicationContext(), this);

        mGifContainer = findViewById(R.id.gifcontainer);
        mGifContainer.setVisibility(View.GONE);
        mWebView = findViewById(R.id.webview);
        // When a gif page finishes loading, the container is shown and the runnable is scheduled
        // 2000 later to hide it.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                mGifContainer.setVisibility(View.VISIBLE);
                handler.postDelayed(runnable, 2000);
            }
        });

        // The web view is a square as wide as the screen, placed a quarter of the screen height
        // from the top.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(SplashActivity.screenWidth, SplashActivity.screenWidth);
        layoutParams.setMargins(0, SplashActivity.screenHeight/4, 0, 0);
        mWebView.setLayoutParams(layoutParams);

        handler = new Handler();
        // Alternates the popup. While the popup is hidden, it starts a fetch without rescheduling
        // itself; while it is shown, it hides it and checks again after 5000. The next round only
        // begins when a page finishes and onPageFinished posts again, so a fetch skipped for lack
        // of Wi-Fi, or one that fails, schedules nothing further.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (mGifContainer.getVisibility() == View.GONE){
                    getGiphy();
                } else{
                    mGifContainer.setVisibility(View.GONE);
                    handler.postDelayed(this, 5000);
                }
            }
        };
        handler.postDelayed(runnable, 5000);

        // These static flags keep their values from an earlier instance, so both are reset here.
        pauseGame = false;
        gameOver = false;

        // The camera source is built only when permission is already granted; otherwise
        // mCameraSource stays null and startCameraSource does nothing.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
        }
    }

    /**
     * Starts a new round: it clears the game-over state, restarts effects and the GL view, resets
     * GameCanvas's timers and counts the round.
     */
    public void startGame(View view) {
        gameOver = false;
        effects.start();
        mGameOver.setVisibility(View.GONE);
        mOpenGLView.start();

        GameCanvas.startTime = System.currentTimeMillis();
        GameCanvas.noFaceTime = 0 ;
        GameCanvas.minusFaceTime = 0 ;
        pauseGame = false;
        nrOfGames++;
    }

    public static void noFace() {
        pauseGame = true;
    }

    /**
     * Called by FaceTracker on a smile. After scoring and showing the start button, it picks what
     * to show. Every sixth game gets an ad, and otherwise every third game gets the download
     * prompt. Otherwise, if GameCanvas.passedTime exceeds 15000, it shows an ad when nrOfGames%6
     * is 0 to 2 and the prompt when it is 3 to 5. So game 6 or 12 gives an ad, 3 or 9 the prompt,
     * a long game 7 an ad and a long game 4 the prompt.
     */
    public static void gameOver() {
        gameOver = true;
        pauseGame = true;
        mOpenGLView.gameOver();
        mSettings.setScore();
        effects.gameOver();
        showStartBtn();
        if(nrOfGames > 0 && nrOfGames%6 == 0) {
            UIHandler.post(new Runnable() {
                @Override
                public void run() { mAds.showAd(); }
            });
        }else if(nrOfGames > 0 && nrOfGames%3 == 0){
            UIHandler.post(new Runnable() {
                @Override
                public void run() { mDownload.setVisibility(View.VISIBLE);  }
            });
        }else if(GameCanvas.passedTime > 15000){
            if(nrOfGames%6 < 3){
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() { mAds.showAd(); }
                });
            }else{
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() { mDownload.setVisibility(View.VISIBLE);  }
                });
            }
        }
    }

    public void downloadClose(View v ) {
        mDownload.setVisibility(View.GONE);
    }

    /**
     * Tries the store app through the market scheme and, if no activity handles it, opens the
     * store's web page instead; the prompt is hidden either way.
     */
    public void downloadGame(View view) {
        String appPackageName = "nl.zallabex.searcharoundfindobjectsar";
        try {
            mDownload.setVisibility(View.GONE);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            mDownload.setVisibility(View.GONE);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Shows the game-over layout 600 after the call, on the main thread.
     */
    public static void showStartBtn() {
        UIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGameOver.setVisibility(View.VISIBLE);
            }
        }, 600);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera restarts on each resume because onPause stops the preview.
        startCameraSource();
        mp.nextSong();
    }

    /**
     * Passing true shows the no-face layout and false hides it; FaceTracker calls this only when
     * its noFace flag changes.
     */
    public static void noFaceFeedback(boolean face) {
        if(face){
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    mNoFace.setVisibility(View.VISIBLE);
                }
            });
        }else{
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    mNoFace.setVisibility(View.GONE);
                }
            });
        }
    }

    private void createCameraSource() {
        // The static context is set here, so it stays null when camera permission was not granted
        // at creation.
        context = getApplicationContext();
        // RenderScript is created once per process and kept in the static field across instances.
        if (rs == null) {
            rs = RenderScript.create(context);
        }
        FaceDetector detector = createFaceDetector(context);
        // Requests a 320 by 240 front-camera preview at 15 fps, with its detections going to the
        // detector built below.
        mCameraSource = new CameraSource.Builder(context, detector)
                .setRequestedPreviewSize(320, 240)
                .setFacing(CameraSource.CAMERA_FACING_FRONT)
                .setRequestedFps(15.0f)
                .setAutoFocusEnabled(true)
                .build();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mp.stopPlayingSound();
        mPreview.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mp.stopPlayingSound();
        // Removing the pending popup runnable keeps it from touching the web view after it is
        // destroyed.
        handler.removeCallbacks(runnable);
        mWebView.destroy();
        if (mCameraSource != null) {
            mCameraSource.release();
        }
    }

    private void startCameraSource() {
        if (mCameraSource != null) {
            try {
                Log.d("hmm", "UStart.");
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                Log.e("hmm", "Unable to start camera source.", e);
                // A failed start releases and drops the source, so later resumes skip starting it.
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    @NonNull
    private FaceDetector createFaceDetector(Context context) {
        // Classification supplies the smiling probability and all landmarks supply the positions
        // FaceTracker records. Tracking keeps the same face across frames, and only the most
        // prominent face at least 0.3 of the image width is considered.
        FaceDetector detector = new FaceDetector.Builder(context)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setTrackingEnabled(true)
                .setProminentFaceOnly(true)
                .setMinFaceSize(0.3f)
                .build();

        Tracker<Face> tracker = new FaceTracker(mGraphicOverlay);

        // The largest-face processor hands a single face to the one FaceTracker, which then
        // receives the onUpdate and onMissing calls.
        Detector.Processor<Face> processor = new LargestFaceFocusingProcessor.Builder(detector, tracker).build();
        detector.setProcessor(processor);

        if (!detector.isOperational()) {
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            boolean hasLowStorage = registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {
            }
        }
        return detector;
    }

    /**
     * Fetches a random "funny" gif from Giphy (only on Wi-Fi) and loads it into the web view.
     */
    private void getGiphy(){
        String APIKey = "YOUR_GIPHY_API_KEY";
        String SearchTag = "funny";
        // The search tag is added to the query of the random endpoint.
        String gifUrl = "http://api.giphy.com/v1/gifs/random?api_key="+APIKey+"&tag="+SearchTag;

        // Nothing is requested unless Wi-Fi is connected to an access point.
        if(checkWifiOnAndConnected()) {
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(gifUrl)
                    .build();

            Call call = client.newCall(request);
            // These callbacks run off the main thread, so the web view is only touched through
            // runOnUiThread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.i("giff", "Request Failure");
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    try {
                        // The body is read before the success check, so it is consumed either way;
                        // a body that is not JSON, or lacks the expected fields, ends in the
                        // JSONException branch.
                        String jsonData = response.body().string();
                        if (response.isSuccessful()) {
                            giphyGifData = getGif(jsonData);
                            PlayingActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("gifff url=", "a" + giphyGifData);
                                    mWebView.loadUrl(giphyGifData);
                                }
                            });
                        } else {
                            Log.i("giff", "Response Unsuccessful");
                        }
                    } catch (IOException e) {
                        Log.e("giff", "Exception Caught: ", e);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void updateDisplay(String gifUrl) {
        Glide
                .with(context)
                .load(gifUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .into(new GlideDrawableImageViewTarget(mGiphyContainer){
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation < ? super GlideDrawable > animation) {
                        super.onResourceReady(resource, animation);
                        Log.d("gifff", "loaded!!");
                        mGifContainer.setVisibility(View.VISIBLE);
                        handler.postDelayed(runnable, 2000);
                    }
                });
    }

    /**
     * Reads data.id from the random response and builds the direct gif URL from it; a missing data
     * object or id throws JSONException.
     */
    private String getGif(String jsonData) throws JSONException {
        JSONObject giphyData = new JSONObject(jsonData);
        JSONObject data = giphyData.getJSONObject("data");

        String gifID = data.getString("id");

        Log.d("gifff ", "r" + gifID);
        return "https://i.giphy.com/media/" + gifID + "/200_d.gif";
    }

    private boolean checkWifiOnAndConnected() {
        // Only the adapter state and its association with an access point are checked, not whether
        // that network reaches the internet.
        WifiManager wifiMgr = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if ( wifiMgr.isWifiEnabled() ) { // Wi-Fi adapter is ON
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

            if( wifiInfo.getNetworkId() == -1 ){
                return false; // Not connected to an access point
            }
            return true; // Connected to an access point
        }
        else {
            return false; // Wi-Fi adapter is OFF
        }
    }
}

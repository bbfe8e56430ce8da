/*
 * Runs a GiphyServer on a local port and routes plain HTTP through it with the JDK proxy
 * properties, then starts PlayingActivity and waits for its WebView to load a GIF URL. On Wi-Fi a
 * funny GIF must show for two seconds. Without Wi-Fi, or once the activity is destroyed, no URL
 * may load.
 */
package nl.zallabex.trynottolaugh.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import giphy.GiphyServer;
import nl.zallabex.trynottolaugh.R;
import nl.zallabex.trynottolaugh.SplashActivity;

/** Funny GIFs during a round, fetched from the stand-in Giphy server, on Wi-Fi only. */
@RunWith(RobolectricTestRunner.class)
public class GiphyTest {
    private GiphyServer server;
    private ActivityController<PlayingActivity> controller;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        server = new GiphyServer(0);
        // These system properties send HTTP requests made through the JDK's URL classes to the
        // local server instead of the network.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    @After
    public void tearDown() {
        // leavingTheGameStopsTheFetching destroys the activity itself, so it is not torn down
        // twice.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    private WebView startRound() {
        controller = Robolectric.buildActivity(PlayingActivity.class).setup();
        WebView webView = controller.get().findViewById(R.id.webview);
        // Marks the page as loaded through the WebView client callbacks, as a real load would.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        return webView;
    }

    /** Runs the main looper for that long, then until the GIF's URL is loaded or 5 s pass. */
    private static void runFor(long millis, WebView webView) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // The response arrives outside the looper's clock, so the loop sleeps and drains the
        // looper up to 100 times, 50 ms each.
        for (int i = 0; i < 100 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void connectWifi() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Puts a WifiInfo with network id 1 on the shadow manager; without it the round fetches
        // nothing, as withoutWifiNothingIsFetched checks.
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setNetworkId(1);
        shadowOf(wifi).setConnectionInfo(connection);
    }

    @Test
    public void onWifiAFunnyGifShowsForTwoSeconds() throws Exception {
        connectWifi();
        WebView webView = startRound();
        View container = controller.get().findViewById(R.id.gifcontainer);

        runFor(5000, webView);

        String url = shadowOf(webView).getLastLoadedUrl();
        // Cuts the GIF id out of the loaded URL's media path so it can be matched against the
        // server's funny list.
        String id = url.replaceFirst("^https://i\\.giphy\\.com/media/(.*)/200_d\\.gif$", "$1");
        assertTrue(url, GiphyServer.GIFS.get("funny").contains(id));
        assertEquals(View.VISIBLE, container.getVisibility());
        // The container hides again once two seconds have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void withoutWifiNothingIsFetched() throws Exception {
        WebView webView = startRound();

        runFor(5000, webView);

        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, controller.get().findViewById(R.id.gifcontainer).getVisibility());
    }

    @Test
    public void leavingTheGameStopsTheFetching() throws Exception {
        connectWifi();
        WebView webView = startRound();
        // The activity is destroyed before any response can be handled.
        controller.pause().stop().destroy();

        runFor(5000, webView);

        assertNull(shadowOf(webView).getLastLoadedUrl());
    }
}

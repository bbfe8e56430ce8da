/*
 * Builds Advertations on a Robolectric activity and inspects the ad requests recorded in
 * InterstitialAd.requests. It checks the npa network extra for each locale, and how showAd changes
 * PlayingActivity.nrOfGames and the request count before and after the main looper has run.
 */
package nl.zallabex.trynottolaugh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nl.zallabex.trynottolaugh.face.PlayingActivity;

/** The interstitial ad: requested, shown when loaded, requested again after closing. */
@RunWith(RobolectricTestRunner.class)
public class AdvertationsTest {

    private static Advertations ads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new Advertations(activity.getApplicationContext(), activity);
    }

    /**
     * Reads the npa extra of the newest request; a request exists as soon as Advertations is
     * built, so the constructor has already asked for an ad.
     */
    private static String npa() {
        return InterstitialAd.requests.get(InterstitialAd.requests.size() - 1)
                .getNetworkExtrasBundle(AdMobAdapter.class).getString("npa");
    }

    @Test
    @Config(qualifiers = "nl-rNL")
    public void listedCountryGetsNonPersonalisedAdsShownWhenLoaded() {
        Advertations ads = ads();
        int requests = InterstitialAd.requests.size();
        assertEquals("1", npa());

        PlayingActivity.nrOfGames = 6;
        // Called before the looper has run: the count drops back from 6 to 5 and no request is
        // added.
        ads.showAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, PlayingActivity.nrOfGames);
        assertEquals(requests, InterstitialAd.requests.size());

        PlayingActivity.nrOfGames = 6;
        // After idling, the same call leaves the count at 6 and adds one request.
        ads.showAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, PlayingActivity.nrOfGames);
        assertEquals(requests + 1, InterstitialAd.requests.size());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void otherCountryGetsPersonalisedAds() {
        ads();
        assertNull(npa());
    }
}

/*
 * Wraps one AdMob interstitial for an activity. The constructor initializes the SDK, sets the ad
 * unit, requests the first ad and installs a listener. loadAd builds each request and adds the npa
 * extra when the locale's country is in the listed codes. showAd shows the ad on the UI thread if
 * one is ready. Closing an ad starts the next load, so a fresh ad is requested after each one
 * shown.
 */
package nl.zallabex.trynottolaugh;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Arrays;

import nl.zallabex.trynottolaugh.face.PlayingActivity;

public class Advertations extends Application {

    private Activity mActivity;
    private Context mContext;
    private InterstitialAd mInterstitialAd;
    /**
     * Country codes checked by loadAd; only membership in the list matters, so their order is
     * irrelevant.
     */
    private String[] eeaCountries = {"FI", "AT", "PT", "BE", "BG", "ES", "HR", "CY", "CZ", "DK", "EE", "FI", "FR",
            "GF", "DE", "GI", "GR", "GP", "GG", "HU", "IS", "IE", "IM", "IT", "JE", "LV", "LI", "LT", "LU", "MT", "MQ",
            "YT", "NL", "NO", "PL", "RE", "RO", "BL", "MF", "PM", "SK", "SI", "ES", "SE", "GB", ""};

    public Advertations(Context context, Activity activity) {
        mActivity = activity;
        mContext = context;

        MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");

        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // The listener only acts in onAdClosed, which cannot fire before an ad has been shown, so
        // loading first is harmless.
        loadAd();
        setListeners();
    }

    public void loadAd() {
        Bundle extras = new Bundle();
        // Takes the country of the configuration locale, e.g. "NL" for nl_NL, not the device's
        // location.
        String locale = mContext.getResources().getConfiguration().locale.getCountry();
        // request non-personalized ads in EEA countries
        if (Arrays.asList(eeaCountries).contains(locale)) {
            extras.putString("npa", "1");
        }
        mInterstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
    }

    public void showAd() {
        // Posted to the UI thread because an interstitial must be shown from the main thread,
        // while callers may be on other threads.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if(mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("show1", "The interstitial wasn't loaded yet.");
                    PlayingActivity.nrOfGames--;
                }
            }
        });
    }

    public void setListeners() {
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                // Requests the next ad as soon as one is closed; the other callbacks do nothing,
                // so a failed load is not retried here.
                loadAd();
            }
        });
    }

}

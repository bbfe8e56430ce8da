// Stand-in for Google Play services' InterstitialAd (not served; an ad service is not rebuilt).
// loadAd serves an ad later on the main looper; show() on a loaded ad reports it opened and
// closed, as there is no ad screen here, and the ad is used up.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAd {
    /** Every request made to the stand-in ad service, oldest first. */
    public static final List<AdRequest> requests = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener = new AdListener() { };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The id is ignored; the real class throws IllegalStateException when loadAd runs before an ad
     * unit id is set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        requests.add(request);
        // Every load succeeds here; onAdFailedToLoad is never called.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}

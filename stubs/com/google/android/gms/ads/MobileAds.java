// Stand-in for Google Play services' MobileAds (not served; an ad service is not rebuilt).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing here; the real call sets up the ads SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}

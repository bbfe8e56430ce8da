// Stand-in for the AdMob mediation adapter (not served; an ad service is not rebuilt): it only
// names the network whose extras a request carries.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}

/*
 * Static wrappers around the Appodeal SDK for setup, interstitials and banners. Each one passes
 * fixed integer ad-type arguments straight through to Appodeal.
 */
package com.syretro.mcpeskinstudio;

import android.app.Activity;

import com.appodeal.ads.Appodeal;

public class Advertising {


    public static void initializeAppodeal(Activity activity, boolean testingAppodeal) {
        String appKey = "YOUR_APPODEAL_APP_KEY";
        Appodeal.confirm(2);
        Appodeal.initialize(activity,appKey, 143);
    }

    public static void displayInterstitial(Activity activity) {
        // The first of the two checked types that is loaded gets shown; otherwise show is called
        // with a third value, without checking whether it is loaded.
        if (Appodeal.isLoaded(1)) {
            Appodeal.show(activity, 1);
        } else if (Appodeal.isLoaded(2)) {
            Appodeal.show(activity, 2);
        } else {
            Appodeal.show(activity, 128);
        }
    }

    public static void displayBanner(Activity activity) {
        Appodeal.show(activity, 8);
    }

    public static void cacheIntersitial(Activity activity) {
        Appodeal.cache(activity, 1);
    }

    public static void resumeBanner(Activity activity) {
        Appodeal.onResume(activity, 12);
    }
}

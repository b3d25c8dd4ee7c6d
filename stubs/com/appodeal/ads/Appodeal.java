// Stand-in for com.appodeal.ads.Appodeal (Appodeal ads SDK), which Maven Central does not serve.
// No ad ever loads or shows.
package com.appodeal.ads;

import android.app.Activity;

/**
 * Ad service where no ad ever loads: isLoaded is always false and show shows nothing.
 */
public class Appodeal {

    public static void confirm(int adTypes) {
    }

    /**
     * Ignores its arguments; the real SDK starts caching ads here.
     */
    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    public static boolean isLoaded(int adTypes) {
        return false;
    }

    /**
     * Shows nothing, since no ad is ever loaded.
     */
    public static boolean show(Activity activity, int adTypes) {
        return false;
    }

    public static void cache(Activity activity, int adTypes) {
    }

    public static void onResume(Activity activity, int adTypes) {
    }

    /**
     * No ad ever loads, so the callbacks are never called.
     */
    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
    }
}

// Stand-in for com.appodeal.ads.InterstitialCallbacks (Appodeal ads SDK), which Maven Central does
// not serve.
package com.appodeal.ads;

/**
 * Receives interstitial ad events. The stand-in Appodeal never loads an ad, so none are sent.
 */
public interface InterstitialCallbacks {

    void onInterstitialLoaded(boolean isPrecache);

    void onInterstitialFailedToLoad();

    void onInterstitialShown();

    void onInterstitialClicked();

    void onInterstitialClosed();
}

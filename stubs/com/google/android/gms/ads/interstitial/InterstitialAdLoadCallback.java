/*
 * Stand-in for the ads SDK's load callback of an interstitial ad; the stand-in never calls it.
 */
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }
}

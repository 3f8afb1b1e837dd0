/*
 * Stand-in for the ads SDK's interstitial ad: a load never reports an ad, so the callback's
 * onAdLoaded is never called and no instance is ever handed out.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public abstract class InterstitialAd {
    /**
     * Unlike the ads SDK, this never calls back.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback callback) {
    }

    public abstract void show(Activity activity);
}

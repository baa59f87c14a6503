// Stand-in for Google Mobile Ads' interstitial (Google's Maven only). No ad network is reached: a
// request for an ad unit loads at once, one with no ad unit fails, and showing the ad runs its
// callbacks as a shown and closed ad would.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private static int loads = 0;
    private static int shows = 0;
    private static AdRequest lastRequest = null;

    private FullScreenContentCallback callback = null;

    private InterstitialAd() {
    }

    /**
     * The request is kept even when the load fails, while only loads that succeed are counted.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        lastRequest = request;
        if (adUnitId == null || adUnitId.isEmpty()) {
            callback.onAdFailedToLoad(new LoadAdError());
            return;
        }
        loads++;
        callback.onAdLoaded(new InterstitialAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * The activity is ignored and nothing is drawn.
     */
    public void show(Activity activity) {
        shows++;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            callback.onAdDismissedFullScreenContent();
        }
    }

    /** Ads loaded so far, for tests. */
    public static int getLoadCount() {
        return loads;
    }

    /** Ads shown so far, for tests. */
    public static int getShowCount() {
        return shows;
    }

    /** The request of the last load, for tests. */
    public static AdRequest getLastRequest() {
        return lastRequest;
    }
}

// Stand-in for Google Mobile Ads (Google's Maven only): what a full-screen ad reports while shown.
package com.google.android.gms.ads;

/**
 * Not abstract here, unlike the library's class.
 */
public class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdImpression() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}

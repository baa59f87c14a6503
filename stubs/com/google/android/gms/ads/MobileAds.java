// Stand-in for Google Mobile Ads (Google's Maven only). No ad network is reached: initialising finds
// no mediation adapters, and whether the app muted the ads is kept here.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static boolean muted = false;

    /**
     * The listener is called at once here; the library calls it only after initialising finishes.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }

    public static void setAppMuted(boolean muted) {
        MobileAds.muted = muted;
    }

    public static void setAppVolume(float volume) {
    }

    public static boolean isAppMuted() {
        return muted;
    }
}

// Stand-in for Google Mobile Ads (Google's Maven only). No ad network is reached: initialising finds
// no mediation adapters, and the app's ad volume is kept here for the ads to read.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static boolean muted = false;
    private static float volume = 1.0f;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }

    public static void setAppMuted(boolean muted) {
        MobileAds.muted = muted;
    }

    public static void setAppVolume(float volume) {
        MobileAds.volume = volume;
    }

    public static boolean isAppMuted() {
        return muted;
    }

    public static float getAppVolume() {
        return volume;
    }
}

// Stand-in for Google Mobile Ads' banner (Google's Maven only): a plain view that takes the request of
// a banner; with no ad network here it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdRequest request;
    private boolean paused = false;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored here, as is the unit id; the library's AdView keeps both and loads the ad with them.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    /** The last request loaded, null before the first. */
    public AdRequest getRequest() {
        return request;
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        request = null;
    }
}

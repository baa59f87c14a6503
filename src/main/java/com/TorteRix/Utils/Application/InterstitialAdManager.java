/*
 * Keeps one interstitial ad at a time and shows it when the game asks, spacing shows by the
 * configured interval. maybeShowAd is the entry point: it shows an ad that is already loaded or
 * else starts a load, so after a reset the first call usually only loads and a later call shows.
 * Loading and showing run on the activity's UI thread, and the SDK callbacks write the ad, loading
 * and loaded fields that gate both paths.
 */
package com.TorteRix.Utils.Application;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import core.game.bridge.TaggedLog;

public class InterstitialAdManager {
    private final LorveraLauncher launcher;
    private final GameConfig config;
    private final String adUnitId;

    private InterstitialAd ad = null;

    /**
     * loading covers the time from a request to its load callback; loaded becomes true only in
     * onAdLoaded, and resetState clears both.
     */
    private boolean loading = false;
    private boolean loaded = false;

    /**
     * Millis when an ad last appeared; starting at zero lets the first maybeShowAd pass the
     * interval check.
     */
    private long lastShownTime = 0;
    /**
     * Millis of the last load request, used by the ten-second throttle; starting at zero lets the
     * first request through.
     */
    private long lastRequestTime = 0;

    public InterstitialAdManager(LorveraLauncher launcher, String adUnitId) {
        this.launcher = launcher;
        this.adUnitId = adUnitId;
        this.config = launcher.config;
    }

    private void resetState() {
        ad = null;
        loading = false;
        loaded = false;
    }

    /**
     * Skips while a request is pending, an ad is loaded or held, or the last request was under
     * 10000 ms ago; e.g. a request at t=0 blocks calls until t=10000, and a call at t=12000
     * proceeds.
     */
    private void loadInterstitial() {
        // Do nothing if is loading ...
        if (loading || loaded || ad != null) {
            return;
        }

        // Wait at least 10 seconds between requests
        if ((System.currentTimeMillis() - lastRequestTime) < 10000) {
            return;
        }

        // Record time of the request ...
        lastRequestTime = System.currentTimeMillis();

        // Set before posting, so a second call that arrives before the UI thread runs returns
        // early.
        loading = true;
        loaded = false;

        // Post request to Activity UI thread
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An exception thrown here is logged and resets the state so a later call can
                    // try again.
                    InterstitialAd.load(
                            launcher,
                            adUnitId,
                            LorveraAppGlobal.buildAdRequest(launcher),
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(final InterstitialAd localAd) {
                                    ad = localAd;
                                    loading = false;
                                    loaded = true;
                                }
                                @Override
                                public void onAdFailedToLoad(final LoadAdError loadAdError) {
                                    resetState();
                                }
                            });
                } catch (Exception ex) {
                    TaggedLog.log("@@@@AdMobInter", "error : " + ex.getLocalizedMessage());
                    resetState();
                }
            }
        });
    }

    /**
     * With no ad held it requests one instead of showing; with an ad held but not yet marked
     * loaded it does nothing.
     */
    private void showLoadedInterstitial() {
            if (ad == null) {
                loadInterstitial();
                return;
            } else if (!loaded) {
                return;
            }

            // Post show request to Activity UI thread
            launcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LorveraAppGlobal.applyAdVolume(launcher);
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Dismissal clears the state and starts the next load, which the
                                // ten-second throttle may skip.
                                resetState();
                                // Load the next interstitial
                                loadInterstitial();

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adErr) {
                                resetState();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Record time ads was show
                                lastShownTime = System.currentTimeMillis();
                                // State is cleared as soon as the ad appears, and lastShownTime
                                // makes maybeShowAd wait the full interval before another one.
                                resetState();
                            }

                            @Override
                            public void onAdImpression() {
                            }

                        });

                        ad.show(launcher);
                    } catch (Exception ex) {
                        TaggedLog.log("@@@@AdMobInter", "error : " + ex.getLocalizedMessage());
                    }
                }
            });
    }

    /**
     * Returns until interstitialInterval ms have passed since the last ad appeared; e.g. with
     * 60000 and an ad at t=0, calls before t=60000 do nothing, and later calls show a loaded ad or
     * request one.
     */
    public void maybeShowAd() {
        if (System.currentTimeMillis() - lastShownTime < config.interstitialInterval) {return;}
        if (loaded) {
            showLoadedInterstitial();
        } else {
            loadInterstitial();
        }
    }
}

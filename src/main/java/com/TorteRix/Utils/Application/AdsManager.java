/*
 * Keeps at most one preloaded RewardedAd. refresh loads an ad on the UI thread. show takes the ad
 * and clears the field, and dismissal or a failed show calls refresh again for the next one. The
 * earned-reward callback forwards the caller's key through the bridge. The loading and showing
 * flags are set from the SDK callbacks and read by the other methods.
 */
package com.TorteRix.Utils.Application;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import core.game.bridge.GameBridge;

/**
 * Rewarded ads: keeps one loaded, shows it when the game asks with a key, and when the user has
 * earned the reward sends the key back to the game as event 14, the code the game asked with.
 */
public class AdsManager {
    private final LorveraLauncher launcher;
    private final String adUnitId;
    private final GameBridge bridge;

    private RewardedAd ad = null;
    /**
     * Blocks a second load while one is in flight; it is cleared on success and on failure.
     */
    private boolean loading = false;
    /**
     * True only between the ad appearing and it being dismissed or failing to show.
     */
    private boolean showing = false;

    public AdsManager(LorveraLauncher launcher, String adUnitId, GameBridge bridge) {
        this.launcher = launcher;
        this.adUnitId = adUnitId;
        this.bridge = bridge;
    }

    public void start() {
        refresh();
    }

    public boolean isReady() {
        return ad != null;
    }

    /** Loads an ad unless one is there or on its way. */
    public void refresh() {
        if (ad != null || loading) {
            return;
        }
        loading = true;
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // There is no retry on failure; the next refresh call tries again.
                RewardedAd.load(launcher, adUnitId, LorveraAppGlobal.buildAdRequest(launcher), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd loaded) {
                        ad = loaded;
                        loading = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        loading = false;
                    }
                });
            }
        });
    }

    /** 0 when the ad is being shown, 1 when none is ready. */
    public int show(final String key) {
        // A local copy keeps the runnable showing this ad after the field is cleared.
        final RewardedAd shown = ad;
        if (shown == null) {
            return 1;
        }
        // Cleared at once, so isReady turns false and a second show returns 1 until a new ad
        // loads.
        ad = null;
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LorveraAppGlobal.applyAdVolume(launcher);
                shown.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        showing = true;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        showing = false;
                        // The next ad is requested only after this one is gone.
                        refresh();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        showing = false;
                        refresh();
                    }
                });
                shown.show(launcher, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem reward) {
                        // The key goes back unchanged, so the game can match the reward to its
                        // request.
                        bridge.send(14, key);
                    }
                });
            }
        });
        // 0 means the show was queued on the UI thread, not that the ad has appeared.
        return 0;
    }

    /** While an ad is on screen the back key belongs to it. */
    public boolean onBackPressed() {
        return showing;
    }

    public void onDestroy() {
        // Only the loaded ad is dropped; a load still in flight can set ad again when it finishes.
        ad = null;
    }

    // A rewarded ad has no part in the activity's other lifecycle steps.
    public void onPause() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}

/*
 * A loading overlay for the game view: attach hands over its views, onProgress advances the bar
 * one step per call, and onStart removes the overlay. The step count lives in this object, so
 * progress counted before attach still shows once the bar arrives.
 */
package com.TorteRix.Utils.Application;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * The loading screen over the game view: its bar moves one step at each onProgress of the game,
 * and it goes away at onStart. Both are called on the render thread and act on the UI thread.
 */
public class GameLoader {
    private final LorveraLauncher launcher;
    private final GameConfig.LoaderSettings settings;
    private FrameLayout root;
    private LinearLayout overlay;
    private ProgressBar bar;
    /**
     * onProgress calls counted so far; attach shows this count on the bar.
     */
    private int steps = 0;

    public GameLoader(LorveraLauncher launcher, GameConfig.LoaderSettings settings) {
        this.launcher = launcher;
        this.settings = settings;
    }

    public void attach(FrameLayout root, LinearLayout overlay, ProgressBar bar) {
        this.root = root;
        this.overlay = overlay;
        this.bar = bar;
        // The bar's maximum is the expected number of steps, so the last onProgress fills it.
        bar.setMax(settings.steps);
        bar.setProgress(steps);
    }

    public void onProgress() {
        // The counter is raised on the calling thread, and done fixes the value each queued
        // runnable shows.
        final int done = ++steps;
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bar.setProgress(done);
            }
        });
    }

    public void onStart() {
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                overlay.setVisibility(View.GONE);
                // Hiding the overlay and then removing it from the root means it no longer covers
                // or lays out over the game.
                root.removeView(overlay);
            }
        });
    }
}

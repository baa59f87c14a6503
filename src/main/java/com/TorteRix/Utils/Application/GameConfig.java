/*
 * A game's subclass passes its name to the constructor, fills the public fields and implements
 * createGame, and the Android shell reads the fields from there. The nested classes group the
 * Android resource and view ids the shell needs for its texts, icons, layouts and views. The ad,
 * store and loader settings each hold a default that applies when the subclass leaves them alone.
 */
package com.TorteRix.Utils.Application;

import android.app.Activity;

import java.util.HashMap;

import app.PlatformInput;
import core.game.bridge.GameHolder;

/**
 * A game's settings for the Android shell. The game's own config sets them in its constructor;
 * what it leaves alone keeps the defaults here (no ad units and no store key: no ads, no store).
 */
public abstract class GameConfig {

    public enum ScreenMode {CUSTOMIZABLE, FULL_SCREEN_IMMERSIVE, FULL_SCREEN, NORMAL_SCREEN}

    /** String resource ids. */
    public static class TextConfig {
        public int appName, shareText, shareButton;
        public int changelogFullTitle, changelogTitle, changelogOkButton, changelogShowFull;
        public int rateTitle, rateQuestion, rateYes, rateNo, rateMaybe;
        public int rewardedUnavailable;
    }

    /** Drawable resource ids. */
    public static class NotificationConfig {
        public int launcherIcon, notificationIcon;
    }

    /** Layout resource ids. */
    public static class LayoutConfig {
        public int splashLayout, cookiesLayout;
    }

    /** View ids inside the layouts. */
    public static class IdConfig {
        public int progressBar, text, but1, but2, but3;
    }

    /** The loading screen: steps is the number of onProgress calls the game makes while loading. */
    public static class LoaderSettings {
        /**
         * GameLoader uses this as the progress bar's maximum.
         */
        public int steps = 22;
    }

    // Kept as the game gives them; nothing here reads them.
    public String encodedPrimary, encodedSecondary, encodedPayload;
    public long timeoutMillis;
    public boolean enabled;
    public byte[] salt;
    public int limit;
    public boolean flagged;

    public ScreenMode screenMode;
    public final TextConfig textConfig = new TextConfig();
    public final NotificationConfig notificationConfig = new NotificationConfig();
    public final LayoutConfig layoutConfig = new LayoutConfig();
    public final IdConfig idConfig = new IdConfig();
    /**
     * Not final, unlike the other groups, so a subclass may replace the whole object.
     */
    public LoaderSettings loaderSettings = new LoaderSettings();

    /** The game's preferences are the file prefsPrefix + "_prefs". */
    public final String prefsPrefix;
    /** Written to the preferences where a key is missing. */
    public HashMap<String, Object> defaultPreferences = new HashMap<>();

    // Ad units and the store key are kept encrypted (Crypto) and decrypted where used.
    public String admobAppId, bannerAdUnit, interstitialAdUnit, rewardedAdUnit, storeKey;
    /** Least time between two rewarded ads, and between two interstitials, in ms. */
    public long adCooldown = 60000, interstitialInterval = 60000;
    /**
     * Off unless the subclass turns it on.
     */
    public boolean purchasesEnabled = false;
    /** Keep the game's entries while the app is paused. */
    public boolean saveGameData = false;
    public String exitMessage;

    public GameConfig(String name) {
        this.prefsPrefix = name;
    }

    /**
     * Builds the game for this activity and input.
     */
    public abstract GameHolder createGame(Activity activity, PlatformInput input);

    /** Called when the game asks the platform to exit. */
    public void onExit() {
    }
}

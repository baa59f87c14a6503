/*
 * Gives the game a host-platform interface whose defaults act as a platform with nothing to offer:
 * no store, no consent, no native dialogs and no exit handling. Premium state lives here, and
 * enablePremium also switches ads and the banner off. Loading progress reaches a GameLoader only
 * after setLoader has been called, so the host must set it before loading starts.
 */
package app;

import com.TorteRix.Utils.Application.GameLoader;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import java.util.ArrayList;

/**
 * What the game asks of its host platform. The host subclasses it and overrides what it offers;
 * the defaults here behave as a platform with nothing to offer.
 */
public class PlatformInput {
    public String platformInfo;
    /** True when the host can take part in casting. */
    public boolean active = false;
    public boolean demo = false;
    /**
     * Ads start enabled and the banner starts hidden until the host or enablePremium changes them.
     */
    public boolean showAds = true;
    public boolean showBanner = false;
    public boolean hasExitMessage = false;

    /**
     * Premium is private, and the only change in this class is enablePremium setting it to true.
     */
    private boolean premium = false;
    private GameLoader loader = null;

    /** Handles an event code from the game; 0 means nothing more to do. */
    public int handleAction(int actionCode, String code) {
        // The default handles nothing and always returns 0.
        return 0;
    }

    public void exit() {
    }

    public boolean isPremium() {
        return premium;
    }

    /**
     * Clearing both ad flags here means a caller that checks only showAds or showBanner also stops
     * showing ads after the upgrade.
     */
    public void enablePremium() {
        premium = true;
        showAds = false;
        showBanner = false;
    }

    public void purchase(String code) {
    }

    public String getPrice(String code) {
        return "";
    }

    public boolean isStoreReady() {
        return false;
    }

    public void queryItems(ArrayList<String> codes) {
    }

    /** Asks the user for a text; without a native dialog, libGDX's own one is used. */
    public void showTextInput(Input.TextInputListener listener, String title, String text, String hint) {
        // This falls back to libGDX's text input, which reports the result to the listener
        // asynchronously.
        Gdx.input.getTextInput(listener, title, text, hint);
    }

    public boolean isConsentRequired() {
        return false;
    }

    public void setLoader(GameLoader loader) {
        this.loader = loader;
    }

    /** One more loading step is done. */
    public void onProgress() {
        // Progress and start events that arrive before setLoader are dropped, because loader is
        // still null.
        if (loader != null) loader.onProgress();
    }

    /** Loading is over and the game is on screen. */
    public void onStart() {
        if (loader != null) loader.onStart();
    }

    public void onReady() {
    }
}

/*
 * Answers the game's store requests on the platform side. isReady reports not ready, getPrice
 * gives an empty string, purchase does nothing, and queryItems always sends event 6 through the
 * bridge. Only onActivityResult changes state: when it receives a REQUEST_PURCHASE result that
 * carries a product id, it stores premium, switches it on in the running game through
 * gameInterface, and sends event 4 with that id.
 */
package com.TorteRix.Utils.Application;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import core.android.services.AndroidUtils;
import core.game.bridge.GameBridge;

/**
 * The store side of the app: prices, purchases and restoring them. A stand-in, since no billing
 * service can be reached here: the store knows no prices, the user owns nothing, and a purchase
 * ends unpaid. A paid purchase would come back as the result of REQUEST_PURCHASE with the product
 * id in "productId"; nothing here asks for one, so only a test's own call brings it.
 */
public class SocialManager {
    /**
     * The request code a purchase result must carry for onActivityResult to claim it.
     */
    public static final int REQUEST_PURCHASE = 10001;

    private final LorveraLauncher launcher;
    private final GameBridge bridge;
    private final LorveraLauncher.GameInterface gameInterface;

    /** key is the store's public key, which checks the store's answers. */
    public SocialManager(LorveraLauncher launcher, String key, GameBridge bridge, LorveraLauncher.GameInterface gameInterface) {
        this.launcher = launcher;
        this.bridge = bridge;
        this.gameInterface = gameInterface;
    }

    public boolean isReady() {
        return false;
    }

    /** No store takes the payment, so the purchase ends unpaid and nothing changes. */
    public void purchase(String code, boolean premium) {
    }

    public String getPrice(String code) {
        return "";
    }

    /** Restore: the user owns none of the codes, which the game hears as event 6. */
    public void queryItems(ArrayList<String> codes) {
        bridge.send(6, null);
    }

    /** A paid purchase turns premium on, keeps it for the next start and tells the game (event 4). */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false tells the caller the result belongs to some other request.
        if (requestCode != REQUEST_PURCHASE) {
            return false;
        }
        // A cancelled result, a null intent or an intent without productId is still claimed with
        // true, but nothing changes.
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("productId") != null) {
            // The flag is stored first, then premium is enabled in the running game, then the game
            // is told, with the same product id in the event.
            AndroidUtils.setPremium(launcher);
            gameInterface.enablePremium();
            bridge.send(4, data.getStringExtra("productId"));
        }
        return true;
    }

    public void onDestroy() {
    }
}

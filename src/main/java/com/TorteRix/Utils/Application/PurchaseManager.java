/*
 * Every method has an empty body: constructing it, start and onDestroy change nothing and keep no
 * reference to the launcher or the key.
 */
package com.TorteRix.Utils.Application;

/**
 * Looks up, when the app starts, the purchases the user already owns in the store. A stand-in,
 * since no billing service can be reached here: the user owns nothing, so nothing is found and
 * nothing is held.
 */
public class PurchaseManager {

    /** key is the store's public key, which checks the store's answers. */
    public PurchaseManager(LorveraLauncher launcher, String key) {
    }

    public void start() {
    }

    public void onDestroy() {
    }
}

/*
 * Decides whether the in-house banner offers premium: never for premium users, and otherwise only
 * when the stored solve count is odd.
 */
package app;

import app.ui.SolveCounter;
import app.util.AdData;
import com.badlogic.gdx.Preferences;

/**
 * Decides whether the in-house banner offers premium instead of the app in the ad.
 */
public class AdRules {

    /**
     * Never for premium users; otherwise the premium offer and the app take turns with each
     * solved puzzle.
     */
    public static boolean isPremiumAd(AdData.Ad ad, Preferences prefs, String locale, boolean isPremium) {
        // The ad and locale arguments play no part; for example, a count of 3 gives the premium
        // offer and 4 gives the app.
        return !isPremium && SolveCounter.count(prefs) % 2 == 1;
    }
}

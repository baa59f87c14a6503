/*
 * Keeps one static Preferences reference, which stays null until init is called.
 */
package app.engine.core;

import com.badlogic.gdx.Preferences;

/**
 * Holds the application preferences for code that has no game context at hand.
 */
public class PreferenceStore {
    private static Preferences preferences = null;

    public static void init(Preferences prefs) {
        preferences = prefs;
    }
}

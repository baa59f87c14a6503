/*
 * Extends libGDX Game with a message entry point for the host and a hook for values to keep while
 * the app is paused. Subclasses must implement onAction, and the host calls it with platform
 * events.
 */
package core.game.bridge;

import com.badlogic.gdx.Game;

import java.util.ArrayList;

/**
 * The game as its host sees it: a libGDX Game that takes messages from the platform and may hand
 * back entries to keep while the app is paused.
 */
public abstract class GameHolder extends Game {

    /** A named value the host keeps for the game. */
    public static class Entry {
        public String key;
        public String value;

        public Entry(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /** Handles a message from the platform. */
    public abstract int onAction(int action, String param);

    /** The entries to keep while paused; null when there are none. */
    public ArrayList<Entry> getEntries() {
        // The base class returns null, so callers must treat null as no entries; subclasses
        // override this to keep values.
        return null;
    }
}

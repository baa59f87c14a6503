/*
 * The data file prefsPrefix + "_data" holds entries one at a time, each saved as a string. load
 * copies every entry into a static editor on the game's preference file, and commit applies that
 * editor and drops it. The calls must come in the order load, then commit, because commit uses the
 * editor that load creates.
 */
package com.TorteRix.Utils.Application;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import core.game.bridge.GameHolder;

/**
 * Keeps the game's entries while the app is paused: save() puts each one in the file
 * prefsPrefix + "_data"; at resume, load() sets them again in the game's preferences
 * (prefsPrefix + "_prefs"), and commit() writes them there.
 */
public class GameDataStore {
    /**
     * Holds the copied entries between load and commit; it is static, so one load is pending at a
     * time across all configs.
     */
    private static SharedPreferences.Editor pending = null;

    public static void save(LorveraLauncher launcher, GameConfig config, GameHolder.Entry entry) {
        data(launcher, config).edit().putString(entry.key, entry.value).apply();
    }

    public static void load(LorveraLauncher launcher, GameConfig config) {
        pending = launcher.getSharedPreferences(config.prefsPrefix + "_prefs", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, ?> e : data(launcher, config).getAll().entrySet()) {
            // The cast holds for entries written by save, which stores every value as a string.
            pending.putString(e.getKey(), (String) e.getValue());
        }
    }

    public static void commit(LorveraLauncher launcher) {
        // apply writes the entries in the background; clearing pending then requires a new load
        // before the next commit.
        pending.apply();
        pending = null;
    }

    private static SharedPreferences data(LorveraLauncher launcher, GameConfig config) {
        return launcher.getSharedPreferences(config.prefsPrefix + "_data", Context.MODE_PRIVATE);
    }
}

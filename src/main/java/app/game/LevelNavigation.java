/*
 * Keeps the player's selected world and level in memory and saves them in preferences under a key
 * ending in the language suffix, so each language profile has its own selection. Each setter packs
 * the pair as "world|level", encodes it with StringUtils and flushes it at once; load decodes and
 * splits it again. Without a stored pair the selection is world 1, level 1.
 */
package app.game;

import com.badlogic.gdx.Preferences;
import app.util.StringUtils;

/**
 * Stores the last selected world and level for the current language profile.
 */
public class LevelNavigation {
	private final GameContext game;
	private final Preferences prefs;
	private int world;
	private int level;
	private String profile = "";

	public LevelNavigation(GameContext game) {
		this.game = game;
		prefs = game.getPreferences();
		reset();
	}

	private synchronized void save() {
		String packed = StringUtils.encode(world + "|" + level);
		prefs.putString("levelnav" + profile, packed);
		prefs.flush();
	}

	private void reset() {
		world = 1;
		level = 1;

		// The suffix is read again on every reset, so load picks up a language change made after
		// construction.
		profile = game.getSettings().getLangSuffix();
	}

	public synchronized int getLevel() {
		return level;
	}

	public synchronized int getWorld() {
		return world;
	}

	public synchronized void load() {
		reset();
		String packed = prefs.getString("levelnav" + profile);
		if (StringUtils.isEmpty(packed)) {
			reset();
		}

		try {
			String score = StringUtils.decode(packed);// Unpack progress from preferences
			if (!StringUtils.isEmpty(score)) {
				String[] parts = StringUtils.split(score, '|');
				if (parts != null && parts.length == 2) {// world and level
					world = Integer.parseInt(parts[0]);
					level = Integer.parseInt(parts[1]);
				}
			}
		} catch (Exception e) { /* ignore parse errors */ }
	}

	public synchronized void setLevel(int value) {
		level = value;
		save();
	}

	/**
	 * A new world always starts its level at 1, and that pair is what gets saved.
	 */
	public synchronized void setWorld(int value) {
		world = value;
		level = 1;
		save();
	}
}

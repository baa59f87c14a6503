package app.game;

import com.badlogic.gdx.Preferences;
import app.util.StringUtils;

/**
 * Holds the current world and level of the puzzle chain and saves them under "levelprog".
 * Per-level and per-world solved counts are stored in the same Preferences.
 */
public class LevelProgress {
	public static class Score {
		int value;

		public Score(String prefsPack) {
			parse(prefsPack);
		}

		/**
		 * Parses the preferences string into level score. Resets and silently ignores
		 * errors.
		 *
		 * @param packed prefs string
		 */
		void parse(String packed) {
			// Reset first so that a null decode or a failed parse leaves the score at 0.
			reset();
			try {
				String score = StringUtils.decode(packed);
				if (score != null) {
					value = Integer.parseInt(score);
				}
			} catch (Exception e) {
				// A non-numeric string makes parseInt throw, so bad stored data reads as 0.
				reset();
			}
		}

		public boolean reachesAtLeast(int x) {
			return value >= x;
		}

		public String toPrefString() {
			return StringUtils.encode(value + "");
		}

		public void reset() {
			value = 0;
		}

		public Score(int aValue) {
			value = aValue;
		}
	}

	private Preferences prefs;
	private int world;
	private int level;
	private GameContext game;

	/**
	 * For example, world 2 gives key "pr_p_2". This holds the count of solved levels in that
	 * world.
	 */
	private static String worldKey(int world) {
		return "pr_p_" + world;
	}

	/**
	 * For example, world 2, level 37 gives key "pr_l_2_37". This holds 1 once that level is
	 * solved.
	 */
	private static String levelKey(int world, int level) {
		return "pr_l_" + world + "_" + level;
	}

	private synchronized void save() {
		// Stored as "world|level" before encoding, for example "2|37". load() expects exactly
		// these two fields.
		String packed = StringUtils.encode(world + "|" + level);
		prefs.putString("levelprog", packed);
		prefs.flush();
	}

	private void init(GameContext game) {
		this.game = game;
		prefs = game.getPreferences();
		reset();
	}

	private void reset() {
		world = 1;
		level = 1;
	}

	public LevelProgress(GameContext game, int world) {
		init(game);
		this.world = world;
		this.level = 1;
	}

	public LevelProgress(GameContext game, int world, int level) {
		init(game);
		this.world = world;
		this.level = level;
	}

	public LevelProgress(GameContext game) {
		init(game);
	}

	/**
	 * Advance to the next level in the chain; after the last level of the last
	 * world it starts again from the first one.
	 *
	 * @return always true
	 */
	public synchronized boolean advance() {
		// The chain is 5 worlds of 100 levels. From 2/100 it moves to 3/1, and from 5/100 it wraps
		// to 1/1.
		if (level < 100) {
			level++;
		} else {
			if (world < 5) {
				world++;
				level = 1;
			} else {
				// reset
				world = 1;
				level = 1;
			}
		}

		save();

		return true;
	}

	public synchronized int getLevel() {
		return level;
	}

	public synchronized int getWorld() {
		return world;
	}

	public Score getLevelScore() {
		return new Score(prefs.getString(levelKey(world, level)));
	}

	public Score getWorldScore() {
		return new Score(prefs.getString(worldKey(world)));
	}

	public synchronized void load() {
		reset();
		String packed = prefs.getString("levelprog");
		// A missing key leaves world and level at 1/1.
		if (StringUtils.isEmpty(packed)) {
			reset();
		}

		try {
			String score = StringUtils.decode(packed);// Unpack progress from preferences
			if (!StringUtils.isEmpty(score)) {
				String[] parts = StringUtils.split(score, '|');
				// Anything other than exactly two fields is ignored. If world parses but level
				// does not, the new world is kept with level 1.
				if (parts != null && parts.length == 2) {// world and level
					world = Integer.parseInt(parts[0]);
					level = Integer.parseInt(parts[1]);
				}
			}
		} catch (Exception e) { /* ignore parse errors */ }
	}

	/**
	 * Registers the current level as solved and increments the solved count of
	 * its world.
	 */
	public void recordSolved() {
		Score progress = getLevelScore();
		// A solved level stays at 1, so the world total counts each level only once.
		if (progress.value == 1) {
			return;// level already recorded as solved
		}
		Score wTotal = getWorldScore();// grab old score

		progress.value++;
		wTotal.value++;

		prefs.putString(levelKey(world, level), progress.toPrefString());
		prefs.putString(worldKey(world), wTotal.toPrefString());

		prefs.flush();
		// This fires only when the millisecond clock ends in 0, which is about one call in ten.
		boolean isTrackEvent = (System.currentTimeMillis() % 10L == 0);// ~10%
		if (isTrackEvent) {
			game.trackEventWith(6, game.getName() + "_StatsPack_10|" + world + "|" + wTotal.value);
		}
	}

	public synchronized void restore(LevelNavigation p) {
		this.world = p.getWorld();
		this.level = p.getLevel();
		save();
	}

	public static boolean[] solvedLevels(GameContext game, int world) {
		// Compares encoded strings instead of decoding them, so only a stored value of exactly 1
		// counts as solved.
		Score win = new LevelProgress.Score(1);
		String EXPECTED = win.toPrefString();

		// Indexed by level number 1..100. Index 0 is never set and stays false.
		boolean result[] = new boolean[101];
		Preferences prefs = game.getPreferences();
		for (int i = 1; i <= 100; i++) {
			result[i] = EXPECTED.equals(prefs.getString(levelKey(world, i)));
		}

		return result;
	}

}

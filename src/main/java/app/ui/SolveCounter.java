/*
 * Sums the decoded solved counts stored for worlds 1 to 5.
 */
package app.ui;

import app.util.StringUtils;

import com.badlogic.gdx.Preferences;

/**
 * The number of puzzles solved, from the per-world counts the puzzle progress stores.
 */
public class SolveCounter {
	public static int count(Preferences prefs) {
		int solved = 0;
		for (int world = 1; world <= 5; world++) {
			// Any failure, from a missing value to a non-number, skips that world.
			try {
				solved += Integer.parseInt(StringUtils.decode(prefs.getString("pr_p_" + world)));
			} catch (Exception e) {
				// a world with no count adds nothing
			}
		}
		return solved;
	}
}

/*
 * Records game starts and finishing places through Stats, then reads them back with a fresh
 * StatsTracker over the same headless preferences file to check each counter and that an undone
 * end is taken back.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StatsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static StatsTracker read(GameContext context) {
        StatsTracker stats = new StatsTracker(context, "ia3");
        assertEquals(0, stats.load());
        return stats;
    }

    @Test
    public void countsStartsEndsAndUndoneEnds() {
        final Preferences prefs = new HeadlessPreferences(new FileHandle(new File(folder.getRoot(), "prefs")));
        // Only getPreferences is overridden, so the stats code writes into the temporary file.
        GameContext context = new GameContext("test") {
            @Override
            public Preferences getPreferences() {
                return prefs;
            }
        };
        // One start and three ends with places 1, 3 and 2 give one played game and one gold,
        // bronze and silver, since ends do not add to the played count.
        Stats.gameStarted(context, "ia3");
        Stats.gameEnded(context, "ia3", 1, false);
        Stats.gameEnded(context, "ia3", 3, false);
        Stats.gameEnded(context, "ia3", 2, false);
        StatsTracker stats = read(context);
        assertEquals(1, stats.played);
        assertEquals(1, stats.gold);
        assertEquals(1, stats.silver);
        assertEquals(1, stats.bronze);

        Stats.gameEnded(context, "ia3", 1, true);
        assertEquals(0, read(context).gold);
        assertEquals(1, read(context).played);
    }
}

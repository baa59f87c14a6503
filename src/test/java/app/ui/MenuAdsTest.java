/*
 * Checks two menu rules against real preference storage: whether the privacy notice is due, and
 * how solved puzzles are counted. Each test gets fresh file-backed preferences from prefs().
 * context() wraps them with a platform whose only answer is whether consent is required. Because
 * one preferences object is shared, a context built for one case sees what another context wrote.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.PlatformInput;
import app.game.GameContext;
import app.game.LevelProgress;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MenuAdsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Preferences prefs() {
        // The file sits in the rule's temporary folder, so nothing stored here carries into the
        // next test.
        return new HeadlessPreferences(new FileHandle(new File(folder.getRoot(), "prefs")));
    }

    private static GameContext context(final Preferences prefs, final boolean consentRequired) {
        final PlatformInput platform = new PlatformInput() {
            @Override
            public boolean isConsentRequired() {
                return consentRequired;
            }
        };
        return new GameContext("test") {
            @Override
            public Preferences getPreferences() {
                return prefs;
            }

            @Override
            public PlatformInput getPlatform() {
                return platform;
            }
        };
    }

    @Test
    public void privacyNoticeIsDueUntilAnswered() {
        Preferences prefs = prefs();
        GameContext context = context(prefs, true);
        assertTrue(PromoHelper.shouldShow(context));
        // The same unanswered preferences give false when consent is not required, so whether the
        // notice is due depends on the platform as well as on the stored answer.
        assertFalse(PromoHelper.shouldShow(context(prefs, false)));

        new PrivacyInfo.Answer(context).onChoose(2);
        assertEquals(2, prefs.getInteger(PrivacyInfo.KEY));
        assertFalse(PromoHelper.shouldShow(context));
    }

    @Test
    public void solvedPuzzlesAreCountedOnceOverAllWorlds() {
        Preferences prefs = prefs();
        GameContext context = context(prefs, false);
        assertEquals(0, SolveCounter.count(prefs));
        for (int level = 1; level <= 3; level++) new LevelProgress(context, 2, level).recordSolved();
        // Solving world 2, level 1 a second time must not add to the count, while world 5, level
        // 100 adds one: three plus one gives the expected 4.
        new LevelProgress(context, 2, 1).recordSolved();
        new LevelProgress(context, 5, 100).recordSolved();
        assertEquals(4, SolveCounter.count(prefs));
    }
}

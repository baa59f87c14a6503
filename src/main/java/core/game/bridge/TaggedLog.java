/*
 * Routes tagged log and error lines through libGDX when it is running, and to standard out or
 * standard error otherwise.
 */
package core.game.bridge;

import com.badlogic.gdx.Gdx;

/**
 * Log lines with a tag: through the libGDX application when there is one, else to the console.
 */
public class TaggedLog {

    public static void log(String tag, String msg) {
        // Gdx.app is null before a libGDX application starts, as in plain unit tests, hence the
        // console fallback.
        if (Gdx.app != null) Gdx.app.log(tag, msg);
        else System.out.println(tag + ": " + msg);
    }

    public static void error(String tag, String msg) {
        if (Gdx.app != null) Gdx.app.error(tag, msg);
        else System.err.println(tag + ": " + msg);
    }
}

/*
 * Picks confetti colours from a fixed eight-colour palette of libGDX's shared Color constants.
 */
package app.ui2;

import java.util.Random;

import com.badlogic.gdx.graphics.Color;

/**
 * Colours for the confetti pieces.
 */
public class ConfettiColors {
    static final Color[] COLORS = {Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.PINK};

    /**
     * One of the palette's colours; the caller copies it, the constants stay unchanged.
     */
    public static Color pick(Random random) {
        // nextInt gives each of the eight entries equal odds.
        return COLORS[random.nextInt(COLORS.length)];
    }
}

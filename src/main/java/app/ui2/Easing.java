package app.ui2;

import com.badlogic.gdx.math.Interpolation;

/**
 * Interpolations for the board's animations.
 */
public class Easing {
    /** Disc fall: starts and ends gently. */
    public static final Interpolation smooth = Interpolation.smooth;
}

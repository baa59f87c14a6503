/*
 * Gives animation progress clamped to the range 0 to 1.
 */
package core.util;

/**
 * Time helpers.
 */
public class Timing {

    /** The part of durationMs that elapsedMs has used, from 0 to 1. */
    public static float ease(int durationMs, int elapsedMs) {
        // A duration of zero or less counts as done and avoids dividing by zero; ease(500, 250)
        // gives 0.5, and an elapsed time of 600 clamps to 1.
        if (durationMs <= 0) return 1;
        return Math.max(0, Math.min(1, (float) elapsedMs / durationMs));
    }
}

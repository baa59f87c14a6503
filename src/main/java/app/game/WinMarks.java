/*
 * Looks up per-board-set alpha values for the two win marks from fixed tables.
 */
package app.game;

/**
 * Alphas of the win marks for each board set (1 to 7).
 */
public class WinMarks {

    private static final float[] PATTERN_ALPHA = {0.85f, 0.8f, 0.9f, 0.75f, 0.85f, 0.8f, 0.9f};
    private static final float[] COLUMN_ALPHA = {0.6f, 0.55f, 0.65f, 0.5f, 0.6f, 0.55f, 0.65f};

    /**
     * Alpha of the rotating "win2" mark; a side 2 win gets it a little fainter.
     */
    public static float patternAlpha(int boardSet, int result) {
        // boardSet is 1-based; any result other than 1 scales the alpha by 0.9, so set 1 gives
        // 0.85 or 0.765.
        return result == 1 ? PATTERN_ALPHA[boardSet - 1] : PATTERN_ALPHA[boardSet - 1] * 0.9f;
    }

    /**
     * Alpha of the "win1" halo.
     */
    public static float columnAlpha(int boardSet) {
        return COLUMN_ALPHA[boardSet - 1];
    }
}

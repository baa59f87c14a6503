/*
 * Checks that every AI level, with its random error ruled out, first takes a winning move and
 * otherwise blocks the opponent's win. play builds each position by feeding a string of column
 * digits through PathTracker and wraps the resulting grid in a Board.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

public class AiPlayerTest {

    // Always the highest value, so no level makes a random error.
    private final Random random = new Random() {
        @Override
        public int nextInt(int bound) {
            return bound - 1;
        }
    };

    private static Board play(String columns) {
        PathTracker turns = new PathTracker();
        turns.start(7, 6, 1);
        for (char column : columns.toCharArray()) {
            // Each digit is a column number; '3' - '0' gives 3.
            turns.addMove(column - '0');
        }
        return new Board(turns.grid);
    }

    @Test
    public void everyLevelTakesItsWinBeforeBlocking() {
        // Side 1 threatens column 0, side 2 (to move) column 6.
        Board board = play("0606160");
        for (int level = 1; level <= 10; level++) {
            // Each level gets a fresh copy, so whatever one level does to its board leaves the
            // next level the same position.
            assertEquals(6, AiPlayer.chooseMove(random, new Board(board), 2, level));
        }
    }

    @Test
    public void everyLevelBlocksTheOpponentsWin() {
        // The moves 0,6,0,5,0 give side 1 three in column 0 while side 2 has no threat, so column
        // 0 must be blocked.
        Board board = play("06050");
        for (int level = 1; level <= 10; level++) {
            assertEquals(0, AiPlayer.chooseMove(random, new Board(board), 2, level));
        }
    }
}

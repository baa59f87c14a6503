/*
 * Replays every stored puzzle on a 7x6 board, five worlds of a hundred levels, and asks the solver
 * whether side 1 can force a win within the puzzle's move limit.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class LevelInfoTest {

    @Test
    public void everyPuzzleIsWonBySide1WithinItsLimit() {
        for (int world = 1; world <= 5; world++) {
            for (int level = 1; level <= 100; level++) {
                LevelInfo.LevelData data = LevelInfo.lookup(world, level);
                Board board = new Board(7, 6);
                int player = 1;
                for (int column : data.moves) {
                    assertTrue(board.dropPiece(column, player));
                    // No position along the stored moves may already be decided.
                    assertEquals(0, board.evaluate());
                    player = Board.opponent(player);
                }
                assertEquals(1, player);
                ArrayList<Solver.Move> moves = new ArrayList<>();
                for (int column = 0; column < board.columns; column++) {
                    if (board.isColumnOpen(column)) moves.add(new Solver.Move(column));
                }
                // Depth counts plies, so a limit of 3 gives 5: side 1, reply, side 1, reply, side
                // 1, and the winning move is always side 1's own.
                new Solver(board, 1).evaluateAll(moves, 2 * data.limit - 1);
                boolean won = false;
                for (Solver.Move move : moves) {
                    won |= move.score == 1000000;
                }
                assertTrue("world " + world + " level " + level, won);
            }
        }
    }
}

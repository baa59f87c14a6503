/*
 * For each of the four line directions and both players, puts four discs on an empty 7 by 6 board
 * and checks the win score and the four winning cells. It then breaks the line with an opponent
 * disc and checks that the score drops below a win.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.GridPoint2;

import java.util.ArrayList;

import org.junit.Test;

public class BoardTest {

    @Test
    public void fourInARowIsFoundInEachDirectionOnlyWhenComplete() {
        // Vertical, horizontal, rising and falling.
        int[][] steps = {{0, 1}, {1, 0}, {1, 1}, {1, -1}};
        for (int[] step : steps) {
            for (int player = 1; player <= 2; player++) {
                Board board = new Board(7, 6);
                // Falling lines run from row 4 down to row 1, and the others from row 1 up to row
                // 4, so columns 2 to 5 and all rows stay on the board.
                int firstRow = step[1] < 0 ? 4 : 1;
                for (int i = 0; i < 4; i++) {
                    board.cells[2 + i * step[0]][firstRow + i * step[1]] = player;
                }
                // A line of player 1 scores +1000000, and a line of player 2 scores -1000000.
                assertEquals(player == 1 ? 1000000 : -1000000, board.evaluate());
                ArrayList<GridPoint2> cells = new ArrayList<>();
                board.findWinningCells(cells);
                assertEquals(4, cells.size());
                // The cell at the far end of the line must be among the cells found.
                assertTrue(cells.contains(new GridPoint2(2 + 3 * step[0], firstRow + 3 * step[1])));

                // The third cell becomes the opponent's disc, so the line is broken and the score
                // must fall strictly between the two win values.
                board.cells[2 + 2 * step[0]][firstRow + 2 * step[1]] = Board.opponent(player);
                int score = board.evaluate();
                assertTrue(score > -1000000 && score < 1000000);
            }
        }
    }
}

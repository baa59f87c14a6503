/*
 * Scores candidate drops in a four-in-a-row game with a depth-limited alpha-beta search on
 * bitboard copies of a board. evaluate calls play for each listed column, and play and search then
 * recurse into each other. Each drop is made on the shared discs and height arrays and undone
 * before returning. A line of four ends a branch exactly, the depth limit ends it with heuristic,
 * and a full grid ends it as a draw.
 */
package app.game;

import java.util.ArrayList;

/**
 * Depth-limited alpha-beta search over a copy of a board. Scores are from player 1's view: a result
 * forced within the depth is exactly 1000000 or -1000000, anything else is a heuristic in between.
 */
public class Solver {

    /**
     * column is the input; evaluate fills score with WIN, -WIN or a heuristic value, and moveDepth
     * with the ply of a forced end or 0.
     */
    public static class Move {
        public int column;
        public int score;
        public int moveDepth;

        public Move(int column) {
            this.column = column;
        }
    }

    private static final int WIN = 1000000;
    // A result forced at ply p is searched as FORCED - p (or its negative), so a quicker win and a
    // later loss rank higher.
    private static final int FORCED = WIN + 100;

    private final int player;
    private final int rows;
    /**
     * Bits per column, one more than the rows; with 6 rows, column 2 row 3 is bit 2*7+3 = 17.
     */
    private final int stride;
    // Cells as bits, column by column, each column one bit taller than the grid so that no line
    // runs from one column into the next.
    private final long[] discs = new long[3];
    private final int[] height;
    private final int[] order;
    /**
     * Bit steps of the four line directions: 1 up a column, stride along a row, and stride-1 and
     * stride+1 along the diagonals.
     */
    private final int[] shifts;
    private final long grid;
    private long center;

    public Solver(Board board, int player) {
        this.player = player;
        rows = board.rows;
        stride = rows + 1;
        height = new int[board.columns];
        order = new int[board.columns];
        shifts = new int[]{1, stride - 1, stride, stride + 1};
        long cells = 0;
        for (int col = 0; col < board.columns; col++) {
            height[col] = board.columnHeight(col);
            for (int row = 0; row < rows; row++) {
                long bit = 1L << (col * stride + row);
                discs[board.cells[col][row]] |= bit;
                cells |= bit;
                if (col == board.columns / 2) center |= bit;
            }
            // Columns from the centre outwards, which cuts off more of the search.
            int offset = (col + 1) / 2;
            // With 7 columns the order is 3, 2, 4, 1, 5, 0, 6.
            order[col] = board.columns / 2 + (col % 2 == 1 ? -offset : offset);
        }
        grid = cells;
    }

    /**
     * The player drops in each move's column, then the search runs to depth plies in all.
     */
    public void evaluateAll(ArrayList<Move> moves, int depth) {
        evaluate(moves, depth, player);
    }

    /**
     * The same as evaluateAll with the opponent dropping in each move's column.
     */
    public void evaluateForOpponent(ArrayList<Move> moves, int depth) {
        evaluate(moves, depth, Board.opponent(player));
    }

    private void evaluate(ArrayList<Move> moves, int depth, int mover) {
        for (Move move : moves) {
            int value = play(move.column, mover, 1, depth, -FORCED, FORCED);
            // A win at ply 3 is 1000097, above WIN, so it becomes score WIN with moveDepth 3;
            // heuristic values stay far below WIN.
            boolean forced = Math.abs(value) > WIN;
            move.score = forced ? Integer.signum(value) * WIN : value;
            move.moveDepth = forced ? FORCED - Math.abs(value) : 0;
        }
    }

    /**
     * Expects a column with a free cell; search only passes such columns.
     */
    private int play(int col, int mover, int ply, int depth, int alpha, int beta) {
        long bit = 1L << (col * stride + height[col]);
        discs[mover] |= bit;
        height[col]++;
        int value;
        if (wins(discs[mover])) {
            value = mover == 1 ? FORCED - ply : ply - FORCED;
        } else {
            value = search(Board.opponent(mover), ply, depth, alpha, beta);
        }
        discs[mover] ^= bit;
        height[col]--;
        return value;
    }

    /**
     * Value, from player 1's view, with mover to play after ply plies; a full grid is a draw, 0.
     */
    private int search(int mover, int ply, int depth, int alpha, int beta) {
        if (ply >= depth) return heuristic();
        int best = mover == 1 ? -FORCED : FORCED;
        boolean open = false;
        for (int col : order) {
            if (height[col] == rows) continue;
            open = true;
            int value = play(col, mover, ply + 1, depth, alpha, beta);
            if (mover == 1) {
                best = Math.max(best, value);
                alpha = Math.max(alpha, value);
            } else {
                best = Math.min(best, value);
                beta = Math.min(beta, value);
            }
            if (alpha >= beta) break;
        }
        return open ? best : 0;
    }

    private boolean wins(long own) {
        for (int shift : shifts) {
            // pairs keeps discs whose next cell along shift is also own, and a pair two steps
            // further on makes four. Column 0 rows 0-3 give pairs at rows 0, 1 and 2, and row 0
            // passes.
            long pairs = own & (own >>> shift);
            if ((pairs & (pairs >>> (2 * shift))) != 0) return true;
        }
        return false;
    }

    /**
     * Empty cells that would complete a line of the given discs.
     */
    private long threats(long own) {
        // Vertically only the cell above three stacked discs can complete a line, so the loop
        // starts at index 1.
        long found = (own << 1) & (own << 2) & (own << 3);
        for (int i = 1; i < shifts.length; i++) {
            int shift = shifts[i];
            long pair = (own << shift) & (own << (2 * shift));
            // Marks x when own sits at x-s and x-2s plus x-3s or x+s, which covers both the end of
            // three and the gap in a broken line; the next pair mirrors it.
            found |= pair & ((own << (3 * shift)) | (own >>> shift));
            pair = (own >>> shift) & (own >>> (2 * shift));
            found |= pair & ((own << shift) | (own >>> (3 * shift)));
        }
        return found & grid & ~(discs[1] | discs[2]);
    }

    private int heuristic() {
        // Two threats against one, and three centre discs against two, give 16 + 1 = 17.
        return 16 * (Long.bitCount(threats(discs[1])) - Long.bitCount(threats(discs[2])))
                + Long.bitCount(discs[1] & center) - Long.bitCount(discs[2] & center);
    }
}

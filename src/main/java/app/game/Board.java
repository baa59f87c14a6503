/*
 * Models a drop-piece board as a column-major int grid with no floating discs. dropPiece and
 * undoDrop work on the top of a column, which columnHeight finds by counting up to the first empty
 * cell. lineOwner tests one four-cell line, and both evaluate and findWinningCells scan every
 * start cell in all four directions with it. serialize and parse convert to and from a
 * comma-separated text, and parse rejects any text that would break the no-gap rule.
 */
package app.game;

import com.badlogic.gdx.math.GridPoint2;

import java.util.ArrayList;

/**
 * Drop-piece grid, cells[col][row] with row 0 at the bottom: 0 is empty, 1 and 2 are the players.
 */
public class Board {

    /**
     * These fields are public and mutable, and a successful parse replaces all three together.
     */
    public int columns;
    public int rows;
    public int[][] cells;

    // Column, row steps of the four line directions: vertical, horizontal and both diagonals.
    private static final int[][] DIRECTIONS = {{0, 1}, {1, 0}, {1, 1}, {1, -1}};

    public Board() {
        // The default board is 7 columns by 6 rows, with every cell starting at 0 (empty).
        this(7, 6);
    }

    public Board(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        cells = new int[columns][rows];
    }

    public Board(Board other) {
        this(other.columns, other.rows);
        for (int col = 0; col < columns; col++) {
            // Each column array is copied, so changes to the copy never reach the other board.
            System.arraycopy(other.cells[col], 0, cells[col], 0, rows);
        }
    }

    public static int opponent(int player) {
        // This maps 1 to 2 and 2 to 1.
        return 3 - player;
    }

    public int columnHeight(int col) {
        int height = 0;
        // The count stops at the first empty cell, which matches the disc count only while no disc
        // sits above a gap.
        while (height < rows && cells[col][height] != 0) {
            height++;
        }
        return height;
    }

    public boolean isColumnOpen(int col) {
        return columnHeight(col) < rows;
    }

    /**
     * This is the number of discs on the board; for example, a full 7×6 board gives 42.
     */
    public int totalHeight() {
        int total = 0;
        for (int col = 0; col < columns; col++) {
            total += columnHeight(col);
        }
        return total;
    }

    /**
     * Returns false when the column is out of range or full.
     */
    public boolean dropPiece(int col, int player) {
        // The range check comes first, so isColumnOpen is never called with an out-of-range
        // column.
        if (col < 0 || col >= columns || !isColumnOpen(col)) return false;
        // The disc lands at the column's current height, which is its lowest empty cell.
        cells[col][columnHeight(col)] = player;
        return true;
    }

    public void undoDrop(int col) {
        int height = columnHeight(col);
        // An empty column is left unchanged, and the column index is not range-checked here.
        if (height > 0) cells[col][height - 1] = 0;
    }

    /**
     * Player of the four-cell line starting at (col, row) in direction dir, or 0 when it leaves the
     * grid or is not one player's.
     */
    private int lineOwner(int col, int row, int[] dir) {
        int endCol = col + 3 * dir[0];
        int endRow = row + 3 * dir[1];
        // Only the end cell is checked, so the start must already be on the grid. For example, (4,
        // 2) with {1, -1} ends at (7, -1) on a 7×6 board and returns 0.
        if (endCol >= columns || endRow < 0 || endRow >= rows) return 0;
        int owner = cells[col][row];
        // An empty start cell gives 0 at once, and the first mismatch zeroes owner, which ends the
        // loop.
        for (int i = 1; i < 4 && owner != 0; i++) {
            if (cells[col + i * dir[0]][row + i * dir[1]] != owner) owner = 0;
        }
        return owner;
    }

    /**
     * 1000000 when player 1 has four in a row, -1000000 when player 2 has, 0 otherwise.
     */
    public int evaluate() {
        for (int col = 0; col < columns; col++) {
            for (int row = 0; row < rows; row++) {
                for (int[] dir : DIRECTIONS) {
                    int owner = lineOwner(col, row, dir);
                    // The first line found in scan order decides the sign, even if both players
                    // have a line.
                    if (owner != 0) return owner == 1 ? 1000000 : -1000000;
                }
            }
        }
        return 0;
    }

    /**
     * Appends each cell of every four-in-a-row line once, as (col, row).
     */
    public void findWinningCells(ArrayList<GridPoint2> out) {
        for (int col = 0; col < columns; col++) {
            for (int row = 0; row < rows; row++) {
                for (int[] dir : DIRECTIONS) {
                    if (lineOwner(col, row, dir) == 0) continue;
                    for (int i = 0; i < 4; i++) {
                        GridPoint2 point = new GridPoint2(col + i * dir[0], row + i * dir[1]);
                        // GridPoint2 compares x and y for equality, so cells shared by overlapping
                        // lines are added once; for example, five in a row adds 5 cells, not 8.
                        if (!out.contains(point)) out.add(point);
                    }
                }
            }
        }
    }

    /**
     * One group of digits per column, bottom row first, joined by ','. Example: a 2×3 grid with a
     * 1 at the bottom of column 0 gives "100,000".
     */
    public String serialize() {
        StringBuilder sb = new StringBuilder();
        for (int col = 0; col < columns; col++) {
            if (col > 0) sb.append(',');
            for (int row = 0; row < rows; row++) {
                sb.append(cells[col][row]);
            }
        }
        return sb.toString();
    }

    /**
     * Returns 0 on success and -1, leaving the board as it was, when the groups differ in length,
     * hold anything but 0, 1 or 2, or have a disc above an empty cell.
     */
    public int parse(String text) {
        // The -1 limit keeps trailing empty groups, so "100," yields an empty group that fails the
        // length check.
        String[] groups = text.split(",", -1);
        // Every group must match the first group's length; an empty text gives height 0 and is
        // rejected.
        int height = groups[0].length();
        int[][] parsed = new int[groups.length][height];
        for (int col = 0; col < groups.length; col++) {
            if (groups[col].length() != height || height == 0) return -1;
            for (int row = 0; row < height; row++) {
                // Any character other than '0', '1' or '2' falls outside 0..2 and is rejected.
                int value = groups[col].charAt(row) - '0';
                // A disc above an empty cell is rejected; for example, "010" fails at row 1.
                if (value < 0 || value > 2 || (value != 0 && row > 0 && parsed[col][row - 1] == 0)) return -1;
                parsed[col][row] = value;
            }
        }
        // The fields change only after every group has passed, which is how a failed parse leaves
        // the board as it was.
        columns = groups.length;
        rows = height;
        cells = parsed;
        return 0;
    }
}

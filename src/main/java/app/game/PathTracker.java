package app.game;

import com.badlogic.gdx.math.GridPoint2;

import java.util.ArrayList;

import app.util.StringUtils;
import app.ui2.IntListUtils;

/**
 * Game state for a drop-piece board: the side to move, status, and the list of played
 * columns. Status 0 means in progress, 1 and 2 come from an evaluation of +1000000 or -1000000,
 * and 3 means no column is playable.
 */
public class PathTracker {

    public Board grid;
    public int sideToMove;
    public int status;
    public ArrayList<Integer> path;

    public PathTracker() {
        grid = null;
        sideToMove = 0;
        status = 0;
        path = null;
    }

    /**
     * Status is sticky: once it is nonzero it is not re-evaluated. Only start, undo, reset or load
     * clear it.
     */
    private void updateStatus() {

        if (grid == null) return;

        if (status != 0) return;

        int eval = grid.evaluate();

        if (eval == 1000000) {
            status = 1;
        } else if (eval == -1000000) {
            status = 2;
        } else  {
            // Might result in draw?
            // Check all possible moves
            boolean allBlocked = true;
            for (int i = 0; i < grid.columns; i++) {
                if (canReach(i)) {
                    allBlocked = false;
                    break;
                }
            }
            // Nobody has won and every column is full, so the game ends with status 3.
            if (allBlocked) {
                status = 3;
            }
        }
    }

    public void start(int columns, int rows, int player) {
        grid = new Board(columns, rows);
        sideToMove = player;
        status = 0;
        path = new ArrayList<>();
    }

    public boolean addMove(int column) {

        if (grid == null) return false;
        if (path == null) return false;
        if (status != 0) return false;

        if (grid.dropPiece(column, sideToMove)) {

            path.add(column);

            // Switch turn
            sideToMove = Board.opponent(sideToMove);

            updateStatus();

            return true;
        }
        return false;
    }

    /**
     * Returns 0 on success or empty input, -2 when splitting fails, -3 on a header mismatch, -4
     * when the grid is rejected, and -99 on any exception (missing field, non-numeric number)
     * after resetting.
     */
    public int load(String input) {

        int result = 0;

        reset();

        if (StringUtils.isEmpty(input)) return 0;

        // Split by semicolon
        String[] parts = StringUtils.split(input, ';', 5);

        if (parts != null) {

            try {

                // Header check

                final String header = parts[0];

                if (!header.equals("F4V1")) return -3;

                // Deserialize

                String sgrid = parts[1];
                String sside = parts[2];
                String sstatus = parts[3];
                String spath = parts[4];

                // Parse

                sideToMove = Integer.parseInt(sside);
                status = Integer.parseInt(sstatus);

                // An empty grid field leaves grid null, the same case that save() writes as an
                // empty field.
                if (!StringUtils.isEmpty(sgrid)) {

                    grid = new Board();
                    int parseStatus = grid.parse(sgrid);

                    if (parseStatus != 0) {
                        return -4;
                    }
                }

                path = IntListUtils.parseInts(spath, '.');

            } catch (Exception e) {
                reset();
                result = -99;
            }

        } else {
            // Corrupted header
            result = -2;
        }

        return result;
    }

    public int getStatus() {
        return status;
    }

    public int getLastMove() {
        if (grid == null || path == null || path.size() == 0) return -1;
        return path.get(path.size()-1);
    }

    public ArrayList<GridPoint2> getPoints() {

        if (grid == null) return null;

        if (status == 1 || status == 2) {

            // Return the winning cells, if any
            ArrayList<GridPoint2> points = new ArrayList<>();

            grid.findWinningCells(points);

            return points;
        }

        return null;
    }

    public boolean canReach(int column) {

        if (grid == null) return false;
        if (status != 0) return false;

        if (column < 0 || column >= grid.columns) return false;

        // The column is playable while it is not full
        return grid.columnHeight(column) < grid.rows;
    }

    /**
     * Format: "F4V1;grid;sideToMove;status;path;", with path columns joined by '.', e.g. moves 3
     * then 4 give "3.4".
     */
    public String save() {

        String grid_ = grid == null ? "" : grid.serialize();
        String path_ = path == null ? "" : IntListUtils.joinInts(path, '.');

        return "F4V1" + ";" +
                grid_ + ";" +
                sideToMove + ";" +
                status + ";" +
                path_ + ";";
    }

    /**
     * Takes back the last move, hands the turn back and clears status, so play can continue even
     * after a finished game.
     */
    public void undo() {

        if (grid == null) return;

        if (path == null || path.size() <= 0) return;

        final int col = path.get(path.size() - 1);

        grid.undoDrop(col);

        sideToMove = Board.opponent(sideToMove);

        path.remove(path.size() - 1);

        status = 0;
    }

    public void reset() {
        grid = null;
        sideToMove = 0;
        status = 0;
        path = null;
    }
}

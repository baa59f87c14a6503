/*
 * Checks that a played game survives a save-and-load round trip, that inconsistent saves are
 * refused with a non-zero code, and that a path tracker can be restarted after a won game. The
 * helper builds a demo game with five moves, so the saved text holds a real grid, move path and
 * player records.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameStateTest {

    private static GameState playedGame() {
        GameState game = new GameState();
        game.startDemo();
        for (int column : new int[]{3, 3, 4, 2, 6}) {
            game.makeMove(null, column);
        }
        return game;
    }

    @Test
    public void savedGameLoadsBackTheSame() {
        GameState game = playedGame();
        String saved = game.serialize();
        GameState loaded = new GameState();
        // A return of 0 means the load succeeded, and matching the re-serialized text shows
        // nothing was lost or reordered.
        assertEquals(0, loaded.load(saved));
        assertEquals(saved, loaded.serialize());
        assertArrayEquals(game.turns.grid.cells, loaded.turns.grid.cells);
        assertEquals(game.turns.path, loaded.turns.path);
        assertEquals(2, loaded.turns.sideToMove);
    }

    @Test
    public void damagedSaveIsRefused() {
        String saved = playedGame().serialize();
        // Inserting a stray digit right after the header prefix shifts the grid field, so the load
        // must fail.
        String damaged = saved.replace("F4V1;", "F4V1;1");
        assertNotEquals(0, new GameState().load(damaged));
        // A grid with a disc above a hole, or with columns of different heights.
        assertEquals(-4, new PathTracker().load("F4V1;100,000,010;1;0;;"));
        assertEquals(-4, new PathTracker().load("F4V1;100,0000;1;0;;"));
    }

    @Test
    public void lastMoveTextBeforeAnyMoveIsEmpty() {
        GameState game = new GameState();
        game.startDemo();
        assertEquals("", game.lastMoveText());
    }

    @Test
    public void trackerStartedAgainAfterAWinTakesMoves() {
        PathTracker turns = new PathTracker();
        turns.start(7, 6, 1);
        // Side 1 plays column 0 four times while side 2 answers in column 1, so side 1 completes a
        // vertical four on the seventh move and the status becomes 1.
        for (int column : new int[]{0, 1, 0, 1, 0, 1, 0}) {
            turns.addMove(column);
        }
        assertEquals(1, turns.getStatus());
        turns.start(7, 6, 1);
        assertTrue(turns.addMove(3));
    }

    @Test
    public void playerNameWithABarLoadsBack() {
        GameState game = playedGame();
        game.players[0].name = "Ann|Bo";
        game.players[1].wins = 2;
        GameState loaded = new GameState();
        loaded.load(game.serialize());
        assertEquals("AnnBo", loaded.players[0].name);
        assertEquals("IA2", loaded.players[1].name);
        assertEquals(2, loaded.players[1].wins);
    }
}

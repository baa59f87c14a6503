/*
 * Checks that a lobby listing response yields its header flags and one entry per game, and that an
 * empty response gives an empty listing.
 */
package app.online.lobby;

import static org.junit.Assert.*;

import org.junit.Test;

public class GameListingTest {

    @Test
    public void parsesFlagsAndGames() {
        // The last argument is the caller's user id, so the game whose UI equals 7 is marked as
        // the caller's own.
        GameListing gl = GameListing.parse("t", ";T=1;ISMYCREATED=1;ISMYREADY=0;|"
                + ";T=2;GI=11;UI=7;UN=ann;UA=3;UC=ES;TIM=30;PRI=1;RUL=;|"
                + ";T=2;GI=12;UI=8;UN=bob;UA=0;UC=;TIM=15;PRI=0;", 7);
        assertTrue(gl.myCreated);
        assertFalse(gl.myReady);
        assertEquals(2, gl.games.size());
        GameListing.GameEntry own = gl.games.get(0);
        assertEquals(11, own.id);
        assertEquals("ann", own.userNick);
        assertEquals("3", own.userAvatar);
        assertEquals(30, own.seconds);
        assertTrue(own.isPrivate && own.isOwn);
        assertFalse(gl.games.get(1).isOwn);
        assertTrue(GameListing.parse("t", "", 7).isEmpty());
    }
}

/*
 * Tests parsing of a challenge ranking response and stepping of the date selection through its
 * modes.
 */
package app.online.challenge;

import static org.junit.Assert.*;

import org.junit.Test;

public class ChallengeTest {

    @Test
    public void parsesRankingAndTakesServerToday() {
        ChallengeFilter filter = new ChallengeFilter();
        ChallengeList cl = ChallengeList.parse(filter, ";T=1;TOT=250;READ=100;FOUND=1;CLOSED=1;TODAY=20240315;|"
                + ";T=2;I=4;N=ann;A=3;C=ES;P=900;G=20;W=8;R=1;|"
                + ";T=2;I=7;N=bob;A=0;C=;P=500;G=10;R=2;", 7);
        assertEquals(250, cl.total);
        assertTrue(cl.found && cl.closed);
        assertEquals(20240315, cl.state.dates.value);
        assertEquals(0, filter.dates.value);
        assertEquals(2, cl.selectedRank);
        ChallengeList.ChallengeEntry first = cl.entries.get(0);
        assertEquals("ann", first.nick);
        assertEquals("ES", first.country);
        assertEquals(900, first.points);
        assertTrue(first.winsKnown);
        // 8 wins out of 20 games gives 40%.
        assertEquals("40%", first.formatScore());
        assertFalse(cl.entries.get(1).winsKnown);
    }

    @Test
    public void datesStepByMode() {
        DateSelection d = new DateSelection();
        d.reset();
        // A zero value stays zero when shifted.
        d.shift(1);
        assertEquals(0, d.value);
        d.value = 20240131;
        d.shift(1);
        assertEquals(20240201, d.value);
        // Mode 3 steps by seven days, mode 2 by a calendar month with getValue cut to year and
        // month, and mode 1 reports only the year.
        d.setMode(3);
        d.shift(-1);
        assertEquals(20240125, d.value);
        assertEquals(20240122, d.getValue());   // that week's Monday
        d.setMode(2);
        d.shift(1);
        assertEquals(20240225, d.value);
        assertEquals(202402, d.getValue());
        d.setMode(1);
        d.shift(-1);
        assertEquals(2023, d.getValue());
    }
}

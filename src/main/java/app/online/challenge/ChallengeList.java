/*
 * Turns a pipe-separated server reply into one page of a challenge ranking. parse copies the
 * caller's filter into the new list, then reads each chunk by its T code. Code 1 fills the
 * page-wide counters and flags, code 2 adds one ChallengeEntry, and other codes are skipped. The
 * caller's filter is not modified; only the list's own copy can receive the server's today value.
 */
package app.online.challenge;

import app.util.StringUtils;

import java.util.ArrayList;

public class ChallengeList {

    public ChallengeFilter      state;
    public ArrayList<ChallengeEntry> entries;
    /**
     * Rank of the entry whose id matched selectedID in parse. It stays 0 when nothing matched, and
     * with duplicate ids the last match wins.
     */
    public int                  selectedRank;
    public int                  total;
    public int                  read;
    public boolean              totalUnavailable;
    public boolean              found;
    public boolean              closed;

    /**
     *  Creazione
     */

    public ChallengeList () {
        state = new ChallengeFilter ();
        entries = new ArrayList<ChallengeEntry>();
        selectedRank = 0;
        total = 0;
        read = 0;
        totalUnavailable = false;
        found = false;
        closed = false;
    }

    /**
     *  Istanza
     */

    public static class ChallengeEntry {
        public int      id;
        public String   avatar;
        public String   nick;
        public String   country;
        public int      games;
        public int      points;
        public int      wins;
        public int      rank;
        /**
         * True only when the chunk carried a W key, so a stored wins of 0 can be told apart from
         * wins that were never sent.
         */
        public boolean  winsKnown;

        /**
         *  Utility
         */

        public String formatScore () {
            return StringUtils.formatScore (games, wins, 0, true);
        }

    }

    /**
     *  Static
     */

    public static ChallengeList parse (ChallengeFilter cs, String data, int selectedID) {
        ChallengeList cl = new ChallengeList();

        // Copy filter state
        cl.state.copyFrom(cs);

        if (!StringUtils.isEmpty(data)) {
            // The bar is escaped because split takes a regex; e.g. ";T=1;TOT=50|;T=2;I=7;R=3"
            // gives two chunks.
            String[] chunks = data.split("\\|");
            if (chunks != null && chunks.length > 0) {
                for (int i = 0; i < chunks.length; ++i) {

                    String chunk = chunks[i];
                    int messageT = StringUtils.getInt(chunk, ";T=");

                    // If several header chunks arrive, each one overwrites the values of the one
                    // before.
                    if (messageT == 1) {
                        // Common data
                        cl.total             = StringUtils.getInt(chunk, ";TOT=");
                        cl.read              = StringUtils.getInt(chunk, ";READ=");
                        cl.found             = (StringUtils.getInt(chunk, ";FOUND=") == 1);
                        cl.closed            = (StringUtils.getInt(chunk, ";CLOSED=") == 1);
                        cl.totalUnavailable  = (StringUtils.getInt(chunk, ";TOTNA=") == 1);
                        // Update "today" date selection if not present
                        int serverToday = StringUtils.getInt(chunk, ";TODAY=");
                        // A reset filter (value 0, day mode) stands for today. The server's TODAY
                        // value is written only into cl.state, leaving cs untouched.
                        if ( cs.dates.value == 0x0 && cs.dates.mode == 4 )
                            cl.state.dates.value = serverToday;
                    }

                    else if (messageT == 2) {
                        // Challenge data
                        ChallengeEntry ce = new ChallengeEntry();
                        ce.id      = StringUtils.getInt(chunk, ";I=");
                        ce.nick    = StringUtils.getValue(chunk, ";N=");
                        ce.avatar  = StringUtils.getValue(chunk, ";A=");
                        ce.country = StringUtils.getValue(chunk, ";C=");
                        ce.games   = StringUtils.getInt(chunk, ";G=");
                        ce.points  = StringUtils.getInt(chunk, ";P=");
                        ce.wins    = StringUtils.getInt(chunk, ";W=");
                        ce.rank    = StringUtils.getInt(chunk, ";R=");
                        ce.winsKnown= StringUtils.contains(chunk, ";W=");
                        cl.entries.add(ce);
                        if ( ce.id == selectedID ) {
                            cl.selectedRank = ce.rank;
                        }
                    }

                }
            }
        }

        return cl;
    }

    /**
     *  Utility
     */

    public boolean isEmpty () {
        // A list parsed from empty data has no entries and so counts as empty.
        return (entries == null || entries.size() == 0);
    }

}

/*
 * Turns a pipe-separated server reply into a titled list of open game rooms. parse reads each
 * chunk's T code. Code 1 sets the caller's own-room flags and the list-update flag, code 2 adds a
 * GameEntry, and other codes are skipped. Entries whose creator id equals the given user id are
 * marked as the caller's own.
 */
package app.online.lobby;

import app.util.StringUtils;

import java.util.ArrayList;

public class GameListing {

    public String title;
    public ArrayList<GameEntry> games;
    public boolean              myCreated;
    public boolean              myReady;
    public boolean              noUpdateList;

    /**
     *  Creazione
     */

    public GameListing () {
        title = "";
        games = new ArrayList<GameEntry>();
        myCreated = false;
        myReady   = false;
        noUpdateList = false;
    }

    /**
     *  Istanza
     */

    public static class GameEntry {
        public int      id;
        public int      userId;
        public String   userAvatar;
        public String   userNick;
        public String   userCountry;
        public int      seconds;
        public boolean  isPrivate;
        public String   rules;
        public boolean  isOwn;

        /**
         * Every text field starts as an empty string rather than null until parse fills it.
         */
        public GameEntry () {
            id            = 0;
            userId        = 0;
            userAvatar    = "";
            userNick      = "";
            userCountry   = "";
            seconds       = 0;
            isPrivate     = false;
            rules         = "";
            isOwn         = false;
        }
    }

    /**
     *  Static
     */

    public static GameListing parse (String title, String data, int myUserID) {
        GameListing gl = new GameListing();

        gl.title = title;

        if (!StringUtils.isEmpty(data)) {
            // The bar is escaped because split takes a regex, and split drops trailing empty
            // chunks.
            String[] chunks = data.split("\\|");
            if (chunks != null && chunks.length > 0) {
                for (int i = 0; i < chunks.length; ++i) {

                    String chunk = chunks[i];
                    int messageT = StringUtils.getInt(chunk, ";T=");

                    // A later header chunk overwrites the flags set by an earlier one.
                    if (messageT == 1) {
                        // Common data
                        gl.myCreated     = (StringUtils.getInt(chunk, ";ISMYCREATED=") == 1);
                        gl.myReady       = (StringUtils.getInt(chunk, ";ISMYREADY=") == 1);
                        gl.noUpdateList  = (StringUtils.getInt(chunk, ";NOUPDATELIST=") == 1);
                    }

                    else if (messageT == 2) {
                        // Game data
                        GameEntry ge = new GameEntry();
                        ge.id            = StringUtils.getInt(chunk, ";GI=");
                        ge.userId        = StringUtils.getInt(chunk, ";UI=");
                        ge.userNick      = StringUtils.getValue(chunk, ";UN=");
                        ge.userAvatar    = StringUtils.getValue(chunk, ";UA=");
                        ge.userCountry   = StringUtils.getValue(chunk, ";UC=");
                        ge.seconds       = StringUtils.getInt(chunk, ";TIM=");
                        // Only a PRI value of exactly 1 marks the room private.
                        ge.isPrivate     = (StringUtils.getInt(chunk, ";PRI=") == 1);
                        ge.rules         = StringUtils.getValue(chunk, ";RUL=");
                        // isOwn is only ever set to true here; entries from other users keep the
                        // constructor's false.
                        if (ge.userId == myUserID)
                            ge.isOwn = true;
                        gl.games.add(ge);
                    }

                }
            }
        }

        return gl;
    }

    /**
     *  Utility
     */

    public boolean isEmpty () {
        // True for a null games list or one with no entries, as after parsing empty data.
        return (games == null || games.size() == 0);
    }

}

/*
 * Keeps the settings for creating an online game room: type, nick, seconds per turn, and optional
 * rules and notes. The constructor loads type, nick and seconds from libGDX Preferences. Each save
 * method writes one of them back and flushes at once, and serialize builds the semicolon-delimited
 * request string.
 */
package app.online.lobby;

import com.badlogic.gdx.Preferences;

public class GameCreationSettings {

    /**
     *  Tipi stanza gioco
     */
    public enum RoomType {
        // Do NOT change, these codes are saved and serialized
        EMPTY       (0),
        PUBLIC      (1),
        FRIENDS     (2),
        PRIVATE     (3),
        CUSTOM2PL   (4);
        private final int code;
        RoomType     (int code) {
            this.code = code;
        }
        /**
         * Codes with no matching constant, including 0, give EMPTY.
         */
        public static RoomType fromCode (int code) {
            RoomType out = RoomType.EMPTY;

            if (code == RoomType.PUBLIC.getCode())          out = RoomType.PUBLIC;
            else if (code == RoomType.FRIENDS.getCode())    out = RoomType.FRIENDS;
            else if (code == RoomType.PRIVATE.getCode())    out = RoomType.PRIVATE;
            else if (code == RoomType.CUSTOM2PL.getCode())  out = RoomType.CUSTOM2PL;

            return out;
        }
        public int getCode () {
            return code;
        }
    }

    public RoomType type;
    public String   nick;
    public int      seconds;

    public String   rules;

    public String   notes;

    public static final int[] SECONDS_OPTIONS = new int[] { 10, 15, 20, 25, 30, 45 };
    public static final int DEFAULT_TYPE = RoomType.PUBLIC.getCode();

    /**
     *  Costruttori
     */

    public GameCreationSettings (Preferences saveSettings) {
        resetDefaults();
        // A missing type key falls back to PUBLIC and a missing seconds key to 20, one of
        // SECONDS_OPTIONS. rules and notes stay null from resetDefaults.
        type      = RoomType.fromCode(saveSettings.getInteger("OnlineGameCreation_type", DEFAULT_TYPE));
        nick      = saveSettings.getString("OnlineGameCreation_userNick2", "");
        seconds   = saveSettings.getInteger("OnlineGameCreation_secondsForTurn",20);
    }

    private void resetDefaults () {
        type      = RoomType.EMPTY;
        nick      = "";
        seconds   = 0;
        rules     = null;
        notes     = null;
    }

    /**
     *  Save
     */
    public void saveSeconds (Preferences saveSettings) {
        // Flushing right after each put writes the value to storage without waiting for a later
        // save.
        saveSettings.putInteger("OnlineGameCreation_secondsForTurn",seconds).flush();
    }
    public void saveType (Preferences saveSettings) {
        saveSettings.putInteger("OnlineGameCreation_type", type.getCode()).flush();
    }
    public void saveNick (Preferences saveSettings) {
        saveSettings.putString("OnlineGameCreation_userNick2", nick).flush();
    }

    /**
     *  Utility
     */

    public String serialize () {
        StringBuilder sb = new StringBuilder();
        sb.append(";TYPE=").append(type.getCode());
        // The nick is sent only for PRIVATE rooms and rules only when set; e.g. PUBLIC with 20
        // seconds and no rules gives ";TYPE=1;SECONDS=20;".
        if (type == RoomType.PRIVATE )
            sb.append(";USERNICK2=").append(nick);
        sb.append(";SECONDS=").append(seconds);
        if (rules != null)
            sb.append(";RULES=").append(rules);
        sb.append(";");
        return sb.toString();
    }

}

/*
 * Holds one series of games: the mode, the move tracker (PathTracker), the Rules, and two Player
 * records, with players[0] playing side 1 and players[1] side 2. A start method fills all four for
 * a mode. makeMove and undoMove then keep each player's wins and the puzzle move limit in step
 * with the tracker's status, and startNextGame opens a new board within the same series. serialize
 * writes everything as "FRv1|mode|turns|rules|player1|player2|" inside StringUtils.wrap, load
 * reads it back into new objects, and copyFrom chains the two. Most queries return a neutral value
 * while any part is still null.
 */
package app.game;

import app.online.protocol.ServerApi;
import app.util.StringUtils;
import java.util.Random;

public class GameState {

    /**
     * Saved as "winTarget.firstPlayer.whoStarts.limit". firstPlayer is the side that opened the
     * game, and startNextGame picks the next game's first side from it by the whoStarts rule.
     */
    public static class Rules {
        /**
         * A player whose wins reach winTarget wins the series (see winner).
         */
        public int winTarget = 0;
        public int firstPlayer = 0;
        /**
         * Rule code read by pickSide and pickNextTurn.
         */
        public int whoStarts = 0;
        public int limit = 0; // nombre max de coups

        /**
         * Returns 0 for blank input, leaving the fields at zero. Returns -99 with the fields reset
         * when a field is missing or is not a number.
         */
        public int parse(String data) {
            reset();
            if (StringUtils.isBlank(data))
                return 0;
            try {
                String[] fields = StringUtils.split(data, '.', 4);
                winTarget = Integer.parseInt(fields[0]);
                firstPlayer = Integer.parseInt(fields[1]);
                whoStarts = Integer.parseInt(fields[2]);
                limit = Integer.parseInt(fields[3]);
                return 0;
            } catch (Exception e) {
                reset();
                return -99;
            }
        }

        public String format() {
            return winTarget + "." + firstPlayer + "." + whoStarts + "." + limit;
        }

        void reset() {
            winTarget = 0;
            firstPlayer = 0;
            whoStarts = 0;
        }
    }

    public static class Player {
        public String name = "";
        public String avatar = "";
        public int wins = 0;
        /**
         * Level 0 marks a human; any other value is an AI level, as read by canMove, isMixed and
         * difficulty.
         */
        public int level = 0;
        /**
         * Compared with the server's signed-in id online, and used by findPlayerIndex, nameOf and
         * opponentOf.
         */
        public int userId = 0;

        /**
         * Reads name.avatar.wins.level.userId. Returns -99 and resets the player when a number is bad
         * or a field is absent.
         */
        public int parse(String data) {
            reset();
            if (StringUtils.isBlank(data))
                return 0;
            try {
                String[] fields = StringUtils.split(data, '.', 5);
                name = fields[0];
                avatar = fields[1];
                wins = Integer.parseInt(fields[2]);
                level = Integer.parseInt(fields[3]);
                // An empty fifth field counts as user id 0 instead of failing the whole parse.
                userId = (fields[4].length() == 0) ? 0 : Integer.parseInt(fields[4]);
                return 0;
            } catch (Exception e) {
                reset();
                return -99;
            }
        }

        /**
         * Every '|' is dropped from the name, since serialize uses '|' to separate whole sections.
         * Name and avatar pass through StringUtils.escape with the '.' field separator.
         */
        public String format() {
            // les noms sont utilisateur ne doivent pas contenir le séparateur (.)
            return StringUtils.escape(name.replace("|", ""), '.')
                    + StringUtils.escape(avatar, '.')
                    + wins + "." + level + "." + userId + ".";
        }

        void reset() {
            name = "";
            avatar = "";
            wins = 0;
            level = 0;
            userId = 0;
        }
    }

    // -------------------------------------------------------------------------
    // Members
    // -------------------------------------------------------------------------

    public int mode = 0; // 1 : contre l'IA, 2 : deux joueurs, 3 : puzzle, 4 : en ligne
    /**
     * turns, rules and players stay null until a start method or load sets them; isUnset checks
     * for this.
     */
    public PathTracker turns = null;
    public Rules rules = null;
    public Player players[] = null;

    // -------------------------------------------------------------------------
    // GameState
    // -------------------------------------------------------------------------

    private void reset() {
        // Returns to the unset state. load calls this before reading anything.
        mode = 0;
        turns = null;
        rules = null;
        players = null;
    }

    /**
     * Rule 4 gives side 1, rule 5 gives side 2, and any other rule a random side. The random draw
     * happens first, so every call advances the generator.
     */
    private static int pickSide(Random random, int rule) {
        int firstPlayer = 2;
        int randomPlayer = 1 + (random.nextInt(2));
        if (rule == 4) {
            firstPlayer = 1;
        } else if (rule != 5) {
            firstPlayer = randomPlayer;
        }
        return firstPlayer;
    }

    /**
     * Side that opens the next game, where winner is the finished game's status. Rule 2 gives the
     * start to side 2 after a side-1 win and to side 1 after any other nonzero status. Rule 3
     * returns the status itself, and both rules use firstPlayer when the status is 0. Rule 1
     * alternates, e.g. firstPlayer 2 gives 1. Rules 0 and 4 and unknown codes give side 1; rule 5
     * gives side 2.
     */
    private static int pickNextTurn(int whoStarts, int firstPlayer, int winner) {
        int next;
        switch (whoStarts) {
            case 0: {
                next = 1;
                break;
            }
            case 2: {
                next = (winner != 0) ? ((winner == 1) ? 2 : 1) : firstPlayer;
                break;
                // Perdant d'abord
            }
            case 4: {
                next = 1;
                break;
                // Gauche d'abord
            }
            case 5: {
                next = 2;
                break;
                // 2eme d'abord
            }
            case 3: {
                next = (winner != 0) ? winner : firstPlayer;
                break;
                // Vainqueur d'abord
            }
            case 1: {
                // Alternance
                next = (firstPlayer == 1) ? 2 : 1;
                break;
            }
            default: {
                next = 1;
                break;
            }
        }
        return next;
    }

    /**
     * Key passed to Stats: "ia" plus players[1].level when exactly one side is human (e.g. "ia5"),
     * "2pl" otherwise, and "def" while the state is incomplete.
     */
    private String describeMode() {

        String origine = "def";

        if (turns != null && players != null && players.length == 2 && rules != null) {
            if (isMixed()) {
                int level = (this.players[1].level);
                origine = "ia" + level;
            } else {
                origine = "2pl";
            }
        }
        return origine;
    }

    // -------------------------------------------------------------------------
    // Public methods
    // -------------------------------------------------------------------------

    public void startVsAi(GameContext context) {
        // Side 1 is the human from the saved settings and side 2 the AI at settings.aiLevel, on a
        // board of 7 columns by 6 rows whose first side comes from pickSide.
        Settings settings = context.getSettings();
        // Initialise les parties
        Random rand = context.getRandom();
        int firstPlayer = pickSide(rand, settings.whoStarts);
        mode = 1;
        turns = new PathTracker();
        turns.start(7, 6, firstPlayer);
        rules = new Rules();
        // Before any move, turns.sideToMove is the side that opened the game.
        rules.firstPlayer = turns.sideToMove;
        rules.winTarget = settings.numWins;
        rules.whoStarts = settings.whoStarts;
        players = new Player[2];
        players[0] = new Player();
        players[0].level = 0;
        players[0].name = settings.player0Name;
        players[0].avatar = settings.player0Avatar;
        // A blank saved name falls back to the localized default player label.
        if (StringUtils.isBlank(players[0].name))
            players[0].name = context.getString("setplayers_player");
        players[1] = new Player();
        int level = players[1].level = settings.aiLevel;
        players[1].name = AiPlayer.aiName(level);
        players[1].avatar = settings.getAvatarRegionName();
        // Called last, once both players exist, so that describeMode reports "ia" plus the level
        // instead of "def".
        Stats.gameStarted(context, describeMode());
    }

    public void startTwoPlayers(GameContext context) {
        // Same setup as startVsAi, but both sides are human (level 0) and named from the
        // two-player settings, with no fallback for blank names.
        Settings settings = context.getSettings();
        // Initialise les parties
        Random rand = context.getRandom();
        int firstPlayer = pickSide(rand, settings.whoStarts);
        mode = 2;
        turns = new PathTracker();
        turns.start(7, 6, firstPlayer);
        rules = new Rules();
        rules.firstPlayer = turns.sideToMove;
        rules.winTarget = settings.numWins;
        rules.whoStarts = settings.whoStarts;
        players = new Player[2];
        players[0] = new Player();
        players[0].level = 0;
        players[0].name = settings.player1Name;
        players[0].avatar = settings.player1Avatar;
        players[1] = new Player();
        players[1].level = 0;
        players[1].name = settings.player2Name;
        players[1].avatar = settings.player2Avatar;
        Stats.gameStarted(context, describeMode());
    }

    public void copyFrom(GameState other) {
        // Deep copy through the text form: load builds a new tracker, rules and player objects, so
        // nothing is shared with other. A null other leaves this state unchanged.
        if (other != null) {
            load(other.serialize());
        }
    }

    /**
     * No Stats call and no context needed. Both players have level 1, so canMove refuses both
     * sides. A win target of 9999999 keeps winner() at 0, and whoStarts stays 0, so startNextGame always
     * restarts with side 1.
     */
    public void startDemo() {
        mode = 2;
        turns = new PathTracker();
        turns.start(7, 6, 1);
        rules = new Rules();
        rules.firstPlayer = turns.sideToMove;
        rules.winTarget = 9999999;
        // Initialise les parties
        players = new Player[2];
        players[0] = new Player();
        players[0].level = 1;
        players[0].name = "IA1";
        players[1] = new Player();
        players[1].level = 1;
        players[1].name = "IA2";
    }

    /**
     * Both slots are human (level 0) with empty names and user id 0. A single win ends the series.
     */
    public void startOnline(GameContext context) {
        mode = 4;
        turns = new PathTracker();
        turns.start(7, 6, 1);
        rules = new Rules();
        rules.firstPlayer = turns.sideToMove;
        rules.winTarget = 1;
        rules.whoStarts = 1;
        players = new Player[2];
        players[0] = new Player();
        players[0].level = 0;
        players[0].name = "";
        players[0].avatar = "0";
        players[1] = new Player();
        players[1].level = 0;
        players[1].name = "";
        players[1].avatar = "0";
        Stats.gameStarted(context, describeMode());
    }

    public void startPuzzle(GameContext context, LevelInfo.LevelData theLevel) {
        // Side 1 is the human and side 2 a level-10 opponent, so canMove lets only side 1 play
        // locally. One win ends the series.
        Settings settings = context.getSettings();
        // Initialise les parties
        mode = 3;
        turns = new PathTracker();
        turns.start(7, 6, 1); // Nb colonnes, Nb lignes
        rules = new Rules();
        rules.firstPlayer = turns.sideToMove;
        rules.winTarget = 1;
        rules.whoStarts = 1;
        players = new Player[2];
        players[0] = new Player();
        players[0].level = 0;
        players[0].name = settings.player0Name;
        players[0].avatar = settings.player0Avatar;
        if (StringUtils.isBlank(players[0].name))
            players[0].name = context.getString("setplayers_player");
        players[1] = new Player();
        players[1].level = 10;
        players[1].name = "name";
        players[1].avatar = "0";
        // The level's preset moves are replayed through makeMove, which alternates the sides and
        // updates the status.
        if (theLevel.moves != null)
            for (int move : theLevel.moves) {
                makeMove(context, move);
            }
        // The replayed moves are then cleared from the recorded path. limit is assigned only
        // afterwards, so the decrements made during the replay are discarded.
        turns.path.clear();
        rules.limit = theLevel.limit;
    }

    public boolean makeMove(GameContext context, int column) {
        // Returns false without changing anything when the state is incomplete or addMove refuses
        // the column.
        if (!(turns != null
                && players != null
                && players.length == 2
                && rules != null
                && turns.addMove(column))) {
            return false;
        }
        // sideToMove is 2 after side 1 has moved, so each move by side 1 uses one unit of the
        // puzzle limit. undoMove gives it back.
        if (mode == 3 && turns.sideToMove == 2) {
            rules.limit--;
        }
        // Statuses 1 and 2 credit that side's player; status 3 credits both players, but only
        // online.
        int status = turns.getStatus();
        if (status == 1) {
            players[0].wins++;
        } else if (status == 2) {
            players[1].wins++;
        } else if (status == 3 && mode == 4) {
            players[0].wins++;
            players[1].wins++;
        }
        // Finished games are reported to Stats except in puzzles. A puzzle records a solve only
        // when side 1 wins within the limit: with limit 3, a win on side 1's fourth move leaves
        // limit at -1 and records nothing.
        if (context != null && status > 0 && mode != 3) {
            Stats.gameEnded(context, describeMode(), status, false);
        }
        if (context != null
                && status == 1
                && mode == 3
                && rules.limit >= 0) {
            context.getLevelProgress().recordSolved();
        }
        return true;
    }

    public boolean hasUserIds() {
        // True when any non-null player carries a nonzero user id.
        if (players != null && players.length > 0) {
            for (Player player : players) {
                if (player != null && player.userId != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a 1-based index, or 0 when no player has that user id. Example: a match in players[1]
     * returns 2.
     */
    public int findPlayerIndex(int userId) {
        if (players == null || players.length == 0)
            return 0;
        int index = 0;
        while (index < players.length) {
            if (players[index].userId == userId) {
                return index + 1;
            }
            index++;
        }
        return 0;
    }

    // Annule le dernier coup joué
    public void undoMove(GameContext context) {

        if (turns == null || players == null || players.length != 2 || rules == null) {
            return;
        }

        // The status is read before turns.undo, so the finished result being taken back is
        // reported to Stats with true as the last argument. Its win credits are reversed exactly
        // as makeMove gave them.
        int status = turns.getStatus();
        if (status > 0 && mode != 3) {
            Stats.gameEnded(context, describeMode(), status, true);
        }
        if (status == 1) {
            players[0].wins--;
        } else if (status == 2) {
            players[1].wins--;
        } else if (status == 3 && mode == 4) {
            players[0].wins--;
            players[1].wins--;
        }
        turns.undo();
        // Mirrors the decrement in makeMove: sideToMove 1 after undo means a move by side 1 was
        // removed.
        if (mode == 3 && turns.sideToMove == 1) {
            rules.limit++;
        }
    }

    /**
     * Returns 0 on success or blank input, -1 when unwrap gives null, and -2 when split gives
     * null. Returns -3 for a tag other than FRv1, -4 or -5 when the tracker or rules text fails,
     * and -99 with a reset on any exception, such as a non-numeric mode.
     */
    public int load(String data) {
        reset();
        String fields[];
        if (StringUtils.isBlank(data)) {
            return 0;
        }
        String clear = StringUtils.unwrap(data);
        if (clear == null)
            return -1;
        fields = StringUtils.split(clear, '|', 6);
        if (fields == null)
            return -2;
        try {
            if (!fields[0].equals("FRv1"))
                return -3;
            mode = Integer.parseInt(fields[1]);
            String savedTurns = fields[2];
            String savedRules = fields[3];
            String player1Text = fields[4];
            String player2Text = fields[5];
            if (!StringUtils.isBlank(savedTurns)) {
                turns = new PathTracker();
                if (turns.load(savedTurns) != 0)
                    return -4;
            }
            if (!StringUtils.isBlank(savedRules)) {
                rules = new Rules();
                if (rules.parse(savedRules) != 0)
                    return -5;
            }
            // Players are created only when both texts are present. Their parse results are not
            // checked, so a bad player text leaves that player in its reset state.
            if (!StringUtils.isBlank(player1Text) && !StringUtils.isBlank(player2Text)) {
                players = new Player[2];
                players[0] = new Player();
                players[0].parse(player1Text);
                players[1] = new Player();
                players[1].parse(player2Text);
            }
        } catch (Exception e) {
            reset();
            return -99;
        }
        return 0;
    }

    public int winner() {
        // Returns 1 or 2 for the side whose wins have reached winTarget, checking side 1 first, or
        // 0 when neither has.
        if (turns == null || players == null || players.length != 2 || rules == null)
            return 0;
        if (players[0].wins >= rules.winTarget) {
            return 1;
        }
        if (players[1].wins >= rules.winTarget) {
            return 2;
        }
        return 0;
    }

    public String modeKey() {
        // Maps the mode to a string resource key; unknown modes give "game_null".
        String str = "game_null";
        switch (mode) {
            case 1:
                str = "game_mode1pl";
                break;
            case 2:
                str = "game_mode2pl";
                break;
            case 3:
                str = "game_modePuzzle";
                break;
            case 4:
                str = "game_modeOnline";
                break;
            default:
                break;
        }
        return str;
    }

    public int currentLevel() {
        int level;
        // Level of the side to move; 0 for a human or while the state is incomplete.
        if (turns != null && players != null && players.length == 2) {
            level = (turns.sideToMove == 1) ? players[0].level : ((turns.sideToMove == 2) ? players[1].level
                    : 0);
        } else
            level = 0;
        return level;
    }

    public String lastMoveText() {
        if (turns == null || turns.path == null || turns.path.isEmpty()) {
            return "";
        }
        // Formats the zero-based index of the last move, a dot, then its path entry; e.g. a path
        // of 5 entries ending in 3 gives "4.3".
        int size = turns.path.size() - 1;
        return (size + "." + turns.path.get(turns.path.size() - 1));
    }

    /**
     * Any id that does not match players[0] gets players[0].userId back.
     */
    public int opponentOf(int userId) {
        if (players == null || players.length < 2) {
            return 0;
        }
        int firstId = (players[0] != null) ? players[0].userId : 0;
        int secondId = (players[1] != null) ? players[1].userId : 0;
        return (userId == firstId) ? secondId : firstId;
    }

    public int difficulty() {
        int quality;
        // AI level of the series: players[0].level unless it is 0, otherwise players[1].level. For
        // example, levels 0 and 6 give 6. Returns 1 while the state is incomplete.
        if (turns != null && players != null && players.length == 2) {
            int level1 = (players[0].level);
            int level2 = (players[1].level);
            quality = (level1 == 0) ? level2 : level1;
        } else
            quality = 1;
        return quality;
    }

    public String nameOf(int userId) {
        // Name of the first player with that id, or "" when none matches.
        if (players == null || players.length == 0) {
            return "";
        }
        for (Player player : players) {
            if (player != null && (player.userId == userId)) {
                return player.name;
            }
        }
        return "";
    }

    public boolean isUnset() {
        return mode == 0 || turns == null || rules == null || players == null;
    }

    public boolean canMoveNow() {
        // With no tracker any move is allowed; otherwise the side to move must be playable here
        // according to canMove.
        return turns == null || canMove(turns.sideToMove);
    }

    /**
     * Offline, a side can be played locally only if its player has level 0. Online, the player's
     * userId is compared with the signed-in user id.
     */
    public boolean canMove(int side) {
        // An incomplete state allows every side.
        if (turns == null || players == null || players.length != 2) {
            return true;
        }
        if (mode != 4) {
            int level = (side == 1) ? players[0].level : ((side == 2) ? players[1].level : 0);
            return (level == 0);
        }
        int userId = ServerApi.getInstance().getUserId();
        return (side == 1 && players[0].userId == userId) ||
                (side == 2 && players[1].userId == userId);
    }

    public boolean isMixed() {
        // True when exactly one side is human (level 0) and the other has a positive level.
        if (turns == null || players == null || players.length != 2)
            return false;
        int player1Level = (players[0].level);
        int player2Level = (players[1].level);
        if (player1Level == 0 && player2Level > 0)
            return true;
        if (player2Level == 0 && player1Level > 0)
            return true;
        return false;
    }

    /**
     * Indexes players by sideToMove - 1, so sideToMove must be 1 or 2.
     */
    public boolean isTurnOf(int userId) {
        if (turns == null || players == null || players.length <= 0) {
            return false;
        } else {
            return (players[turns.sideToMove - 1].userId == userId);
        }
    }

    public void startNextGame(GameContext context) {
        // Requires rules and turns to be set; the just-ended board's status picks the next first
        // side. Wins are left untouched, so the series score carries over.
        int nextTurn = pickNextTurn(rules.whoStarts, rules.firstPlayer, turns.getStatus());
        turns = new PathTracker();
        turns.start(7, 6, nextTurn);
        // Stores the new first player so the next startNextGame alternates from it.
        rules.firstPlayer = nextTurn;
        Stats.gameStarted(context, describeMode());
    }

    public void setAiLevel(GameContext context, int level) {
        if (turns == null || players == null || players.length != 2)
            return;
        // The AI slot is the one that is not human: players[1] when players[0] has level 0,
        // otherwise players[0].
        int position = (players[0].level == 0) ? 1 : 0;
        players[position].level = level;
        players[position].name = AiPlayer.aiName(level);
        players[position].avatar = context.getSettings().getAvatarRegionName();
    }

    public String serialize() {
        // FRv1 plus five sections give the six fields that load splits into. An empty section
        // stands for a null part, which load then leaves null.
        String savedTurns = (turns == null) ? "" : turns.save();
        String savedRules = (rules == null) ? "" : rules.format();
        String player1Text = (players == null || players[0] == null) ? "" : players[0].format();
        String player2Text = (players == null || players[1] == null) ? "" : players[1].format();
        return StringUtils.wrap("FRv1|" + mode + "|" + savedTurns + "|" + savedRules + "|" + player1Text
                + "|"
                + player2Text + "|");
    }
}

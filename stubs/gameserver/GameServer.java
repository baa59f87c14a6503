/*
 * Every request goes through the synchronized handle method. It checks the checksum of everything
 * after the fourth slash and looks up the session id that comes before the next '/'. It then
 * splits the ';K=V' pairs, and answer passes them by route to one method per action; only u01 and
 * u07 work without a session. Users, lobby entries and games all take their ids from the one
 * lastId counter. Lobby changes bump lobbyVersion, so a polling client gets the list only after it
 * changed. A game's turn clock runs only when active or sync looks at that game, and finish adds
 * the Result rows that ranking sums by date and country.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.game.GameState;
import app.game.PathTracker;
import app.util.StringUtils;

/**
 * Stand-in for the game's online server, which can't be had here. It answers, on 127.0.0.1 only, the
 * routes that app.online.protocol.ServerApi sends (GET /<prog>/<route>/<checksum>/<sessionId>[/;K=V;...])
 * in its "OK<len>." / "ERR<code>." envelope. Accounts, friends, lobby, games, chat and rankings are kept
 * in memory from the requests; what the real server would e-mail (PINs, new passwords) goes to its log.
 * Start: mvn exec:java@server (argument: the port, default 8787).
 */
public class GameServer implements HttpHandler {

    static final int TIME_GAMEJOIN = 2000, TIME_GAMEEVENT = 1000, RANKED_SECONDS = 30;

    static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class User {
        int id, session, pin;
        String nick, pass, email = "", country = "", avatar = "0";
        boolean verified;
        // seen: last request; queued: last ranked search request (0 = not searching)
        long seen, queued, searchStart;
        int lobbySeen = -1;
        final List<Integer> friends = new ArrayList<>(), blocked = new ArrayList<>();
    }

    /** A custom game waiting in the lobby; game is set once someone joined it. */
    static class Open {
        int id, type, seconds, game;
        User creator;
        String nick2;
    }

    static class Chat {
        int index, user;
        String text;
    }

    static class Game {
        int id, seconds, rematch;
        User[] users;
        User rematchWish;
        final GameState state = new GameState();
        long turnStart;
        final int[] ping = new int[2];
        final long[] polled = new long[2];
        // true while the last move of that side was played by the clock
        final boolean[] inactive = new boolean[2];
        int[] points;
        final List<Chat> chat = new ArrayList<>();

        boolean finished() {
            return state.turns.getStatus() != 0;
        }
    }

    static class Result {
        User user;
        LocalDate day;
        int points;
        boolean won;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, User> sessions = new HashMap<>();
    final Map<Integer, Open> opens = new LinkedHashMap<>();
    final Map<Integer, Game> games = new LinkedHashMap<>();
    final List<Result> results = new ArrayList<>();
    final Random random = new Random();
    int lastId, lobbyVersion, matched;
    long waitTotal;
    // moved forward by tests to run the turn clock
    long skew;
    HttpServer http;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        start(port);
        log("stand-in game server at http://127.0.0.1:" + port);
    }

    static GameServer start(int port) throws IOException {
        GameServer server = new GameServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server);
        server.http.start();
        return server;
    }

    static void log(String text) {
        System.out.println(LocalTime.now().withNano(0) + " " + text);
    }

    long now() {
        return System.currentTimeMillis() + skew;
    }

    LocalDate today() {
        return Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().split("/", 5);
        String route = parts.length > 2 ? parts[2] : "";
        User user = null;
        String reply;
        try {
            if (parts.length < 5) throw new Fail(11, "");
            String data = parts[4];
            if (!parts[3].equals(String.valueOf(StringUtils.checksum(data)))) throw new Fail(14, "");
            int slash = data.indexOf('/');
            user = sessions.get(StringUtils.toInt(slash < 0 ? data : data.substring(0, slash)));
            Map<String, String> p = new HashMap<>();
            for (String pair : (slash < 0 ? "" : data.substring(slash + 1)).split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) p.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            if (user == null && !route.equals("u01") && !route.equals("u07")) throw new Fail(21, "");
            if (user != null) user.seen = now();
            String payload = answer(route, user, p);
            reply = "OK" + payload.length() + "." + payload;
        } catch (Fail f) {
            reply = "ERR" + f.code + "." + f.getMessage();
        }
        // polls are not logged unless they fail
        if (!reply.startsWith("OK") || !route.matches("g01|g03|g10|u01"))
            log(route + " " + (user == null ? "-" : user.nick) + " " + reply.substring(0, Math.min(reply.length(), 60)));
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String get(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    static int num(Map<String, String> p, String key) {
        return StringUtils.toInt(get(p, key));
    }

    String answer(String route, User user, Map<String, String> p) throws Fail {
        switch (route) {
            case "u01": return login(p);
            case "u05": return profile(user, p);
            case "u06":
                if (!user.pass.equals(get(p, "PO"))) throw new Fail(306, "");
                user.pass = get(p, "PN");
                return "";
            case "u07": return recover(get(p, "NIK_EMA"));
            case "u08": return pin(user, p);
            case "f01": return people(user.friends, true);
            case "f02": return addFriend(user, get(p, "USERNICK2"));
            case "f03": user.friends.remove((Integer) num(p, "UID")); return "";
            case "b01": return people(user.blocked, false);
            case "b02": return report(user, p);
            case "b03": user.blocked.remove((Integer) num(p, "UID")); return "";
            case "g01": return lobby(user, num(p, "ISPOLL") == 1);
            case "g02": return create(user, p);
            case "g03": return join(user, num(p, "ISCUSTOM") > 0);
            case "g04": user.queued = 0; return "";
            case "g06": return joinOpen(user, opens.get(num(p, "GAMEID")));
            case "g07": return cancel(user);
            case "g10": return sync(user, p);
            case "g13": return rematch(user, num(p, "GAMEID"));
            case "w07": return ranking(user, p);
            default: throw new Fail(11, route);
        }
    }

    // ---- accounts

    User find(String nick) {
        for (User u : users.values())
            if (u.nick.equalsIgnoreCase(nick)) return u;
        return null;
    }

    User findEmail(String email) {
        for (User u : users.values())
            if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    String token(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length)
            sb.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        return sb.toString();
    }

    int online() {
        int count = 0;
        for (User u : users.values())
            if (now() - u.seen < 60000) count++;
        return count;
    }

    String login(Map<String, String> p) throws Fail {
        String nick = get(p, "NIK"), pass = get(p, "PAS");
        User u;
        if (nick.isEmpty() && pass.isEmpty()) {
            u = new User();
            u.id = ++lastId;
            u.nick = "Guest" + u.id;
            // '*' marks a password the server made (a guest account)
            u.pass = "*" + token(12);
            users.put(u.id, u);
            log("u01 new guest " + u.nick);
        } else {
            u = find(nick);
            if (u == null) throw new Fail(302, nick);
            if (!u.pass.equals(pass)) throw new Fail(303, "");
        }
        if (u.session == 0) {
            u.session = 1 + random.nextInt(Integer.MAX_VALUE - 1);
            sessions.put(u.session, u);
        }
        u.seen = now();
        return account(u);
    }

    String account(User u) {
        return ";SESSIONID=" + u.session + ";USERID=" + u.id + ";NICK=" + u.nick + ";PASS=" + u.pass
                + ";EMAIL=" + u.email + ";COUNTRY=" + u.country + ";AVATAR=" + u.avatar
                + ";VERIFIED=" + (u.verified ? 1 : 0) + ";TIME_GAMEJOIN=" + TIME_GAMEJOIN
                + ";TIME_GAMEEVENT=" + TIME_GAMEEVENT + ";PING_BAD=1000;PING_AWFUL=2000"
                + ";GAME_FOUND=" + (active(u) != null ? 1 : 0) + ";COUNT_ONLINE=" + online()
                + ";MOTD=Stand-in game server\\nGames played: " + games.size()
                + "\\nThis server keeps accounts and games in memory until it stops.\\n"
                + "PINs and new passwords are printed in its log.;";
    }

    String profile(User u, Map<String, String> p) throws Fail {
        String nick = get(p, "NIK"), email = get(p, "EMA");
        if (!u.pass.equals(get(p, "PASC"))) throw new Fail(306, "");
        if (!StringUtils.isValidUsername(nick, 4, 24)) throw new Fail(307, nick);
        User other = find(nick);
        if (other != null && other != u) throw new Fail(304, nick);
        other = findEmail(email);
        if (other != null && other != u) throw new Fail(305, email);
        if (!email.equalsIgnoreCase(u.email)) u.verified = false;
        u.nick = nick;
        u.email = email;
        u.pass = get(p, "PAS");
        u.avatar = get(p, "AVA");
        u.country = get(p, "COU");
        return account(u);
    }

    String recover(String key) throws Fail {
        boolean byEmail = key.indexOf('@') >= 0;
        User u = byEmail ? findEmail(key) : find(key);
        if (u == null || u.email.isEmpty()) throw new Fail(byEmail || u != null ? 301 : 302, key);
        String password = token(8);
        u.pass = StringUtils.normalize(password);
        log("mail to " + u.email + ": the new password of " + u.nick + " is " + password);
        return "";
    }

    String pin(User u, Map<String, String> p) throws Fail {
        if (num(p, "REQUEST") != 0) {
            if (u.email.isEmpty()) throw new Fail(301, "");
            if (u.pin == 0) u.pin = 1000 + random.nextInt(9000);
            log("mail to " + u.email + ": the PIN of " + u.nick + " is " + u.pin);
            // read by the client as everything after the key, so it comes last
            return ";SENT_EMAIL=" + u.email;
        }
        if (u.pin == 0 || !get(p, "PINCODE").equals(String.valueOf(u.pin))) throw new Fail(320, "");
        u.verified = true;
        u.pin = 0;
        return "";
    }

    // ---- friends and blocked users

    String people(List<Integer> ids, boolean withOnline) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            User u = users.get(id);
            sb.append(sb.length() > 0 ? "|" : "").append(";I=").append(u.id).append(";N=").append(u.nick)
                    .append(";A=").append(u.avatar).append(';');
            if (withOnline) sb.append("O=").append(now() - u.seen < 60000 ? 1 : 0).append(';');
        }
        return sb.toString();
    }

    String addFriend(User u, String nick) throws Fail {
        User friend = find(nick);
        if (friend == null) throw new Fail(108, nick);
        if (friend == u) throw new Fail(109, "");
        if (u.friends.contains(friend.id)) throw new Fail(111, "");
        u.friends.add(friend.id);
        return "";
    }

    String report(User u, Map<String, String> p) throws Fail {
        User other = users.get(num(p, "USERID2"));
        if (other == null) throw new Fail(102, "");
        if (u.blocked.contains(other.id)) throw new Fail(121, "");
        u.blocked.add(other.id);
        log("report by " + u.nick + " on " + other.nick + ", game " + get(p, "GAMEID") + ", reason "
                + num(p, "REASON") + " " + get(p, "MSG"));
        return "";
    }

    // ---- lobby

    Open openOf(User u) {
        for (Open o : opens.values())
            if (o.creator == u) return o;
        return null;
    }

    boolean visible(Open o, User u) {
        return o.creator == u || o.type == 1 || (o.type == 2 && o.creator.friends.contains(u.id))
                || (o.type == 3 && o.nick2.equalsIgnoreCase(u.nick));
    }

    String lobby(User u, boolean poll) {
        // games of creators who left without cancelling
        if (opens.values().removeIf(o -> o.game == 0 && now() - o.creator.seen > 60000)) lobbyVersion++;
        Open mine = openOf(u);
        boolean same = poll && u.lobbySeen == lobbyVersion;
        StringBuilder sb = new StringBuilder(";T=1;ISMYCREATED=" + (mine != null ? 1 : 0) + ";ISMYREADY="
                + (mine != null && mine.game != 0 ? 1 : 0) + ";NOUPDATELIST=" + (same ? 1 : 0) + ";");
        if (!same) {
            for (Open o : opens.values())
                if (o.game == 0 && visible(o, u))
                    sb.append("|;T=2;GI=").append(o.id).append(";UI=").append(o.creator.id).append(";UN=")
                            .append(o.creator.nick).append(";UA=").append(o.creator.avatar).append(";UC=")
                            .append(o.creator.country).append(";TIM=").append(o.seconds).append(";PRI=")
                            .append(o.type != 1 ? 1 : 0).append(";RUL=;");
        }
        u.lobbySeen = lobbyVersion;
        return sb.toString();
    }

    String create(User u, Map<String, String> p) throws Fail {
        if (active(u) != null) throw new Fail(311, "");
        if (openOf(u) != null) throw new Fail(103, "");
        Open o = new Open();
        o.type = num(p, "TYPE");
        o.nick2 = get(p, "USERNICK2");
        if (o.type == 2 && u.friends.isEmpty()) throw new Fail(112, "");
        if (o.type == 3 && find(o.nick2) == null) throw new Fail(108, o.nick2);
        o.id = ++lastId;
        o.creator = u;
        o.seconds = num(p, "SECONDS");
        opens.put(o.id, o);
        lobbyVersion++;
        return "";
    }

    String joinOpen(User u, Open o) throws Fail {
        if (o == null) throw new Fail(101, "");
        if (o.creator == u) throw new Fail(105, "");
        if (o.game != 0) throw new Fail(133, "");
        if (!visible(o, u)) throw new Fail(134, "");
        if (active(u) != null || active(o.creator) != null) throw new Fail(311, "");
        o.game = newGame(o.creator, u, o.seconds, 1 + random.nextInt(2)).id;
        lobbyVersion++;
        return "";
    }

    String cancel(User u) {
        Open o = openOf(u);
        if (o != null) {
            opens.remove(o.id);
            lobbyVersion++;
        }
        return "";
    }

    // ---- matchmaking and games

    Game newGame(User a, User b, int seconds, int first) {
        Game g = new Game();
        g.id = ++lastId;
        g.users = new User[] {a, b};
        g.seconds = seconds;
        g.turnStart = g.polled[0] = g.polled[1] = now();
        GameState s = g.state;
        s.mode = 4;
        s.turns = new PathTracker();
        s.turns.start(7, 6, first);
        s.rules = new GameState.Rules();
        s.rules.winTarget = 1;
        s.rules.firstPlayer = first;
        s.rules.whoStarts = 1;
        s.players = new GameState.Player[2];
        for (int i = 0; i < 2; i++) {
            s.players[i] = new GameState.Player();
            s.players[i].name = g.users[i].nick;
            s.players[i].avatar = g.users[i].avatar;
            s.players[i].userId = g.users[i].id;
        }
        games.put(g.id, g);
        log("game " + g.id + ": " + a.nick + " - " + b.nick + ", " + seconds + " s per move");
        return g;
    }

    /** The unfinished game of u, with its clock brought up to date. */
    Game active(User u) {
        for (Game g : games.values())
            if (g.users[0] == u || g.users[1] == u) {
                clock(g);
                if (!g.finished()) return g;
            }
        return null;
    }

    /** Plays a random move for each player who ran out of time. */
    void clock(Game g) {
        long limit = g.seconds * 1000L;
        while (!g.finished() && now() - g.turnStart >= limit) {
            PathTracker t = g.state.turns;
            int side = t.sideToMove, column;
            do
                column = random.nextInt(t.grid.columns);
            while (!t.canReach(column));
            g.state.makeMove(null, column);
            g.inactive[side - 1] = true;
            g.turnStart += limit;
            log("game " + g.id + ": time out, column " + column + " played for " + g.users[side - 1].nick);
            if (g.finished()) finish(g);
        }
    }

    /** Points: win 3, draw 2, loss 1; 0 for a player whose last move was played by the clock. */
    void finish(Game g) {
        int status = g.state.turns.getStatus();
        g.points = new int[2];
        for (int i = 0; i < 2; i++) {
            Result r = new Result();
            r.user = g.users[i];
            r.day = today();
            r.won = status == i + 1;
            r.points = g.points[i] = g.inactive[i] ? 0 : r.won ? 3 : status == 3 ? 2 : 1;
            results.add(r);
        }
        log("game " + g.id + " finished, status " + status + ", points " + g.points[0] + "/" + g.points[1]);
    }

    String join(User u, boolean custom) {
        Game g = active(u);
        if (g == null && !custom) {
            if (u.queued == 0) u.searchStart = now();
            u.queued = now();
            for (User other : users.values())
                if (other != u && other.queued > 0 && now() - other.queued < 5 * TIME_GAMEJOIN) {
                    waitTotal += 2 * now() - u.searchStart - other.searchStart;
                    matched += 2;
                    u.queued = other.queued = 0;
                    g = newGame(other, u, RANKED_SECONDS, 1 + random.nextInt(2));
                    break;
                }
        }
        String counts = ";WAITING_TIME=" + (matched == 0 ? 0 : waitTotal / matched / 1000) + ";COUNT_ONLINE=" + online();
        if (g == null) return ";GAMEID=0;ISREADY=0" + counts + ";";
        final int id = g.id;
        // the creator of a lobby game has now got it
        if (opens.values().removeIf(o -> o.game == id && o.creator == u)) lobbyVersion++;
        User other = g.users[0] == u ? g.users[1] : g.users[0];
        StringBuilder blocks = new StringBuilder();
        for (int b : u.blocked)
            blocks.append(blocks.length() > 0 ? "," : "").append(b);
        return ";GAMEID=" + g.id + ";ISREADY=1" + counts + ";GAME_TYPE=0;TIME_TO_MOVE=" + g.seconds
                + ";CHAT_MODE=" + (u.blocked.contains(other.id) ? 0 : u.verified ? 2 : 1)
                + ";CHAT_BLOCKS=" + blocks + ";RESIGN_MOVES=0;CAN_REMATCH=1;";
    }

    Game player(User u, int gameId) throws Fail {
        Game g = games.get(gameId);
        if (g == null) throw new Fail(101, "");
        if (g.users[0] != u && g.users[1] != u) throw new Fail(116, "");
        return g;
    }

    String sync(User u, Map<String, String> p) throws Fail {
        Game g = player(u, num(p, "GAMEID"));
        int me = g.users[0] == u ? 0 : 1, other = 1 - me;
        clock(g);
        g.ping[me] = num(p, "PING");
        g.polled[me] = now();
        PathTracker t = g.state.turns;
        StringBuilder sb = new StringBuilder();
        // "k.c": the k-th move (0-based) of the game, in column c; resent until echoed
        String move = get(p, "MOVE");
        if (!move.isEmpty()) {
            String[] kc = move.split("\\.");
            int k = kc.length == 2 ? StringUtils.toInt(kc[0]) : -1, column = StringUtils.toInt(kc[kc.length - 1]);
            if (k >= 0 && k < t.path.size()) {
                if (t.path.get(k) == column) sb.append(";MOVE_DONE=").append(move);
            } else if (g.finished()) {
                throw new Fail(403, "");
            } else {
                if (k != t.path.size() || t.sideToMove != me + 1 || !g.state.makeMove(null, column))
                    throw new Fail(402, move);
                g.inactive[me] = false;
                g.turnStart = now();
                if (g.finished()) finish(g);
                sb.append(";MOVE_DONE=").append(move);
            }
        }
        sb.append(";STATE=").append(StringUtils.encode(g.state.serialize())).append(";TURN=").append(t.sideToMove)
                .append(";TIME=").append(now() - g.turnStart).append(";PING_").append(g.users[other].id).append('=')
                .append(g.ping[other]).append(";DISC_").append(g.users[other].id).append('=')
                .append(now() - g.polled[other] > 10000 ? 1 : 0);
        if (g.finished())
            sb.append(";FINISHED=1;FIN_ID1=").append(g.users[0].id).append(";FIN_POI1=").append(g.points[0])
                    .append(";FIN_ID2=").append(g.users[1].id).append(";FIN_POI2=").append(g.points[1]);
        if (g.rematch != 0) sb.append(";REMATCH_GAMEID=").append(g.rematch).append(";CAN_REMATCH=1");
        // chat: the client's lines are stored last, so their indexes are CHATLAST-CHATSLENREC+1..CHATLAST
        if (p.containsKey("CHATLAST")) {
            int last = num(p, "CHATLAST"), stored = 0;
            String text = StringUtils.decode(get(p, "CHAT"));
            if (!StringUtils.isEmpty(text)) {
                for (String line : text.split("\n")) {
                    Chat c = new Chat();
                    c.index = g.chat.size() + 1;
                    c.user = u.id;
                    c.text = line.replace('|', '/');
                    g.chat.add(c);
                    stored++;
                }
            }
            StringBuilder lines = new StringBuilder();
            for (Chat c : g.chat.subList(0, g.chat.size() - stored))
                if (c.index > last)
                    lines.append(lines.length() > 0 ? "\n" : "").append(c.index).append('|').append(c.user)
                            .append('|').append(c.text);
            if (lines.length() > 0) sb.append(";CHAT=").append(StringUtils.encode(lines.toString()));
            sb.append(";CHATSLENREC=").append(stored).append(";CHATLAST=").append(g.chat.size());
        }
        return sb.append(';').toString();
    }

    /** The first request records the wish; the other player's request makes the new game. */
    String rematch(User u, int gameId) throws Fail {
        Game g = player(u, gameId);
        if (g.finished() && g.rematch == 0) {
            if (g.rematchWish != null && g.rematchWish != u)
                g.rematch = newGame(g.users[0], g.users[1], g.seconds, g.state.rules.firstPlayer == 1 ? 2 : 1).id;
            else
                g.rematchWish = u;
        }
        return ";REMATCH_GAMEID=" + g.rematch + ";CAN_REMATCH=1;";
    }

    // ---- leaderboard

    static LocalDate date(int yyyymmdd) {
        return LocalDate.of(yyyymmdd / 10000, yyyymmdd / 100 % 100, yyyymmdd % 100);
    }

    /** WHAT = 10 * (0 points | 1 games) + (1 year | 2 month | 3 week | 4 day); PERIOD 0 = the current one. */
    String ranking(User u, Map<String, String> p) throws Fail {
        int what = num(p, "WHAT"), period = num(p, "PERIOD"), by = what / 10;
        LocalDate today = today(), from, to;
        try {
            switch (what % 10) {
                case 1: from = period == 0 ? today.withDayOfYear(1) : LocalDate.of(period, 1, 1); to = from.plusYears(1); break;
                case 2: from = period == 0 ? today.withDayOfMonth(1) : LocalDate.of(period / 100, period % 100, 1); to = from.plusMonths(1); break;
                case 3: from = period == 0 ? today.with(DayOfWeek.MONDAY) : date(period); to = from.plusWeeks(1); break;
                case 4: from = period == 0 ? today : date(period); to = from.plusDays(1); break;
                default: throw new Fail(15, "WHAT");
            }
        } catch (java.time.DateTimeException e) {
            throw new Fail(15, "PERIOD");
        }
        String country = get(p, "FIL_COU");
        // per player: points, games, wins
        Map<User, int[]> rows = new LinkedHashMap<>();
        for (Result r : results)
            if (!r.day.isBefore(from) && r.day.isBefore(to) && (country.isEmpty() || country.equals(r.user.country))) {
                int[] row = rows.computeIfAbsent(r.user, k -> new int[3]);
                row[0] += r.points;
                row[1]++;
                row[2] += r.won ? 1 : 0;
            }
        List<Map.Entry<User, int[]>> list = new ArrayList<>(rows.entrySet());
        list.sort((a, b) -> a.getValue()[by] != b.getValue()[by] ? b.getValue()[by] - a.getValue()[by]
                : b.getValue()[1 - by] - a.getValue()[1 - by]);
        StringBuilder sb = new StringBuilder(";T=1;TOT=" + list.size() + ";READ=" + list.size() + ";FOUND="
                + (rows.containsKey(u) ? 1 : 0) + ";CLOSED=" + (to.isAfter(today) ? 0 : 1) + ";TOTNA=0;TODAY="
                + (today.getYear() * 10000 + today.getMonthValue() * 100 + today.getDayOfMonth()) + ";");
        for (int i = 0; i < list.size(); i++) {
            User r = list.get(i).getKey();
            int[] row = list.get(i).getValue();
            sb.append("|;T=2;I=").append(r.id).append(";N=").append(r.nick).append(";A=").append(r.avatar)
                    .append(";C=").append(r.country).append(";P=").append(row[0]).append(";G=").append(row[1])
                    .append(";W=").append(row[2]).append(";R=").append(i + 1).append(';');
        }
        return sb.toString();
    }
}

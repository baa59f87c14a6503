/*
 * Runs the online client against a GameServer started in the same JVM. The server listens on a
 * free local port, a system property points the client at it, and a headless libGDX app supplies
 * Gdx.app and preferences. Helpers turn the callback-based ServerApi into blocking calls, create
 * guest or registered devices, pair them into ranked games and keep each device's GameState in
 * step with the server's. One server and one app serve every test, so accounts, queues and games
 * build up across tests, and tests that join the queue leave it before they end.
 */
package gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.game.GameState;
import app.online.challenge.ChallengeFilter;
import app.online.challenge.ChallengeList;
import app.online.lobby.GameCreationSettings;
import app.online.lobby.GameListing;
import app.online.protocol.ChatLog;
import app.online.protocol.Credentials;
import app.online.protocol.ServerApi;
import app.util.StringUtils;
import lib.LocaleInfo;

/**
 * The online jobs through the project's own client (ServerApi on a headless libGDX) against the
 * stand-in server. Each ServerApi instance is one device; the singleton is pointed at the one whose
 * client code looks it up.
 */
public class GameServerTest {
    /**
     * Shared by all tests; tests lock on it before reading its users or moving its clock.
     */
    static GameServer server;
    static HeadlessApplication app;
    static String url;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system choose a free port, and the real port is read back from the HTTP
        // server to build the URL.
        server = GameServer.start(0);
        url = "http://127.0.0.1:" + server.http.getAddress().getPort();
        // The client is pointed at the server through this property before any device exists.
        System.setProperty("fourinarow.server", url);
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // A fresh temporary directory keeps preferences from earlier runs out of these tests.
        config.preferencesDirectory = Files.createTempDirectory("prefs").toString() + "/";
        // The empty adapter does nothing; the application exists so that Gdx.app and its
        // preferences are there for the client.
        app = new HeadlessApplication(new ApplicationAdapter() {}, config);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.http.stop(0);
        app.exit();
        // The singleton is cleared, so no device from these tests is left for later code to find.
        use(null);
        System.clearProperty("fourinarow.server");
    }

    static ServerApi device() throws Exception {
        // ServerApi's no-argument constructor is not public, so reflection creates each separate
        // device, and every device gets the same client details.
        Constructor<ServerApi> c = ServerApi.class.getDeclaredConstructor();
        c.setAccessible(true);
        ServerApi api = c.newInstance();
        api.setClientInfo("fir", "1", "en", "D.en_US.1");
        // The newest device becomes the singleton. Tests call use() again before any step whose
        // client code looks up the singleton for a different device.
        return use(api);
    }

    static ServerApi use(ServerApi api) throws Exception {
        // The singleton is kept in the static field instance, and setting it to null clears it.
        Field f = ServerApi.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, api);
        return api;
    }

    /** One request: its payload, or "ERR<code>". */
    static String call(Consumer<ServerApi.ResponseCallback> request) throws InterruptedException {
        // The callback may run on another thread, so the answer is passed back through a blocking
        // queue.
        final BlockingQueue<String> answer = new LinkedBlockingQueue<>();
        request.accept(new ServerApi.ResponseCallback() {
            @Override
            public void onError(int code, String error) {
                answer.add("ERR" + code);
            }

            @Override
            public void onSuccess(String result) {
                answer.add(result);
            }
        });
        // Waits at most 10 seconds; if no answer comes, the result is null, which fails the
        // caller's assertion instead of hanging.
        return answer.poll(10, TimeUnit.SECONDS);
    }

    /** What the server "mailed" during the request (the word after "is" in its log). */
    static String mailed(Consumer<ServerApi.ResponseCallback> request, String expected) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.out is swapped for a buffer during the request so the server's log line can be
        // searched, and finally restores it even when the assertion fails.
        System.setOut(new PrintStream(log, true));
        try {
            assertEquals(expected, call(request));
        } finally {
            System.setOut(out);
        }
        // The first word after " is " in the log is taken, and the search must find one.
        Matcher m = Pattern.compile(" is (\\w+)").matcher(log.toString());
        assertTrue(m.find());
        return m.group(1);
    }

    static ServerApi guest() throws Exception {
        final ServerApi api = device();
        // Logging in with an empty nick and password makes a new guest account, and
        // applyLoginResponse stores its session in the device.
        api.applyLoginResponse(call(cb -> api.login("", "", cb)));
        assertTrue(api.isReady());
        return api;
    }

    /** A guest saved as an account, as RegisterDialog sends it. */
    static ServerApi registered(String nick, String password, String email, String country) throws Exception {
        final ServerApi api = guest();
        final Credentials form = new Credentials();
        // A null nick keeps the guest's own nick. A null password keeps the stored password, which
        // is already in wire form, while a given password is normalized the way a typed one is.
        form.username = nick == null ? api.getNick() : nick;
        form.password = password == null ? api.getUserProfile().password : StringUtils.normalize(password);
        form.email = email;
        form.avatar = "3";
        form.country = country;
        api.applyLoginResponse(call(cb -> api.updateProfile(form, cb)));
        return api;
    }

    /** A ranked match of two players, set up as MatchWaitDialog does; returns the game id. */
    static int match(final ServerApi a, final ServerApi b) throws Exception {
        // The order matters: a joins first and is told to wait (GAMEID 0), b's join then pairs the
        // two, and a's second call, with false, picks up the ready game.
        String waiting = call(cb -> a.requestGameJoin(true, 0, cb));
        assertEquals(0, StringUtils.getInt(waiting, ";GAMEID="));
        ready(b, call(cb -> b.requestGameJoin(true, 0, cb)));
        ready(a, call(cb -> a.requestGameJoin(false, 0, cb)));
        assertEquals(a.getGameId(), b.getGameId());
        return a.getGameId();
    }

    static void ready(ServerApi api, String r) {
        // The game's settings are copied from the answer into the device, and a CAN_REMATCH of 1
        // becomes true.
        assertEquals(1, StringUtils.getInt(r, ";ISREADY="));
        api.setGameState(StringUtils.getInt(r, ";GAMEID="), StringUtils.getInt(r, ";GAME_TYPE="),
                StringUtils.getInt(r, ";TIME_TO_MOVE="), StringUtils.getInt(r, ";CHAT_MODE="),
                StringUtils.getValue(r, ";CHAT_BLOCKS="), StringUtils.getInt(r, ";RESIGN_MOVES="),
                StringUtils.getInt(r, ";CAN_REMATCH=") == 1);
    }

    static GameState state(String response) {
        GameState s = new GameState();
        // STATE holds the encoded state text, and load answers 0 when it accepts it.
        assertEquals(0, s.load(StringUtils.decode(StringUtils.getValue(response, ";STATE="))));
        return s;
    }

    /** The full load of GameLoadListener; the state is canonical: load then serialize gives it back. */
    static GameState load(final ServerApi api) throws Exception {
        String r = call(cb -> api.sendGameUpdate(null, cb));
        GameState s = state(r);
        // Serializing the loaded state must give back the exact text, so that later comparisons of
        // serialize() output are meaningful.
        assertEquals(StringUtils.decode(StringUtils.getValue(r, ";STATE=")), s.serialize());
        return s;
    }

    /** A poll of GameScreen: a state one move ahead is applied, then both must serialize the same. */
    static String poll(final ServerApi api, GameState local, final String move) throws Exception {
        String r = call(cb -> api.sendGameUpdate(move, cb));
        GameState remote = state(r);
        // A poll may bring at most one new move: when the server is exactly one turn ahead, that
        // move is applied locally, and any other difference fails the comparison.
        if (remote.turns.path.size() == local.turns.path.size() + 1)
            local.makeMove(null, remote.turns.getLastMove());
        assertEquals(local.serialize(), remote.serialize());
        return r;
    }

    /** Both players drop in the lowest free column until the game ends; the last poll's answer. */
    static String playToEnd(ServerApi a, ServerApi b, GameState ga, GameState gb) throws Exception {
        String r = "";
        // The loop runs while the status is 0. sideToMove is a 1-based index into players, and it
        // decides which device moves.
        while (ga.turns.getStatus() == 0) {
            boolean aMoves = ga.players[ga.turns.sideToMove - 1].userId == a.getUserId();
            GameState mine = aMoves ? ga : gb;
            int column = 0;
            // The first column from 0 that canReach accepts is played.
            while (!mine.turns.canReach(column))
                column++;
            mine.makeMove(null, column);
            // The mover sends its move and the server echoes it in MOVE_DONE. The other player
            // then polls with an empty move to receive it, so the two states never differ by more
            // than one move.
            r = poll(aMoves ? a : b, mine, mine.lastMoveText());
            assertEquals(mine.lastMoveText(), StringUtils.getValue(r, ";MOVE_DONE="));
            poll(aMoves ? b : a, aMoves ? gb : ga, "");
        }
        return r;
    }

    @Test
    public void onlineMenuLogsInGuestWithWelcome() throws Exception {
        ServerApi a = guest();
        // The guest's password comes back in encrypted form, and that is the form saved and sent
        // again below.
        assertTrue(a.getUserProfile().isPasswordEncrypted());
        assertTrue(a.getServerStatus().onlineCount >= 1);
        assertEquals("Stand-in game server", a.getServerStatus().firstLine);
        assertTrue(a.getServerStatus().rest.contains("\n"));
        // the next start logs in with the saved credentials
        Preferences prefs = Gdx.app.getPreferences("menu");
        // The profile is written to and read back from the "menu" preferences, and the password
        // travels in the encrypted form checked above.
        a.getUserProfile().save(prefs);
        final Credentials saved = new Credentials();
        saved.load(prefs);
        final ServerApi b = device();
        b.applyLoginResponse(call(cb -> b.login(saved.username, saved.password, cb)));
        assertEquals(a.getUserId(), b.getUserId());
    }

    @Test
    public void registerThenVerifyPin() throws Exception {
        final ServerApi a = registered("Alice1", "secret1", "alice@example.org", "ES");
        assertEquals("Alice1", a.getNick());
        assertEquals("ES", a.getUserProfile().country);
        assertFalse(a.getUserProfile().verified);
        final ServerApi b = guest();
        final Credentials taken = new Credentials();
        taken.username = "alice1";
        taken.password = b.getUserProfile().password;
        // A nick that differs only in case is refused as taken (304), and a two-letter nick is
        // refused with 307.
        assertEquals("ERR304", call(cb -> b.updateProfile(taken, cb)));
        taken.username = "al";
        assertEquals("ERR307", call(cb -> b.updateProfile(taken, cb)));

        // a becomes the singleton again, since b was created after it.
        use(a);
        final String pin = mailed(cb -> a.requestPinCheck("", 1, cb), ";SENT_EMAIL=alice@example.org");
        // The wrong pin is chosen so that it can never equal the mailed one.
        final String wrong = pin.equals("1000") ? "1001" : "1000";
        assertEquals("ERR320", call(cb -> a.requestPinCheck(wrong, 0, cb)));
        assertEquals("", call(cb -> a.requestPinCheck(pin, 0, cb)));
        // Logging in again fetches the profile with the verified flag now set.
        a.applyLoginResponse(call(cb -> a.login("Alice1", a.getUserProfile().password, cb)));
        assertTrue(a.getUserProfile().verified);
    }

    @Test
    public void changePasswordThenLogInElsewhere() throws Exception {
        final ServerApi a = registered("Bob123", "pw1234", "bob@example.org", "");
        final String old = StringUtils.normalize("pw1234"), fresh = StringUtils.normalize("new123");
        // Giving the new password as the old one is refused with 306; only the right old password
        // changes it.
        assertEquals("ERR306", call(cb -> a.changePassword(fresh, fresh, cb)));
        assertEquals("", call(cb -> a.changePassword(old, fresh, cb)));
        final ServerApi b = device();
        assertEquals("ERR303", call(cb -> b.login("Bob123", old, cb)));
        assertEquals("ERR302", call(cb -> b.login("Nobody99", old, cb)));
        // The nick is matched without regard to case.
        b.applyLoginResponse(call(cb -> b.login("bob123", fresh, cb)));
        assertEquals(a.getUserId(), b.getUserId());
    }

    @Test
    public void forgotPasswordThenNewGuest() throws Exception {
        final ServerApi a = registered("Carol1", "pw1234", "carol@example.org", "");
        final ServerApi b = device();
        assertEquals("ERR302", call(cb -> b.requestNewPassword("Nobody99", cb)));
        assertEquals("ERR301", call(cb -> b.requestNewPassword("nobody@example.org", cb)));
        // The server mails a new password in plain text, which is normalized before use like a
        // typed one; the old password stops working.
        final String sent = mailed(cb -> b.requestNewPassword("carol@example.org", cb), "");
        assertEquals("ERR303", call(cb -> b.login("Carol1", StringUtils.normalize("pw1234"), cb)));
        b.applyLoginResponse(call(cb -> b.login("Carol1", StringUtils.normalize(sent), cb)));
        assertEquals(a.getUserId(), b.getUserId());
        // "Create Guest account": empty nick and password give a new account
        b.applyLoginResponse(call(cb -> b.login("", "", cb)));
        assertNotEquals(a.getUserId(), b.getUserId());
    }

    @Test
    public void friendsAndBlockedUsers() throws Exception {
        final ServerApi a = guest(), b = guest();
        // An unknown nick gives 108, the player's own nick 109, and adding the same friend a
        // second time 111.
        assertEquals("ERR108", call(cb -> a.requestAddFriend("Nobody99", 0, cb)));
        assertEquals("ERR109", call(cb -> a.requestAddFriend(a.getNick(), 0, cb)));
        assertEquals("", call(cb -> a.requestAddFriend(b.getNick(), 0, cb)));
        assertEquals("ERR111", call(cb -> a.requestAddFriend(b.getNick(), 0, cb)));
        String friends = call(cb -> a.requestFriendList(cb));
        assertEquals(b.getNick(), StringUtils.getValue(friends, ";N="));
        // Each friend entry carries the nick in N and another field in O, which reads 1 here.
        assertEquals(1, StringUtils.getInt(friends, ";O="));
        assertEquals("", call(cb -> a.requestRemoveFriend(b.getUserId(), cb)));
        assertEquals("", call(cb -> a.requestFriendList(cb)));

        // report and block the opponent, then unblock him
        assertEquals("", call(cb -> a.reportUser(b.getUserId(), 0, 2, "", cb)));
        // A second report on the same user is refused with 121, and the first report put b on the
        // blocked list read next.
        assertEquals("ERR121", call(cb -> a.reportUser(b.getUserId(), 0, 1, "", cb)));
        assertEquals(b.getUserId(), StringUtils.getInt(call(cb -> a.requestBlockedList(cb)), ";I="));
        assertEquals("", call(cb -> a.requestUnblock(b.getUserId(), cb)));
        assertEquals("", call(cb -> a.requestBlockedList(cb)));
    }

    @Test
    public void rankedMatchAndLeavingTheQueue() throws Exception {
        final ServerApi a = guest(), b = guest(), c = guest();
        match(a, b);
        // Ranked games use 30 seconds a move and chat mode 1.
        assertEquals(30, a.getCurrentGame().secondsToMove);
        assertEquals(1, a.getCurrentGame().chatMode);
        // a player in a game gets it back; one who left the queue is not matched
        assertEquals(a.getGameId(), StringUtils.getInt(call(cb -> a.requestGameJoin(true, 0, cb)), ";GAMEID="));
        assertEquals(0, StringUtils.getInt(call(cb -> c.requestGameJoin(true, 0, cb)), ";GAMEID="));
        // leave() waits until the server has really dropped c; otherwise d could be paired with c.
        leave(c);
        final ServerApi d = guest();
        assertEquals(0, StringUtils.getInt(call(cb -> d.requestGameJoin(true, 0, cb)), ";GAMEID="));
        // Leaving with d empties the queue again, since the server is shared with later tests.
        leave(d);
    }

    /** MatchWaitDialog's cancel: g04 has no answer, so the test waits for the server to drop the search. */
    static void leave(ServerApi api) throws Exception {
        api.cancelGameJoin();
        // Up to 50 checks, 100 ms apart, about five seconds in all; after that it returns without
        // failing.
        for (int i = 0; i < 50; i++) {
            synchronized (server) {
                // Read under the server's lock, because requests change users while this loop
                // runs.
                if (server.users.get(api.getUserId()).queued == 0) return;
            }
            Thread.sleep(100);
        }
    }

    @Test
    public void customGamesLobby() throws Exception {
        final ServerApi a = guest(), b = guest();
        final GameCreationSettings settings = new GameCreationSettings(Gdx.app.getPreferences("lobby"));
        settings.type = GameCreationSettings.RoomType.FRIENDS;
        // A friends-only room is refused here with 112. A public room with 15-second moves is
        // accepted once, and a second room from the same player is refused with 103.
        assertEquals("ERR112", call(cb -> a.createGame(settings, cb)));
        settings.type = GameCreationSettings.RoomType.PUBLIC;
        settings.seconds = 15;
        assertEquals("", call(cb -> a.createGame(settings, cb)));
        assertEquals("ERR103", call(cb -> a.createGame(settings, cb)));
        GameListing mine = GameListing.parse("", call(cb -> a.requestGameList("", cb)), a.getUserId());
        assertTrue(mine.myCreated);
        // A poll marked ISPOLL=1 right after the full list gets noUpdateList instead of entries.
        assertTrue(GameListing.parse("", call(cb -> a.requestGameList(";ISPOLL=1;", cb)), 0).noUpdateList);
        // cancel own game
        assertEquals("", call(cb -> a.requestCancelGame(cb)));
        assertFalse(GameListing.parse("", call(cb -> a.requestGameList("", cb)), 0).myCreated);

        assertEquals("", call(cb -> a.createGame(settings, cb)));
        int id = 0;
        // b finds a's game in the list by its creator's id.
        for (GameListing.GameEntry e : GameListing.parse("", call(cb -> b.requestGameList("", cb)), b.getUserId()).games)
            if (e.userId == a.getUserId()) id = e.id;
        final int gameId = id;
        // A creator cannot join their own game (105).
        assertEquals("ERR105", call(cb -> a.requestJoinLobbyGame(gameId, cb)));
        assertEquals("", call(cb -> b.requestJoinLobbyGame(gameId, cb)));
        // b joins first, so a's poll shows the game as ready before a picks it up.
        ready(b, call(cb -> b.requestGameJoin(false, 1, cb)));
        assertTrue(GameListing.parse("", call(cb -> a.requestGameList(";ISPOLL=1;", cb)), 0).myReady);
        ready(a, call(cb -> a.requestGameJoin(false, 1, cb)));
        assertEquals(b.getGameId(), a.getGameId());
        // The lobby's 15 seconds a move replace the ranked 30.
        assertEquals(15, a.getCurrentGame().secondsToMove);
        // Once the game starts, a's listing no longer shows it as created.
        assertFalse(GameListing.parse("", call(cb -> a.requestGameList("", cb)), 0).myCreated);
    }

    @Test
    public void onlineGameToItsEndWithClockAndRematch() throws Exception {
        final ServerApi a = guest(), b = guest();
        final int gameId = match(a, b);
        GameState ga = load(a), gb = load(b);
        // the player to move runs out of time: the server moves for him
        synchronized (server) {
            // Adding 31 s passes the 30 s move time, and the lock keeps the clock change from
            // racing a request.
            server.skew += 31000;
        }
        // Each poll must bring exactly that one move, applied locally through poll().
        poll(a, ga, "");
        poll(b, gb, "");
        assertEquals(1, ga.turns.path.size());
        // a move out of turn is refused
        final ServerApi idle = ga.players[ga.turns.sideToMove - 1].userId == a.getUserId() ? b : a;
        assertEquals("ERR402", call(cb -> idle.sendGameUpdate("1.3", cb)));

        String end = playToEnd(a, b, ga, gb);
        assertEquals(1, StringUtils.getInt(end, ";FINISHED="));
        assertEquals(ga.players[0].userId, StringUtils.getInt(end, ";FIN_ID1="));
        int[] points = {StringUtils.getInt(end, ";FIN_POI1="), StringUtils.getInt(end, ";FIN_POI2=")};
        int status = ga.turns.getStatus();
        // For the first player, status 3 gives 2 points, status 1 gives 3 and any other end gives
        // 1. The pair must sum to 4, so status 1 leaves 1 point for the second player.
        assertEquals(status == 3 ? 2 : status == 1 ? 3 : 1, points[0]);
        assertEquals(4, points[0] + points[1]);

        // rematch: the first wish waits, the second makes the game, the first hears of it by polling
        assertEquals(0, StringUtils.getInt(call(cb -> a.requestRematch(cb)), ";REMATCH_GAMEID="));
        int rematch = StringUtils.getInt(call(cb -> b.requestRematch(cb)), ";REMATCH_GAMEID=");
        assertTrue(rematch > gameId);
        // a's poll still runs against the finished game's state and carries the rematch id.
        assertEquals(rematch, StringUtils.getInt(poll(a, ga, ""), ";REMATCH_GAMEID="));
        a.setGame(rematch, true);
        // 3 − firstPlayer is the other side, so the rematch is opened by the side that did not
        // start the first game.
        assertEquals(3 - ga.rules.firstPlayer, load(a).turns.sideToMove);
    }

    @Test
    public void chatKeepsOrderAndIndexes() throws Exception {
        final ServerApi a = guest(), b = guest();
        match(a, b);
        // Both messages go out with a's next update. The answer's chat is parsed with a as the
        // singleton, and a's last index becomes 2.
        a.getChatLog().queueChat("[3]");
        a.getChatLog().queueChat("hello, b!");
        final String ra = call(cb -> a.sendGameUpdate("", cb));
        use(a).getChatLog().parseChatResponse(ra);
        assertEquals(2, a.getChatLog().getLastChatIndex());

        b.getChatLog().queueChat("[101]");
        String rb = call(cb -> b.sendGameUpdate("", cb));
        // b receives a's two messages in order, and b's own message is given index 3.
        ArrayList<ChatLog.ChatMessage> got = use(b).getChatLog().parseChatResponse(rb);
        assertEquals(2, got.size());
        assertEquals("hello, b!", got.get(1).text);
        assertEquals(a.getUserId(), got.get(1).userId);
        assertEquals(3, b.getChatLog().getLastChatIndex());

        // a receives only what is newer than its index 2, which is b's message at index 3.
        got = use(a).getChatLog().parseChatResponse(call(cb -> a.sendGameUpdate("", cb)));
        assertEquals(1, got.size());
        assertEquals("[101]", got.get(0).text);
        assertEquals(3, got.get(0).index);
    }

    @Test
    public void leaderboardFilters() throws Exception {
        // A null nick and password keep the guest's own; only the countries differ, so the FR
        // filter sees a alone.
        final ServerApi a = registered(null, null, "", "FR"), b = registered(null, null, "", "DE");
        match(a, b);
        playToEnd(a, b, load(a), load(b));

        final ChallengeFilter filter = new ChallengeFilter();
        filter.country = "FR";
        ChallengeList day = ChallengeList.parse(filter, call(cb -> a.requestStats(filter, "", cb)), a.getUserId());
        // The day's FR table holds a's one game: found is true because a is listed, and closed is
        // false for today.
        assertEquals(1, day.total);
        assertTrue(day.found);
        assertFalse(day.closed);
        assertEquals(LocaleInfo.today(), day.state.dates.value);
        assertEquals(1, day.entries.get(0).games);

        // Each of the three date modes, set to today, holds the same single game.
        for (int mode = 1; mode <= 3; mode++) {
            filter.dates.setMode(mode);
            filter.dates.value = LocaleInfo.today();
            assertEquals(1, ChallengeList.parse(filter, call(cb -> a.requestStats(filter, "", cb)), 0).total);
        }
        filter.country = "";
        filter.mode = 1;
        // With no country and mode 1, the list holds at least these two players, ordered from most
        // games down.
        ChallengeList games = ChallengeList.parse(filter, call(cb -> a.requestStats(filter, "", cb)), b.getUserId());
        assertTrue(games.total >= 2);
        assertTrue(games.entries.get(0).games >= games.entries.get(games.total - 1).games);
        // last year is over, and held no games
        filter.dates.setMode(1);
        filter.dates.value = LocaleInfo.addToDate(LocaleInfo.today(), 0, 0, -1);
        ChallengeList past = ChallengeList.parse(filter, call(cb -> a.requestStats(filter, "", cb)), 0);
        assertTrue(past.closed);
        assertEquals(0, past.total);
    }
}

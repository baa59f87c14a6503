/*
 * Covers the online protocol layer: applying a login response to the ServerApi singleton, saving
 * and loading credentials through headless preferences, splitting the message of the day into
 * lines, keeping a list of game ids, and merging chat responses with locally queued lines.
 */
package app.online.protocol;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;

import app.util.StringUtils;

public class ProtocolTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Preferences prefs(File file) {
        return new HeadlessPreferences(new FileHandle(file));
    }

    @Test
    public void loginResponseIsSavedAndLoadedBack() {
        ServerApi api = ServerApi.getInstance();
        // TIME_GAMEJOIN 2000 becomes a join timeout of 2 seconds, and the escaped line breaks in
        // MOTD are split so the second line is news.
        api.applyLoginResponse(";SESSIONID=41;USERID=7;NICK=ann;PASS=*x9;EMAIL=a@b.c;COUNTRY=ES;AVATAR=3;"
                + "VERIFIED=1;TIME_GAMEJOIN=2000;COUNT_ONLINE=5;MOTD=Hello\\nnews\\nmore");
        Credentials c = api.getUserProfile();
        assertEquals(41, api.getSessionId());
        assertEquals(7, api.getUserId());
        assertEquals("ES", c.country);
        assertEquals("3", c.avatar);
        assertTrue(c.verified);
        assertTrue(c.isPasswordEncrypted());
        assertEquals(2f, api.joinTimeoutSeconds, 0);
        assertEquals(5, api.getServerStatus().onlineCount);
        assertEquals("news", api.getServerStatus().secondLine);

        File file = new File(tmp.getRoot(), "prefs");
        c.save(prefs(file));
        // The stored password does not contain the plain text, yet loading returns the original
        // value.
        assertFalse(prefs(file).getString("online_pass").contains("x9"));
        Credentials loaded = new Credentials();
        loaded.load(prefs(file));
        assertEquals("ann", loaded.username);
        assertEquals("*x9", loaded.password);
        assertFalse(loaded.credentialsMissing());

        Credentials first = new Credentials();
        // A preferences file never written gives an empty password and counts as missing
        // credentials.
        first.load(prefs(new File(tmp.getRoot(), "empty")));
        assertEquals("", first.password);
        assertTrue(first.credentialsMissing());
    }

    @Test
    public void serverStatusSplitsLines() {
        ServerStatus r = new ServerStatus();
        r.parse(3, "a\nb\nc\nd");
        assertEquals("a", r.firstLine);
        assertEquals("b", r.secondLine);
        // Lines after the second are kept together, each ending with a line break, the last one
        // included.
        assertEquals("c\nd\n", r.rest);
        r.parse(0, "");
        assertEquals("", r.firstLine);
    }

    @Test
    public void gameInfoParsesAndAddsOnce() {
        GameInfo list = new GameInfo();
        list.parseIds("3,17,42");
        assertEquals(3, list.ids.size());
        assertTrue(list.containsId(17));
        list.chatMode = 2;
        // Adding an id already present leaves the size unchanged but still resets chatMode to 0.
        list.addId(17, true);
        assertEquals(3, list.ids.size());
        assertEquals(0, list.chatMode);
        list.parseIds("");
        assertTrue(list.ids.isEmpty());
    }

    @Test
    public void chatResponseAddsMessagesAndNumbersOwnLines() {
        ServerApi.getInstance().getCurrentGame().parseIds("9");
        ChatLog log = new ChatLog(7, 1);
        log.queueChat("mine");
        assertEquals("mine", StringUtils.decode(log.buildChatText()));
        // The payload is encoded, so the semicolon inside a message cannot end the CHAT field; the
        // line with only two bar-separated parts is dropped, leaving two messages.
        String chat = StringUtils.encode("4|5|hi; there\n5|9|[101]\nbroken|line");
        ArrayList<ChatLog.ChatMessage> added = log.parseChatResponse(";CHAT=" + chat + ";CHATSLENREC=1;CHATLAST=6;");
        assertEquals(2, added.size());
        assertEquals("hi; there", added.get(0).text);
        assertTrue(added.get(1).isBlocked);
        ArrayList<ChatLog.ChatMessage> all = log.getAllMessages();
        assertEquals(3, all.size());
        // The queued own line follows the received ones, taking the CHATLAST index and the log's
        // user id, and the queue is then empty.
        assertEquals(6, all.get(2).index);
        assertEquals(7, all.get(2).userId);
        assertNull(log.buildChatText());
        assertEquals(6, log.getLastChatIndex());
    }
}

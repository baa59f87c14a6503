/*
 * Runs the real desktop game in an lwjgl3 window on its own thread and drives it from the test
 * thread. It works through touches on the scene2d stage and answers in the Swing name dialog. One
 * game, one preferences file and one local game server are shared by all tests and set up once in
 * startGame. With NAME_ASCENDING, job10 sorts before job1, and job9 runs last because it ends the
 * game; later jobs rely on earlier ones, for example job 8 reads the wins of job 3. Every read or
 * change of game state goes through on or run, which move the work to the render thread. waitFor
 * and settle poll until moves, fades and rebuilds are done.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.engine.widget.MessageDialog;
import app.online.protocol.ServerApi;
import app.ui.Strings;
import app.ui.dialog.ChangelogDialog;
import app.ui.dialog.ConsentDialog;
import app.ui.dialog.ColorPickerDialog;
import app.ui2.PopupDialog;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.lorvera.fourinarow.FourInARowGame;
import com.lorvera.fourinarow.desktop.DesktopPlatform;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import gameserver.GameServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the desktop game, one test each, driven as a user would: touches on the stage of
 * the running game (desktop window under Xvfb), answers in the desktop name dialog.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DesktopJobsTest {
    /**
     * A fresh path, so the first start finds no saved settings, and the restart in job 9 reads
     * what the first run wrote.
     */
    static File prefs;
    static FourInARowGame game;
    /**
     * The thread that owns the libGDX application; on compares against it to decide whether a task
     * may run directly.
     */
    static Thread loop;

    static void start() {
        final Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(480, 800);
        config.disableAudio(true);
        config.setPreferencesConfig(prefs.getPath(), Files.FileType.Absolute);
        game = new FourInARowGame(new DesktopPlatform());
        // The Lwjgl3Application constructor runs the render loop until exit, so it gets its own
        // thread and the test thread stays free.
        loop = new Thread(() -> new Lwjgl3Application(game, config));
        loop.start();
        // Waits until the game has set its first screen, since every helper reads it.
        waitFor(() -> game.getScreen() != null);
        settle();
    }

    @BeforeClass
    public static void startGame() throws Exception {
        prefs = File.createTempFile("prefs", "");
        // createTempFile only reserves a unique name; the file is deleted so that only the path
        // remains for the preferences.
        prefs.delete();
        // the stand-in game server for the online jobs
        int port;
        // Port 0 gets a free port from the OS, and the socket is closed again so the server can
        // bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        GameServer.main(new String[] {"" + port});
        // Set before start, so the setting is already in place when the game's online code starts.
        System.setProperty("fourinarow.server", "http://127.0.0.1:" + port);
        start();
    }

    @AfterClass
    public static void stopGame() throws Exception {
        // If job 9 already ended the game, nothing is posted, because a post to a stopped app
        // would sit out on's 20-second timeout.
        if (loop.isAlive()) run(() -> Gdx.app.exit());
        loop.join(10000);
    }

    @Before
    public void toMenu() {
        // Each test starts from the menu, whatever screen the previous one left.
        run(() -> game.showScreen(MainGame.SCREEN_MENU, 0));
    }

    // ---- the jobs

    @Test
    public void job1MenuWithDemo() {
        assertTrue(screen() instanceof MenuScreen);
        assertEquals(s("menu_but1"), text("but1"));
        // The menu's demo game plays by itself, and two moves show that it is running.
        waitFor(() -> on(() -> ((MenuScreen) screen()).demoGame.turns.path.size() >= 2));
    }

    @Test
    public void job2OnePlayerSetupAndQuickPlay() throws Exception {
        Settings set = game.session.getSettings();
        click(find("but2"));
        typeName("name0", "Ana");
        assertEquals("Ana", set.player0Name);
        typeName("name0", "");
        assertEquals("", set.player0Name);
        // An empty name falls back to the placeholder label, which has two leading spaces.
        assertEquals("  " + s("setplayers_player"), text("name0"));
        click(find("avatar0"));
        // Avatar choices are image buttons, found by the atlas region they show.
        click(find(on(() -> game.session.getAssets().getAvatarRegion("A03"))));
        assertEquals("A03", set.player0Avatar);
        click(find("ialevel"));
        click(find(on(() -> AiPlayer.aiLabel(3, game.session))));
        click(find("numwins"));
        click(find(s("setplayers_numwins1")));
        click(find("whostarts"));
        click(find(s("setplayers_whostarts4")));
        assertEquals(3, set.aiLevel);
        assertEquals(1, set.numWins);
        click(find("play"));
        // the first game opens the help
        assertTrue(top() instanceof HelpDialog);
        click(find(s("but_label_close")));
        GameState g = gs().gameState;
        assertEquals(3, g.players[1].level);
        assertEquals(1, g.rules.winTarget);
        assertEquals(1, g.turns.sideToMove);
        // drop waits for one move; the second move counted below is the AI's reply.
        drop(3);
        waitFor(() -> on(() -> gs().gameState.turns.path.size() == 2));
        click(find(on(() -> game.session.getAssets().getUiControlRegion("butback"))));
        assertTrue(screen() instanceof OnePlayerSetupScreen);
        toMenu();
        click(find("but1"));
        // Leaving through the back button and then using Quick play brings back the same two
        // moves.
        assertEquals(2, gs().gameState.turns.path.size());
    }

    @Test
    public void job3GameAgainstTheAi() {
        // The win sound is replaced before play, so that every play of it is counted.
        AtomicInteger winSounds = countWinSounds();
        // a saved game one move from a win, as Quick play finds it: side 1 to play column 3
        save(new int[] {0, 0, 1, 1, 2, 2}, 2, 0);
        click(find("but1"));
        drop(3);
        waitFor(() -> find(s("but_label_next")) != null);
        assertEquals(1, gs().gameState.players[0].wins);
        assertNotNull(find(on(() -> game.session.getAssets().boardAtlas.findRegion("win1"))));
        waitFor(() -> winSounds.get() == 1);
        click(find(on(() -> game.session.getAssets().getUiControlRegion("butundo"))));
        assertEquals(0, gs().gameState.players[0].wins);
        // Undo after a win takes back the winning move and the win it counted.
        assertEquals(6, gs().gameState.turns.path.size());
        // a move, the AI's reply, and both taken back
        drop(6);
        // Eight moves means the player's move plus the AI's reply, and one undo takes both back.
        waitFor(() -> on(() -> gs().gameState.turns.path.size() == 8));
        click(find(on(() -> game.session.getAssets().getUiControlRegion("butundo"))));
        assertEquals(6, gs().gameState.turns.path.size());
        drop(3);
        waitFor(() -> find(s("but_label_changelevel")) != null);
        click(find(s("but_label_changelevel")));
        click(find(on(() -> AiPlayer.aiLabel(2, game.session))));
        assertEquals(2, game.session.getSettings().aiLevel);
        assertEquals(2, gs().gameState.players[1].level);
        waitFor(() -> find(s("but_label_next")) != null);
        click(find(s("but_label_next")));
        // Changing the level keeps the series score, and Next starts a game with at most the AI's
        // first move.
        assertEquals(1, gs().gameState.players[0].wins);
        assertTrue(gs().gameState.turns.path.size() <= 1);
        // one win short of the series
        save(new int[] {0, 0, 1, 1, 2, 2}, 2, 1);
        toMenu();
        click(find("but1"));
        drop(3);
        waitFor(() -> find(s("but_label_tryagain")) != null);
        // The label text includes the libGDX color markup around the win string.
        assertNotNull(find("[#40FF40]" + s("but_label_gamewin") + "[]"));
        click(find(s("but_label_tryagain")));
        // Try again resets the series score and starts an empty game.
        waitFor(() -> on(() -> gs().gameState.players[0].wins == 0 && gs().gameState.turns.getStatus() == 0));
    }

    @Test
    public void job4TwoPlayers() {
        click(find("but3"));
        assertTrue(screen() instanceof TwoPlayerSetupScreen);
        click(find("numwins"));
        click(find(s("setplayers_numwins3")));
        click(find("play"));
        GameState g = gs().gameState;
        assertEquals(2, g.mode);
        int first = g.turns.sideToMove;
        // Columns 0 and 1 in turn, from whichever side starts, give that side four in column 0 on
        // the seventh move.
        for (int col : new int[] {0, 1, 0, 1, 0, 1, 0}) drop(col);
        assertEquals(first, g.turns.getStatus());
        assertEquals(1, g.players[first - 1].wins);
        waitFor(() -> find(s("but_label_next")) != null);
        // A game between two people has no AI, so there is no level to change.
        assertNull(find(s("but_label_changelevel")));
    }

    @Test
    public void job5Puzzles() {
        click(find("but5"));
        click(find(on(() -> LevelInfo.getWorldName(game.session, 2))));
        assertEquals(MainGame.SCREEN_PUZZLE, screen().screenId);
        click(find(on(() -> LevelInfo.getLevelName(game.session, 1))));
        assertEquals(3, gs().gameState.mode);
        while (on(() -> gs().gameState.turns.getStatus()) == 0) {
            // Plays level 10's move for side 1, with a fixed seed, until the puzzle ends; each
            // wait covers the reply or the end.
            drop(on(() -> AiPlayer.chooseMove(new Random(1), new Board(gs().gameState.turns.grid), 1, 10)));
            waitFor(() -> on(() -> gs().gameState.canMoveNow() || gs().gameState.turns.getStatus() != 0));
        }
        assertTrue(LevelProgress.solvedLevels(game.session, 2)[1]);
        waitFor(() -> find(s("puzzles_next")) != null);
        click(find(s("puzzles_next")));
        assertEquals(2, game.session.getLevelProgress().getLevel());
        // the leftmost open column each time: no solution
        while (on(() -> gs().gameState.turns.getStatus()) == 0) {
            // Fills column 0, then column 1, then column 2, a line of play that must not solve
            // this level.
            drop(on(() -> gs().gameState.turns.grid.columnHeight(0) < 6 ? 0 : gs().gameState.turns.grid.columnHeight(1) < 6 ? 1 : 2));
            waitFor(() -> on(() -> gs().gameState.canMoveNow() || gs().gameState.turns.getStatus() != 0));
        }
        waitFor(() -> find(s("puzzles_tryagain")) != null);
        assertFalse(LevelProgress.solvedLevels(game.session, 2)[2]);
        click(find(on(() -> game.session.getAssets().getUiControlRegion("butback"))));
        click(find(on(() -> game.session.getAssets().getUiControlRegion("butback"))));
        assertEquals(MainGame.SCREEN_PUZZLE_WORLDS, screen().screenId);
        // The world list counts the one solved level.
        assertNotNull(find("[#D9FFAA]( 1 / 100 )[]"));
    }

    @Test
    public void job6Settings() {
        Settings set = game.session.getSettings();
        openSettings();
        boolean sounds = set.sounds;
        click(find("WINDOW_SETTING1"));
        assertEquals(!sounds, game.session.getPreferences().getBoolean("config_sounds"));
        // The slider runs from 0 to 100, so 40 is stored as a volume of 0.4.
        run(() -> all(top(), Slider.class).first().setValue(40));
        assertEquals(0.4f, game.session.getPreferences().getFloat("config_sounds_volume"), 0.001f);
        for (String lang : new String[] {"es", "pt", "en"}) {
            String before = s("menu_but1");
            // A language change may leave the settings dialog closed, so it is reopened when it is
            // not on top.
            if (!(top() instanceof SettingsDialog)) openSettings();
            click(find("WINDOW_SETTING3"));
            click(find(on(() -> game.session.getAssets().getLangRegion(lang))));
            assertEquals(lang, set.getLangCode());
            // the menu is built again in the new language
            assertNotEquals(before, text("but1"));
        }
        openSettings();
        click(find("WINDOW_SETTING4"));
        click(find(on(() -> game.session.getAssets().getUiControlRegion("orientation2"))));
        assertEquals(2, set.orientation);
        click(find("WINDOW_SETTING5"));
        click(find(on(() -> game.session.getAssets().getUiControlRegion("fontsize5"))));
        assertEquals(5, set.fontSize);
        int full = set.fullscreen;
        click(find("WINDOW_SETTING6"));
        // Fullscreen flips between 0 and 1, hence 1 - full.
        assertEquals(1 - full, game.session.getPreferences().getInteger("config_fullscreen"));
    }

    @Test
    public void job7ThemeBoardSetAvatar() throws Exception {
        click(find(on(() -> game.session.getAssets().getUiControlRegion("buttheme"))));
        click(find(on(() -> game.session.getAssets().backsAtlas.findRegion("12"))));
        assertEquals(12, game.session.getSettings().theme);
        assertNotNull(find("IMA_background"));
        click(find(on(() -> game.session.getAssets().getUiControlRegion("buttheme"))));
        // Region 99 opens the color picker, whose first slider is used below.
        click(find(on(() -> game.session.getAssets().backsAtlas.findRegion("99"))));
        int before = game.session.getPreferences().getInteger("config_colorbackCustom");
        Group picker = top();
        Slider slider = on(() -> all(picker, Slider.class).first());
        // The strip and the texture count are taken before the change, to check what the change
        // and the close release.
        Texture strip = on(() -> strip(slider));
        int managed = on(() -> Texture.getNumManagedTextures());
        run(() -> slider.setValue(0.3f));
        assertNotEquals(before, game.session.getPreferences().getInteger("config_colorbackCustom"));
        // the strip a change replaces is released, and closing releases the picture, its pixels and the strips
        assertEquals(0, strip.getTextureObjectHandle());
        click(find(on(() -> Strings.localize(game.session, Strings.close))));
        assertEquals(99, game.session.getSettings().theme);
        // Exactly one managed texture fewer than when the picker was open.
        assertEquals(managed - 1, (int) on(() -> Texture.getNumManagedTextures()));
        // pixmap is private, so it is read by reflection.
        Field pixmap = ColorPickerDialog.class.getDeclaredField("pixmap");
        pixmap.setAccessible(true);
        assertTrue(((Pixmap) pixmap.get(picker)).isDisposed());
        assertEquals(0, strip(slider).getTextureObjectHandle());

        click(find("but1"));
        click(find(on(() -> game.session.getAssets().getUiControlRegion("butboardset"))));
        // Item 5 of the list is board set 3 inverted, as the asserts below expect.
        run(() -> clickNow(all(top(), BoardSetDialog.BoardSetItem.class).get(5)));
        assertEquals(3, game.session.getSettings().boardSet);
        assertTrue(game.session.getSettings().boardSetInverted);

        toMenu();
        click(find("but3"));
        click(find("avatar2"));
        click(find(on(() -> game.session.getAssets().getAvatarRegion("A07"))));
        assertEquals("A07", game.session.getSettings().player2Avatar);
    }

    @Test
    public void job7bBoardSetDialogFreesItsTextures() {
        click(find("but1"));
        int textures = on(() -> Texture.getNumManagedTextures());
        click(find(on(() -> game.session.getAssets().getUiControlRegion("butboardset"))));
        click(find(s("but_label_close")));
        // Opening and closing the dialog must leave the managed texture count where it was.
        assertEquals(textures, (int) on(() -> Texture.getNumManagedTextures()));
    }

    @Test
    public void job8StatsHelpChangelogPrivacy() {
        // job 3 won games against level 1
        click(find(on(() -> game.session.getAssets().uiControlsAtlas.findRegion("buttrophy"))));
        assertTrue(top() instanceof StatsDialog);
        String medals = "";
        // Joins the text of the labels in the level 1 row; anything beyond the AI's name means
        // that medals are shown.
        for (Actor cell : find(on(() -> AiPlayer.aiName(1))).getParent().getChildren()) medals += ((Label) cell).getText();
        assertNotEquals(AiPlayer.aiName(1), medals);
        click(find(s("but_label_close")));
        click(find(on(() -> game.session.getAssets().uiControlsAtlas.findRegion("buthelp2"))));
        assertTrue(top() instanceof HelpDialog);
        click(find(s("but_label_close")));
        openSettings();
        click(find(s("set_about")));
        assertTrue(top() instanceof ChangelogDialog);
        click(find(s("but_label_close")));
        click(find(s("set_privacy")));
        assertTrue(top() instanceof ConsentDialog);
        click(find(on(() -> Strings.localize(game.session, Strings.adConsentYes))));
        // Yes stores 1 under config_adConsent.
        assertEquals(1, game.session.getPreferences().getInteger("config_adConsent"));
    }

    @Test
    public void job9PremiumQuitAndNextStart() throws Exception {
        openSettings();
        click(find(s("set_premium")));
        assertTrue(top() instanceof PremiumDialog);
        click(find(s("buy_premium_button")));
        // Buying from the dialog does not make the session premium on desktop.
        assertFalse(game.session.isPremium());
        // a premium user is only told so
        run(() -> game.host.enablePremium());
        click(find(s("set_premium")));
        assertNotNull(find(s("buy_premium_owned")));
        assertNull(find(s("buy_premium_button")));
        // the store's answer to a purchase: a message, then the menu
        toMenu();
        click(find("but1"));
        // Event 4, as sent after a purchase, called from the test thread the way a platform
        // callback would arrive.
        game.onAction(4, null);
        waitFor(() -> top() instanceof MessageDialog);
        click(find(s("but_label_close")));
        assertTrue(screen() instanceof MenuScreen);
        click(find(on(() -> game.session.getAssets().uiControlsAtlas.findRegion("butquit"))));
        click(find(s("quit_game_no")));
        // Answering no keeps the game running.
        assertTrue(loop.isAlive());

        // a game in progress when the window closes is back at the next start
        click(find("but1"));
        drop(5);
        // Waits for the AI's reply, so the recorded path no longer changes.
        waitFor(() -> on(() -> gs().gameState.canMoveNow()));
        String moves = on(() -> gs().gameState.turns.path.toString());
        run(() -> Gdx.app.exit());
        loop.join(10000);
        start();
        // The new game on the same preferences file must show the same moves.
        assertEquals(moves, gs().gameState.turns.path.toString());

        toMenu();
        click(find(on(() -> game.session.getAssets().uiControlsAtlas.findRegion("butquit"))));
        Actor yes = find(s("quit_game_yes"));
        // clickNow on the render thread, because click would settle afterwards and the app is gone
        // once yes is pressed.
        run(() -> clickNow(yes));
        loop.join(10000);
        assertFalse(loop.isAlive());
    }

    @Test
    public void job10OnlineRegisterDialog() throws Exception {
        // clickNow, because click's settle would keep waiting on the menu's repeating root action.
        run(() -> clickNow(find("but4")));
        // logged in as a guest; the menu's 30 s re-login, which rebuilds it, is stopped
        waitFor(() -> on(() -> ServerApi.getInstance().isReady() && screen().getStage().getRoot().hasActions()));
        run(() -> screen().getStage().getRoot().clearActions());
        click(find("user"));
        click(find("but_user_opt0"));
        typeName("email", "ann@example.org");
        // a password shorter than 4 keeps "Save changes" blocked
        typeName("password", "abc");
        assertEquals(Touchable.disabled, find(on(() -> Strings.localize(game.session, Strings.saveChanges))).getTouchable());
        // the country list draws its rows from the flag atlas and one shared pixel, not a texture a row
        click(find("country"));
        HashSet<Texture> textures = new HashSet<>();
        for (Image i : all(top(), Image.class))
            if (i.getDrawable() instanceof TextureRegionDrawable) textures.add(((TextureRegionDrawable) i.getDrawable()).getRegion().getTexture());
        // Fewer than 5 distinct textures across all the rows of the list.
        assertTrue(textures.size() < 5);
    }

    // ---- helpers

    static <T> T on(Callable<T> task) {
        // On the render thread the task runs directly, since posting it and then waiting for it
        // would deadlock.
        if (Thread.currentThread() == loop) {
            try {
                return task.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        FutureTask<T> future = new FutureTask<>(task);
        // The task runs at the next frame; get waits up to 20 seconds and turns a failure or a
        // timeout into a RuntimeException.
        Gdx.app.postRunnable(future);
        try {
            return future.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void run(Runnable task) {
        on(() -> {
            task.run();
            return null;
        });
    }

    /**
     * Polls every 50 milliseconds for up to 20 seconds on the calling thread, so each condition
     * wraps its state reads in on.
     */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                // A failed assert is an Error, not an Exception, so it escapes the catch below and
                // fails the test.
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String s(String key) {
        return on(() -> game.session.getString(key));
    }

    static BaseScreen screen() {
        return on(() -> (BaseScreen) game.getScreen());
    }

    static GameScreen gs() {
        return (GameScreen) screen();
    }

    /** The open dialog on top, else the stage root. */
    static Group top() {
        return on(() -> {
            Group root = screen().getStage().getRoot();
            // The last child of the root is drawn on top.
            Actor last = root.getChildren().peek();
            return last instanceof PopupDialog ? (Group) last : root;
        });
    }

    static <T> Array<T> all(Group group, Class<T> type) {
        Array<T> out = new Array<>();
        for (Actor a : group.getChildren()) {
            if (type.isInstance(a)) out.add(type.cast(a));
            // Depth-first: a group is added before its children, which are searched next.
            if (a instanceof Group) out.addAll(all((Group) a, type));
        }
        return out;
    }

    /** A visible actor of the top dialog or screen by name, text or image; null when there is none. */
    static Actor find(Object what) {
        return on(() -> {
            for (Actor a : all(top(), Actor.class)) {
                // Actors that are hidden, or under a hidden ancestor, are skipped so that closed
                // pages don't match.
                if (!a.ascendantsVisible()) continue;
                // Image buttons are matched by their up image and images by their drawable;
                // regions are compared by identity.
                Drawable d = a instanceof ImageButton ? ((ImageButton) a).getStyle().imageUp
                        : a instanceof Image ? ((Image) a).getDrawable() : null;
                // The first actor in tree order whose name, trimmed button or label text, or
                // region matches wins.
                if (what.equals(a.getName())
                        || a instanceof TextButton && what.equals(((TextButton) a).getText().toString().trim())
                        || a instanceof Label && what.equals(((Label) a).getText().toString().trim())
                        || d instanceof TextureRegionDrawable && ((TextureRegionDrawable) d).getRegion() == what) return a;
            }
            return null;
        });
    }

    /** Touches the middle of the actor, once it is in view and still, and lets the result settle. */
    static void click(Actor actor) {
        assertNotNull(actor);
        waitFor(() -> on(() -> {
            // An action on the actor or any ancestor, such as a fade or a slide, means it is still
            // moving.
            for (Actor a = actor; a.getParent() != null; a = a.getParent()) if (a.hasActions()) return false;
            return true;
        }));
        run(() -> {
            // Every enclosing scroll pane is scrolled so that the actor is in view.
            for (Group p = actor.getParent(); p != null; p = p.getParent())
                if (p instanceof ScrollPane) {
                    Vector2 v = actor.localToAscendantCoordinates(((ScrollPane) p).getActor(), new Vector2());
                    ((ScrollPane) p).scrollTo(v.x, v.y, actor.getWidth(), actor.getHeight());
                    ((ScrollPane) p).updateVisualScroll();
                }
        });
        // a scroll pane moves its content when it draws
        on(() -> true);
        on(() -> true);
        run(() -> clickNow(actor));
        settle();
    }

    static void clickNow(Actor actor) {
        // The middle of the actor in stage coordinates.
        touch(actor.getStage(), actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
    }

    static void touch(Stage stage, Vector2 at) {
        // The vector is converted in place to the y-down screen position that touchDown expects.
        stage.stageToScreenCoordinates(at);
        // Pointer 0 and button 0, a plain left touch.
        stage.touchDown((int) at.x, (int) at.y, 0, 0);
        stage.touchUp((int) at.x, (int) at.y, 0, 0);
    }

    /** Waits until dialogs have faded in or out and delayed rebuilds are done. */
    static void settle() {
        try {
            // A short sleep lets a fade that has just started add its actions before the check.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        waitFor(() -> on(() -> {
            Group root = screen().getStage().getRoot();
            // A dialog that is still fading, or any action on the root, means the screen has not
            // settled.
            for (Actor a : root.getChildren()) if (a instanceof PopupDialog && a.hasActions()) return false;
            return !root.hasActions();
        }));
    }

    /** Touches a column of the game's board and waits for the disc. */
    static void drop(int col) {
        // The move count is taken before the touch, so the wait below notices this move.
        int moves = on(() -> gs().gameState.turns.path.size());
        run(() -> {
            BoardView b = gs().boardView;
            // A copy of the column's first position, because localToStageCoordinates changes its
            // argument.
            touch(b.rootGroup.getStage(), b.rootGroup.localToStageCoordinates(new Vector2(b.positions[col][0])));
        });
        waitFor(() -> on(() -> gs().gameState.turns.path.size() > moves));
    }

    /** Taps a name, answers in the desktop's name dialog and waits for the new name to show. */
    static void typeName(String button, String name) throws Exception {
        // Read before the dialog opens; the wait ends when the label text differs.
        String before = text(button);
        click(find(button));
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // The Swing dialog opens on another thread, so the open windows are polled until
                // it shows.
                if (w instanceof JDialog && w.isShowing()) {
                    SwingUtilities.invokeAndWait(() -> {
                        // The option pane is taken as the first component of the dialog's content
                        // pane.
                        JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                        pane.setInputValue(name);
                        // Setting the value closes the dialog as OK would, and showInputDialog
                        // then returns the input value.
                        pane.setValue(JOptionPane.OK_OPTION);
                    });
                    return true;
                }
            }
            return false;
        });
        waitFor(() -> !before.equals(text(button)));
    }

    static Texture strip(Slider slider) {
        return ((TextureRegionDrawable) slider.getStyle().background).getRegion().getTexture();
    }

    static String text(String button) {
        return on(() -> ((TextButton) find(button)).getText().toString());
    }

    static void openSettings() {
        click(find(on(() -> game.session.getAssets().uiControlsAtlas.findRegion("butsettings2"))));
    }

    /** Saves a game against AI level 1 after the given moves, as pausing the game does. */
    static void save(int[] moves, int numWins, int wins) {
        run(() -> {
            GameState g = new GameState();
            // Who-starts choice 4, which gave side 1 the first move in job 2.
            game.session.getSettings().setWhoStarts(4);
            g.startVsAi(game.session);
            for (int col : moves) g.makeMove(null, col);
            g.rules.winTarget = numWins;
            g.players[0].wins = wins;
            g.players[1].level = 1;
            // lastcode points Quick play at the game_mode1pl entry, and flush writes it before the
            // game reads it.
            game.session.getPreferences().putString("lastcode", "game_mode1pl").putString("game_mode1pl", g.serialize()).flush();
        });
    }

    /** Counts the plays of the sound of a won game. */
    static AtomicInteger countWinSounds() {
        AtomicInteger count = new AtomicInteger();
        // A dynamic proxy of the Sound interface counts the calls to play.
        game.session.getAssets().ok1Sound = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(),
                new Class<?>[] {Sound.class}, (proxy, method, args) -> {
                    if (method.getName().equals("play")) count.incrementAndGet();
                    // play returns a long sound id, so 0 is returned for it; every other method
                    // returns null, which suits void methods.
                    return method.getReturnType() == long.class ? 0L : null;
                });
        return count;
    }
}

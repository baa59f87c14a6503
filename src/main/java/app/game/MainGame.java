/*
 * Runs the app on top of GameHolder. It owns the GameContext session and the platform bridge host,
 * restores the last screen on create, and swaps screens through showScreen, which also saves the
 * screen ids to preferences. Actions come in from the platform through onAction and go out through
 * sendEvent and sendEventText. Dialogs and messages are posted to the render thread with
 * Gdx.app.postRunnable.
 */
package app.game;

import core.game.bridge.GameHolder;
import app.PlatformInput;
import app.ui.AppContext;
import app.engine.core.PreferenceStore;
import app.engine.widget.MessageDialog;
import com.badlogic.gdx.Gdx;

/**
 * @brief Classe principale du jeu : gère les écrans et les actions de la plateforme
 */

public class MainGame extends GameHolder {

    public GameContext session;
    public PlatformInput host;
    /**
     * Screen id last passed to showScreen.
     */
    private int currentScreen;

    /**
     * Screen ids saved as "last_screen"; an id with no match opens the menu.
     */
    public static int SCREEN_MENU = 1;

    public static int SCREEN_GAME = 10;

    public static int SCREEN_ONE_PLAYER = 19;
    public static int SCREEN_TWO_PLAYERS = 20;
    public static int SCREEN_PUZZLE_WORLDS = 30;
    public static int SCREEN_PUZZLE = 31;
    public static int SCREEN_ONLINE = 40;

    public MainGame(String packageName, PlatformInput host) {
        this.session = new GameContext(packageName);
        this.host = host;
    }

    /**
     * Actions 4, 6 and 8 show the premium dialog, the no-restore message, or param as a message.
     * Other actions are ignored, and 0 is always returned.
     */
    @Override
    public synchronized int onAction(int action, String param) {
        if (action == 4) {
            showPremiumDialog();
        } else if (action == 6) {
            showMessage(session.getString("buy_premium_restore_no"));
        } else if (action == 8) {
            showMessage(param);
        }
        return 0;

    }

    public synchronized void showScreen(int screenId, int previous) {

        // Ids are flushed before the screen is built, so the next create reopens this screen.
        session.getPreferences().putInteger("last_screen", screenId);
        session.getPreferences().putInteger("previous_screen", previous);
        session.getPreferences().flush();
        BaseScreen screen;

        if (screenId == SCREEN_MENU) {
            screen = new MenuScreen(this);
        } else if (screenId == SCREEN_GAME) {
            screen = new GameScreen(this, previous);
        } else if (screenId == SCREEN_ONE_PLAYER) {
            screen = new OnePlayerSetupScreen(this);
        } else if (screenId == SCREEN_TWO_PLAYERS) {
            screen = new TwoPlayerSetupScreen(this);
        } else if (screenId == SCREEN_PUZZLE_WORLDS) {
            // Both puzzle ids open LevelSelectScreen, with argument 1 or 2.
            screen = new LevelSelectScreen(this, 1);
        } else if (screenId == SCREEN_PUZZLE) {
            screen = new LevelSelectScreen(this, 2);
        } else if (screenId == SCREEN_ONLINE) {
            screen = new OnlineMenuScreen(this);
        } else {
            screen = new MenuScreen(this);
        }
        setScreen(screen);

        currentScreen = screenId;
    }

    @Override
    public void create() {
        // The session is initialized from host before its preferences are read.
        session.init(host);
        PreferenceStore.init(session.getPreferences());
        // Catches the Android back key so the app handles it instead of the system.
        Gdx.input.setCatchBackKey(true);
        showScreen(session.getPreferences().getInteger("last_screen", SCREEN_MENU), session.getPreferences().getInteger("previous_screen", SCREEN_MENU));
    }

    public int sendEvent(int action) {
        return sendEventText(action, null);
    }

    public int sendEventText(int action, String param) {
        // Returns 0 when there is no host.
        if (host == null) {
            return 0;
        }
        return host.handleAction(action, param);
    }

    public void quitGame() {
        // Exits only when the host answers 0 to action 9, or when there is no host.
        if (sendEvent(9) == 0) {
            Gdx.app.exit();
        }
    }

    public AppContext getSession() {
        return session;
    }

    public void showPremiumDialog() {

        // The screen is captured now; closing the dialog sends that screen back to the menu. Any
        // exception from posting is ignored.
        final BaseScreen screen = (BaseScreen) getScreen();
        if (screen == null) {
            return;
        }
        try {
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    new MessageDialog(session.getSkin(), session.getString("buy_premium_title"), session.getString("buy_premium_bought"), session
                            .getString("but_label_close"), new MessageDialog.Listener() {
                        @Override
                        public void onClose() {
                            screen.exitToMenu();
                        }
                    }).show(screen.getStage());
                }
            });
        } catch (Exception e) {
            // Rien à faire
        }


    }

    public void showMessage(final String message) {

        // The message goes to the screen shown at call time, on the render thread; any exception
        // from posting is ignored.
        final BaseScreen bg = (BaseScreen) getScreen();
        if (bg == null) {
            return;
        }
        try {
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    bg.onResult(message);
                }
            });
        } catch (Exception e) {
            // Rien à faire
        }
    }

}

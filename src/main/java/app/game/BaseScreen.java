/*
 * Abstract base for game screens that owns a SpriteBatch and a scene2d Stage drawn with it, and
 * gathers the dialogs and menus any screen can open. Subclasses supply build(), which fills the
 * stage; dialogs and pickers call build() again after they change settings, theme or board set so
 * the interface shows the new state. Escape, Back and onBack lead to confirmQuit, which either
 * asks to quit the game or switches to the screen given by exitAction. Result messages arrive
 * through onResult and become toasts created on the render thread. Methods that cast this to
 * GameScreen act only when screenId is SCREEN_GAME.
 */
package app.game;

import app.ui.PrivacyInfo;
import app.ui.ResultListener;
import app.ui.dialog.ChangelogDialog;
import app.ui.dialog.ColorPickerDialog;
import app.ui.dialog.RegionPickerDialog;
import app.ui2.ActionCallback;
import app.ui2.ConfirmDialog;
import app.ui2.LayoutHelper;
import app.ui2.Toast;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import app.util.StringUtils;

public abstract class BaseScreen implements Screen, ResultListener
  {
  public final MainGame game;
  public final int screenId;
  /**
   * Zero makes confirmQuit ask to quit the whole game; any other value is passed to showScreen as
   * the target screen id.
   */
  public final int exitAction;

  /**
   * Shared by every Stage made in createStage, so replacing the stage does not allocate a new
   * batch; disposed together with the stage in dispose.
   */
  private SpriteBatch batch;

  protected Stage stage;

  /**
   * Built on the first onResult and reused for every later message.
   */
  protected Toast.Factory messageBuilder = null;
  protected Toast currentMessage = null;

  public BaseScreen(MainGame game, int id, int exitAction)
    {
    this.game = game;
    screenId = id;
    this.exitAction = exitAction;

    // The batch must exist before createStage, which hands it to the new Stage.
    batch = new SpriteBatch();
    createStage();
    }

  /**
   * Called when a result-producing dialog finishes; rebuilding restores the screen's own layout.
   */
  @Override
  public void onDone()
    {
    // restore interface
    build();
    }

  @Override
  public void onResult(final String message)
    {
    GameContext app = getApp();
    if (messageBuilder == null)
      messageBuilder = new Toast.Factory.Builder().font(app.getAssets().uiStyle.font)
        .backgroundColor(new Color(0.1f, 0.1f, 0.1f, 1.00f))
        .fadingDuration(1.2f)
        .fontColor(new Color(0xFFDB3BFF))
        .padding((int) (app.unitMedium * 0.85f))
        .opacity(0.95f)
        .maxWidth(80)
        .build();

    // Toast creation is posted to the render thread, so it happens there even when onResult is
    // called from elsewhere; currentMessage then holds the latest toast.
    Gdx.app.postRunnable(new Runnable()
    {
    @Override
    public void run()
      {
      currentMessage = messageBuilder.create(message, Toast.Length.LONG);
      }
    });
    }

  /**
   * The dialog previews a fresh two-player game, replaced by a copy of the running game when
   * called from the game screen with a set state. On selection the choice is stored in settings,
   * the board-set textures are reloaded and only then the screen is rebuilt, so build() sees the
   * new textures.
   */
  public void showBoardSetPicker()
    {
    // this may be called from in-game...
    final GameState state = new GameState();
    state.startTwoPlayers(getApp());

    if (screenId == MainGame.SCREEN_GAME)
      {
      // The cast relies on the screen whose id is SCREEN_GAME being a GameScreen.
      GameState gameState = ((GameScreen) this).gameState;
      if ((gameState != null) && !gameState.isUnset()) // IF: valid state
        state.copyFrom(gameState);
      }
    // settings board dlg
    BoardSetDialog dlg = new BoardSetDialog(getApp(), state, new BoardSetDialog.BoardSetListener() {
      public void onSelected(int set, boolean orient)
        {
        // switch board set
        getApp().playSound(5);
        getApp().getSettings().setBoardSet(set, orient);
        getApp().getAssets().loadBoardSet();
        build();
        }});
    dlg.show(getStage());
    }

  public void onBack() {confirmQuit();}

  @Override
  public void dispose()
    {
    if (stage != null) stage.dispose();
    if (batch != null) batch.dispose();
    }

  /**
   * Displays the Options menu.
   */
  public void showOptions(final Stage stage)
    {
    OptionsMenu optionsMenu = new OptionsMenu(this);
    optionsMenu.show(stage);
    }

  public GameContext getApp() {return game.session;}

  public Stage getStage() {return stage;}

  public boolean hasNoKeyboardFocus()
    {
    Stage st = getStage();
    // True only when a stage exists and no actor holds keyboard focus; with no stage the result is
    // false.
    return (st != null) && (st.getKeyboardFocus() == null);
    }


  public abstract void build();

  /**
   * Clears the old stage's actors, then replaces it with a new stage on a screen-sized viewport
   * that reuses the shared batch.
   */
  public void createStage()
    {
    if (stage != null) stage.clear();
    stage = new Stage(new ScreenViewport(), batch);
    }

  public void exitToMenu()
    {
    pause();
    game.showScreen(MainGame.SCREEN_MENU, 0);
    }

  public void confirmQuit()
    {
    // Subclasses can override pause to halt play before the dialog opens or the screen changes.
    pause();

    // With exitAction 0 the game quits only when the Yes callback of the dialog runs; otherwise
    // the switch to exitAction happens at once, with SCREEN_MENU as second argument.
    if (exitAction == 0) // exit game
      {
      final GameContext app = getApp();
      new ConfirmDialog(
           app.getSkin()  // skin
         , app.getString("quit_game_tit")  // title
         , app.getString("quit_game_msg")  // message
         , app.getString("quit_game_yes")  // Yes button
         , app.getString("quit_game_no")   // No button
         , new ConfirmDialog.ConfirmCallback() {
           public void confirm()
             {
             game.quitGame();
             }
           }).show(getStage());
     }
    else // exit to main menu
      game.showScreen(exitAction, MainGame.SCREEN_MENU);
    }

  public void share() {game.sendEvent(3);}

  public void showInterstitial()
    {
    getApp().trackEvent(1);
    }

  @Override
  public void resize(int width, int height)
    {
    }

  public void showHelp() {new HelpDialog(getApp()).show(getStage());}

  public void showLog(boolean showTitle) {ChangelogDialog.show(showTitle, getApp(), getStage());}

  public void showPremium() {new PremiumDialog(game).show(getStage());}

  public void showPrivacy() {PrivacyInfo.show(getApp(), getStage());}

  @Override
  public void show()
    {
    }

  @Override
  public void hide()
    {
    }

  @Override
  public void pause()
    {
    }

  @Override
  public void resume()
    {
    }

  /**
   * The settings dialog reports through string action codes; each handled code returns after its
   * action and unknown codes are ignored. A language change rebuilds in place only on the menu
   * screen; any other screen exits to the menu instead.
   */
  public void showSettingsMenu()
    {
    // create dlg
    SettingsDialog dlg = new SettingsDialog(game, new ActionCallback()
      {
      public void onAction(String action)
        {
        if (action.equals("language"))
          {
          // recreate
          if (screenId == MainGame.SCREEN_MENU) build();
          else exitToMenu();
          return;
          }
        if (action.equals("*REBUILDSTAGE*"))
          {
          build();
          return;
          }
        // help menu
        if (action.equals("SHOW_HELP"))
          {
          showHelp();
          return;
          }
        if (action.equals("SHOW_PREMIUM"))
          {
          showPremium();
          return;
          }
        if (action.equals("SHOW_PRIVACY"))
          {
          showPrivacy();
          return;
          }
        if (action.equals("SHOW_LOG"))
          {
          showLog(false);
          return;
          }
        }
      });

    // show dialog
    dlg.show(getStage());
    }

  public void showStats() {new StatsDialog(getApp()).show(getStage());}

  /**
   * The items are region names in the backs atlas; the picked name is parsed to a theme id,
   * stored, and the screen rebuilt. Id 99, the custom entry, then opens a color picker whose every
   * change is stored as the background color and whose closing rebuilds the screen again.
   */
  public void showThemePicker()
    {
    String[] items = new String[] {
        "99" // custom
      , "1", "2", "3"
      , "10", "11", "12", "13", "14", "15", "16", "17", "18"
      };

    RegionPickerDialog dlg = new RegionPickerDialog(getApp(), getApp().getAssets().backsAtlas
        , items, new RegionPickerDialog.RegionListener() {
        public void onSelected(String name)
          {
          int id = StringUtils.toInt(name);
          // An id of 0 is replaced by theme 1, so a result of 0 never reaches the settings.
          if (id == 0) // default ?
            {
            id = 1;
            }

          // set
          getApp().playSound(5);
          getApp().getSettings().setTheme(id);
          build(); // recreate UI

          // callback (for background color)
          if (id == 99)
            {
            ColorPickerDialog.show(
                getApp(), getStage()
              , BaseScreen.this, getApp().getSettings().backColor // color
              ,new ColorPickerDialog.ColorListener()
                {
                public void onColorChanged(Color c) {getApp().getSettings().setBackColor(c);}
                public void onClose() {build();}
                }
              );
            }
          }
        });

    dlg.show(getStage());
    }


  /**
   * Does nothing outside the game screen.
   */
  public void undoMove()
    {
    // ATTN: this implementation is valid for GameScreen only
    if (screenId != MainGame.SCREEN_GAME) return;
    GameScreen gameScreen = (GameScreen) this;
    gameScreen.undoMove();
    }

  public void addBackKeyListener(final Stage stage)
    {
    stage.addListener(new InputListener()
    {
    @Override
    public boolean keyUp(final InputEvent event, final int keyCode)
      {
      // Escape and Android Back both open the quit flow and consume the event; any other released
      // key is forwarded through LayoutHelper and returned as unhandled so other listeners still
      // receive it.
      if ((event.getKeyCode() == Input.Keys.ESCAPE) || (event.getKeyCode() == Input.Keys.BACK))
        {
        confirmQuit();
        return true;
        }

      LayoutHelper.forwardKey(event);
      return false;
      }
    });
    }
  }

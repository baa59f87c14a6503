/*
 * Builds and runs the two-player setup menu: a scrolling column with a name and avatar row for
 * each player, then wins needed, who starts, and play or continue, drawn over the themed
 * background. One click listener serves every button and branches on the button's name. A name row
 * and its avatar use the number 1 or 2 in their names, and the listener, the dialogs and
 * refreshAvatars all rely on that number. Each change is written to the settings and followed by a
 * full build(). Avatar icons are attached on the first render after each build, through
 * needsRefresh.
 */
package app.game;

import app.util.StringUtils;
import app.ui2.ActionCallback;
import app.ui2.ButtonStyles;
import app.ui2.ButtonStyles.ButtonStyle;
import app.ui2.LabelFactory;
import app.ui2.LayoutHelper;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class TwoPlayerSetupScreen extends BaseScreen {

  public TwoPlayerSetupScreen(MainGame game) {
    super(game, MainGame.SCREEN_TWO_PLAYERS, MainGame.SCREEN_MENU);
    // The stage from BaseScreen becomes the input target here; build() sets it again after each
    // rebuild.
    Gdx.input.setInputProcessor(stage);
    fpsLogger = new FPSLogger();
  }

  /**
   * Choices shown in the pickers; picked indices map back through these arrays, and the values
   * also form string keys such as "setplayers_whostarts2".
   */
  private int[] winsOptions = {1, 2, 3, 5, 10};
  private int[] startOptions = {1, 2, 3, 4, 5};

  Color backgroundColor = Color.LIGHT_GRAY;
  /**
   * Set by build and cleared by the next render, which then attaches the avatar icons once.
   */
  boolean needsRefresh = false;

  private Rectangle computeBounds(float left, float right, float bottom, float top) {
    // Passes the four stage fractions to LayoutHelper.rect in left, right, bottom, top order.
    return LayoutHelper.rect(stage, left, right, bottom, top);
  }

  private Table buildBackground() {
    Table tableSide = new Table();
    getApp().getSettings().addBackground(stage, tableSide);
    return tableSide;
  }

  private String buildTitle() {
    return getApp().getString("set2players_title");
  }

  private String numWinsLabel() {
    return numWinsText(getApp().getSettings().numWins);
  }

  private String numWinsText(int nwins) {
    return getApp().getString("setplayers_numwins" + nwins);
  }

  private String whoStartsLabel() {
    return whoStartsText(getApp().getSettings().whoStarts);
  }

  private String whoStartsText(int whoStarts) {
    return getApp().getString("setplayers_whostarts" + whoStarts);
  }

  private Table buildOptionsPanel() {
    final GameContext ctx = getApp();
    final Table output = new Table();
    float stageWidth = stage.getWidth();
    float stageHeight = stage.getHeight();
    toolbar = new Toolbar(this);
    toolbar.build(ctx, output, Toolbar.computeBounds(getApp(), stage), buildTitle(), false, false);
    // Full width, and the band from 0.005 to 0.925 of the stage height.
    Rectangle panelBounds = computeBounds(0, 1f, 0.005f, 0.925f);
    Skin skin = getSkin();
    final Table table = new Table(skin);
    // Landscape uses 90% of half the width, portrait 90% of the full width: 1280x720 gives 576,
    // 720x1280 gives 648.
    float panelWidth = Math.round(stageWidth * 0.9f / (stageWidth > stageHeight ? 2 : 1));
    float panelHeight = Math.round(ctx.unitMedium * 4);
    // The name input and every dialog finish through this, rebuilding the screen so every label
    // shows the stored values.
    final ActionCallback callback = new ActionCallback() {

      @Override
      public void onAction(String actionId) {
        build();
      }

    };
    ClickListener clickListener = new ClickListener() {

      @Override
      public void clicked(InputEvent event, float x, float y) {
        Actor listenerActor = event.getListenerActor();
        String name = listenerActor.getName();
        if (name.equals("name1") || name.equals("name2")) {
          // The player number is taken from the button name and kept final so the input listener
          // can use it after this method returns.
          final int playerNo = name.equals("name1") ? 1 : 2;
          Input.TextInputListener textInputListener = new Input.TextInputListener() {
            @Override
            public void input(String text) {
              // The name is cut through StringUtils.truncate with a limit of 20 and stored for
              // that player.
              ctx.getSettings().setPlayerName(StringUtils.truncate(text, 20), playerNo);
              // The rebuild is posted with Gdx.app.postRunnable so it runs on the render loop, not
              // inside the input callback.
              Gdx.app.postRunnable(new Runnable() {
                public void run() {
                  if (callback != null) {
                    callback.onAction("name" + playerNo);
                  }
                }
              });
            }

            @Override
            public void canceled() {
            }

          };
          Settings settings = ctx.getSettings();
          String playerName;
          // The input opens prefilled with the stored name of the player who was clicked.
          playerName = (playerNo == 1) ? settings.player1Name : settings.player2Name;
          ctx.getTextInput(textInputListener, ctx.getString("window_name_title"), playerName, "");
        } else if (name.equals("avatar1") || name.equals("avatar2")) {
          // The avatar dialog receives the player number 1 or 2 so the choice is stored for that
          // player.
          int number = name.equals("avatar1") ? 1 : 2;
          AvatarDialog dialog = new AvatarDialog(ctx, callback, number);
          dialog.show(stage);
        } else if (name.equals("numwins")) {
          String[] items = new String[winsOptions.length];
          int selected = -1;
          // selected is the index of the stored wins count, or -1 if it is not in winsOptions.
          for (int i = 0, n = items.length; i < n; i++) {
            items[i] = numWinsText(winsOptions[i]);
            if (winsOptions[i] == ctx.getSettings().numWins) {
              selected = i;
            }
          }
          OptionDialog dialog = new OptionDialog(game.session, new OptionDialog.OptionListener() {

            @Override
            public void onOptionSelected(int option) {
              // Out-of-range options store nothing but still rebuild.
              if ((option >= 0) && (option < winsOptions.length)) {
                ctx.getSettings().setNumWins(winsOptions[option]);
              }
              if (callback != null) {
                callback.onAction("numwins");
              }
            }

          }, ctx.getString("setplayers_numwins"), items, selected);
          dialog.show(getStage());
        } else if (name.equals("whostarts")) {
          String[] items = new String[startOptions.length];
          int selected = -1;
          // Same mapping for who starts, with -1 when the stored value is not listed.
          for (int i = 0, n = items.length; i < n; i++) {
            items[i] = whoStartsText(startOptions[i]);
            if (startOptions[i] == ctx.getSettings().whoStarts) {
              selected = i;
            }
          }
          OptionDialog dialog = new OptionDialog(game.session, new OptionDialog.OptionListener() {

            @Override
            public void onOptionSelected(int option) {
              if ((option >= 0) && (option < startOptions.length)) {
                ctx.getSettings().setWhoStarts(startOptions[option]);
              }
              if (callback != null) {
                callback.onAction("whostarts");
              }
            }

          }, ctx.getString("setplayers_whostarts"), items, selected);
          dialog.show(getStage());
        } else if (name.equals("continue")) {
          // Continue records the two-player mode under "lastcode" and flushes before switching,
          // keeping the save.
          game.session.getPreferences().putString("lastcode", "game_mode2pl").flush();
          game.showScreen(MainGame.SCREEN_GAME, screenId);
        } else if (name.equals("play")) {
          // Play discards any two-player save first.
          GameScreen.clearSave2Player(ctx);
          game.showScreen(MainGame.SCREEN_GAME, screenId);
        }
      }

    };
    Assets assets = ctx.getAssets();
    // Decides both the continue row and the play label key suffix: "2" with a save, "1" without.
    boolean saveFileIsAvailable = GameScreen.has2PlayerSave(ctx);
    if (saveFileIsAvailable) {
      // continuebtn
      TextButton continueButton = new TextButton(ctx.getString("setplayers_continue"), skin, "button_normal");
      continueButton.setName("continue");
      continueButton.addListener(clickListener);
      ButtonStyles.apply(continueButton, ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
      table.row();
      table.add(continueButton).size(panelWidth, panelHeight).padLeft(ctx.unitLarge / 4f).padRight(ctx.unitLarge / 4f)
          .padTop(ctx.unitLarge / 2f).padBottom(ctx.unitLarge / 2f);
    }
    // Builds one row per player, naming the buttons "avatar1"/"name1" and "avatar2"/"name2".
    for (int i = 1; i <= 2; i++) {
      // The avatar takes 22% of the column and the name the rest less half a large unit, e.g. 576
      // with unitLarge 40 gives 126.72 and 429.28.
      float avatarWidth = panelWidth * 0.22f;
      float labelWidth = panelWidth - avatarWidth - ctx.unitLarge * 0.5f;
      Table subTable = new Table();
      // No text; refreshAvatars later finds it by name and adds the icon and caption.
      TextButton avatarBtn = new TextButton("", skin, "button_normal");
      avatarBtn.setName("avatar" + i);
      avatarBtn.addListener(clickListener);
      ButtonStyles.apply(avatarBtn, ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
      subTable.add(avatarBtn).size(avatarWidth, panelHeight * 1.3f).padLeft(ctx.unitLarge / 4f).padTop(ctx.unitLarge / 2f);
      Settings settings = ctx.getSettings();
      // The stored name is used as it is, with no fallback for a blank name.
      String playerName = (i == 1) ? settings.player1Name : settings.player2Name;
      TextButton labelBtn = new TextButton("  " + playerName, skin, "button_big");
      labelBtn.getLabel().setAlignment(Align.left);
      labelBtn.setName("name" + i);
      labelBtn.addListener(clickListener);
      ButtonStyles.apply(labelBtn, ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
      subTable.add(labelBtn).size(labelWidth, panelHeight * 1.3f).padLeft(ctx.unitLarge / 2f).padRight(ctx.unitLarge / 4f)
          .padTop(ctx.unitLarge / 2f);
      table.row();
      table.add(subTable);
    }
    // numwins
    TextButton btn = new TextButton(ctx.getString("setplayers_numwins") + " : " + numWinsLabel(), skin, "button_normal");
    btn.setName("numwins");
    btn.addListener(clickListener);
    ButtonStyles.apply(btn, ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
    table.row();
    table.add(btn).size(panelWidth, panelHeight).padLeft(ctx.unitLarge / 4f).padRight(ctx.unitLarge / 4f)
        .padTop(ctx.unitLarge / 2f);
    btn = new TextButton(ctx.getString("setplayers_whostarts") + " : " + whoStartsLabel(), skin, "button_normal");
    btn.setName("whostarts");
    btn.addListener(clickListener);
    ButtonStyles.apply(btn, ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
    table.row();
    table.add(btn).size(panelWidth, panelHeight).padLeft(ctx.unitLarge / 4f).padRight(ctx.unitLarge / 4f)
        .padTop(ctx.unitLarge / 2f);
    TextButton playButton = new TextButton(ctx.getString("setplayers_play" + (saveFileIsAvailable ? "2" : "1")), skin, "button_big");
    playButton.setName("play");
    playButton.addListener(clickListener);
    ButtonStyles.apply(playButton, ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
    table.row();
    table.add(playButton).size(panelWidth, panelHeight * 1.25f).padLeft(ctx.unitLarge / 4f).padRight(ctx.unitLarge / 4f)
        .padTop(ctx.unitLarge / 2f);
    // The column scrolls inside a pane sized and placed by panelBounds.
    Actor container = new ScrollPane(table, skin, "scrollpane_transparent");
    container.setSize(panelBounds.width, panelBounds.height);
    container.setPosition(panelBounds.x, panelBounds.y);
    output.addActor(container);
    return output;
  }

  @Override
  public void build() {
    // The theme colour is read so render clears with it.
    backgroundColor = getApp().getSettings().getThemeColor();
    createStage();
    Stack rootStack = new Stack();
    rootStack.add(buildBackground());
    // Stack draws children in order, so the panel lies over the background.
    rootStack.add(buildOptionsPanel());
    stage.addActor(rootStack);
    // Input targets the rebuilt stage, and the back key handler is added to it.
    Gdx.input.setInputProcessor(stage);
    addBackKeyListener(stage);
    needsRefresh = true;
  }

  @Override
  public void pause() {
    super.pause();
  }

  @Override
  public void render(float delta) {
    // The clear colour comes from the theme, with alpha fixed at 1.
    Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, 1);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    float deltaTime = Gdx.graphics.getDeltaTime();
    stage.act(deltaTime);
    stage.draw();
    if (currentMessage != null) {
      currentMessage.update(Gdx.graphics.getDeltaTime());
    }
    // This runs after act and draw, so the buttons are laid out before icons are added; clearing
    // the flag first limits it to once per build.
    if (needsRefresh) {
      needsRefresh = false;
      refreshAvatars();
    }
  }

  /**
   * Adds each player's stored avatar region and a centred caption to "avatar1" and "avatar2",
   * skipping any button not found by name.
   */
  private void refreshAvatars() {
    GameContext ctx = getApp();
    String region = ctx.getSettings().player1Avatar;
    TextureAtlas.AtlasRegion avatarRegion = ctx.getAssets().avatarsAtlas.findRegion(region);
    TextButton button = stage.getRoot().findActor("avatar1");
    if (button != null) {
      LabelFactory.addIcon(button, avatarRegion, 0.6f, 0.5f, 0.45f);
      LabelFactory.addLabel(button, ctx.getString("setplayers_player1"), getSkin(), "label_tiny",
          0.5f, 0.9f, Align.center);
    }
    region = ctx.getSettings().player2Avatar;
    avatarRegion = ctx.getAssets().avatarsAtlas.findRegion(region);
    button = stage.getRoot().findActor("avatar2");
    if (button != null) {
      LabelFactory.addIcon(button, avatarRegion, 0.6f, 0.5f, 0.45f);
      LabelFactory.addLabel(button, ctx.getString("setplayers_player2"), getSkin(), "label_tiny",
          0.5f, 0.9f, Align.center);
    }
  }

  @Override
  public void resize(int width, int height) {
    super.resize(width, height);
    // A size change rebuilds the UI so widths follow the new stage.
    build();
  }

  @Override
  public void resume() {
    super.resume();
    // Resuming rebuilds the UI, re-reading the theme and the save state.
    build();
  }

  FPSLogger fpsLogger;
  Toolbar toolbar = null;

  public Skin getSkin() {
    // The skin comes from the session and is shared with the other screens that read it there.
    return game.session.getSkin();
  }

}

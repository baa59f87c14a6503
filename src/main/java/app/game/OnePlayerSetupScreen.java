/*
 * Builds and runs the one-player setup menu: a scrolling column of buttons for the player's name
 * and avatar, the computer level, wins needed, who starts, and play or continue, drawn over the
 * themed background. Every button shares one click listener that branches on the name set on the
 * button. Each edit writes to the settings and then calls build() again, so the stage is rebuilt
 * from the settings rather than patched. Avatar icons are attached by refreshAvatars on the first
 * frame after each build, through the needsRefresh flag that render consumes.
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

public class OnePlayerSetupScreen extends BaseScreen {

  /**
   * Assigned a new Toolbar on every buildOptionsPanel call.
   */
  Toolbar toolbar = null;

  public OnePlayerSetupScreen(MainGame game) {
    super(game, MainGame.SCREEN_ONE_PLAYER, MainGame.SCREEN_MENU);
    // The stage from BaseScreen becomes the input target at construction; build() sets it again
    // after each rebuild.
    Gdx.input.setInputProcessor(stage);
    fpsLogger = new FPSLogger();
  }

  /**
   * Choices offered by the pickers. A picked index is mapped back through these arrays before it
   * is stored. The wins and who-starts values also form string keys, e.g. 3 wins reads
   * "setplayers_numwins3".
   */
  public static final int[] aiLevels = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
  public static final int[] winsOptions = {1, 2, 3, 5, 10};
  public static final int[] startOptions = {1, 2, 3, 4, 5};

  /**
   * Clear colour for render; replaced by the theme colour on every build.
   */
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
    // The settings object adds the themed background to this table.
    getApp().getSettings().addBackground(stage, tableSide);
    return tableSide;
  }

  private String buildTitle() {
    return getApp().getString("set1player_title");
  }

  private String numWinsLabel() {
    return numWinsText(getApp().getSettings().numWins);
  }

  private String numWinsText(int nwins) {
    // The label comes from the key prefix plus the count; the same prefix with no number is the
    // dialog title.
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
    // The toolbar is built into output, the same table that receives the scroll pane at the end.
    toolbar.build(ctx, output, Toolbar.computeBounds(getApp(), stage), buildTitle(), false, false);
    // Full stage width, and the band from 0.005 to 0.925 of the stage height.
    Rectangle panelBounds = computeBounds(0, 1f, 0.005f, 0.925f);
    Skin skin = getSkin();
    final Table table = new Table(skin);
    // In landscape the column is 90% of half the width, in portrait 90% of the full width: a
    // 1280x720 stage gives round(1152/2) = 576, a 720x1280 stage gives 648.
    float panelWidth = Math.round(stageWidth * 0.9f / (stageWidth > stageHeight ? 2 : 1));
    float panelHeight = Math.round(ctx.unitMedium * 4);
    // The name input and every dialog finish by calling this, which rebuilds the whole screen so
    // all labels show the new settings.
    final ActionCallback callback = new ActionCallback() {

      @Override
      public void onAction(String actionId) {
        build();
      }

    };
    // One listener serves every button: getListenerActor returns the button it was added to, and
    // that button's name picks the branch. Any other name does nothing.
    ClickListener clickListener = new ClickListener() {

      @Override
      public void clicked(InputEvent event, float x, float y) {
        Actor listenerActor = event.getListenerActor();
        String name = listenerActor.getName();
        if (name.equals("name0")) {
          Input.TextInputListener textInputListener = new Input.TextInputListener() {
            @Override
            public void input(String text) {
              // The typed name is cut through StringUtils.truncate with a limit of 20 and stored
              // as player 0.
              ctx.getSettings().setPlayerName(StringUtils.truncate(text, 20), 0);
              // The rebuild is posted with Gdx.app.postRunnable, so it runs on the render loop
              // where the stage is used, not inside the input callback.
              Gdx.app.postRunnable(new Runnable() {
                public void run() {
                  if (callback != null) {
                    callback.onAction("name0");
                  }
                }
              });
            }

            // Cancelling keeps the old name and does not rebuild.
            @Override
            public void canceled() {
            }

          };
          String playerName = ctx.getSettings().player0Name;
          // The dialog opens prefilled with the stored name.
          ctx.getTextInput(textInputListener, ctx.getString("window_name_title"), playerName, "");
        } else if (name.equals("avatar0")) {
          AvatarDialog dialog = new AvatarDialog(ctx, callback, 0);
          dialog.show(stage);
        } else if (name.equals("ialevel")) {
          String[] items = new String[aiLevels.length];
          int selected = -1;
          // selected stays -1 when the stored level is not in aiLevels; otherwise it is the index
          // of the matching entry, which is passed to the dialog.
          for (int i = 0, n = items.length; i < n; i++) {
            items[i] = AiPlayer.aiLabel(aiLevels[i], ctx);
            if (aiLevels[i] == ctx.getSettings().aiLevel) {
              selected = i;
            }
          }
          PlayerSelectDialog dialog = new PlayerSelectDialog(game.session, new PlayerSelectDialog.PlayerPickListener() {

            @Override
            public void onSelect(int index) {
              // An index outside the array leaves the level unchanged, but the screen is still
              // rebuilt.
              if ((index >= 0) && (index < aiLevels.length)) {
                ctx.getSettings().setAiLevel(aiLevels[index]);
              }
              if (callback != null) {
                callback.onAction("ialevel");
              }
            }

          }, selected);
          dialog.show(getStage());
        } else if (name.equals("numwins")) {
          String[] items = new String[winsOptions.length];
          int selected = -1;
          // Labels are built from winsOptions, with the index of the stored count, or -1 if the
          // count is not among them.
          for (int i = 0, n = items.length; i < n; i++) {
            items[i] = numWinsText(winsOptions[i]);
            if (winsOptions[i] == ctx.getSettings().numWins) {
              selected = i;
            }
          }
          OptionDialog dialog = new OptionDialog(game.session, new OptionDialog.OptionListener() {

            @Override
            public void onOptionSelected(int option) {
              // An out-of-range option stores nothing but still triggers the rebuild.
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
          // Same pattern as wins: labels from startOptions, and -1 when the stored value is not
          // listed.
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
          // Continue records the mode under the "lastcode" preference and flushes before
          // switching, leaving the save in place.
          game.session.getPreferences().putString("lastcode", "game_mode1pl").flush();
          game.showScreen(MainGame.SCREEN_GAME, screenId);
        } else if (name.equals("play")) {
          // Play discards any one-player save first, so the game screen does not resume it.
          GameScreen.clearSave1Player(ctx);
          game.showScreen(MainGame.SCREEN_GAME, screenId);
        }
      }

    };
    Assets assets = ctx.getAssets();
    // The save check decides whether a continue row heads the column and which play label is used:
    // key suffix "2" with a save, "1" without.
    boolean saveFileIsAvailable = GameScreen.has1PlayerSave(ctx);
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
    // The avatar and name buttons share one row. The avatar gets 22% of the column and the name
    // the rest less half a large unit, e.g. a 576 column with unitLarge 40 gives 126.72 and
    // 429.28.
    float avatarWidth = panelWidth * 0.22f;
    float labelWidth = panelWidth - avatarWidth - ctx.unitLarge * 0.5f;
    Table subTable = new Table();
    // No text; refreshAvatars later finds this button by its name and adds the icon and caption.
    TextButton avatarBtn = new TextButton("", skin, "button_normal");
    avatarBtn.setName("avatar0");
    avatarBtn.addListener(clickListener);
    ButtonStyles.apply(avatarBtn, ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
    subTable.add(avatarBtn).size(avatarWidth, panelHeight * 1.3f).padLeft(ctx.unitLarge / 4f).padTop(ctx.unitLarge / 2f);
    String playerName = ctx.getSettings().player0Name;
    // A blank stored name shows the generic localized player label instead.
    if (StringUtils.isBlank(playerName)) {
      playerName = ctx.getString("setplayers_player");
    }
    TextButton labelBtn = new TextButton("  " + playerName, skin, "button_big");
    labelBtn.getLabel().setAlignment(Align.left);
    labelBtn.setName("name0");
    labelBtn.addListener(clickListener);
    ButtonStyles.apply(labelBtn, ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
    subTable.add(labelBtn).size(labelWidth, panelHeight * 1.3f).padLeft(ctx.unitLarge / 2f).padRight(ctx.unitLarge / 4f)
        .padTop(ctx.unitLarge / 2f);
    table.row();
    table.add(subTable);
    // The opponent row shows the label for the stored level; refreshAvatars later adds the
    // opponent avatar to it.
    String aiLabel = AiPlayer.aiLabel(ctx.getSettings().aiLevel, ctx);
    subTable = new Table();
    TextButton aiBtn = new TextButton(aiLabel, skin, "button_big");
    aiBtn.setName("ialevel");
    aiBtn.addListener(clickListener);
    ButtonStyles.apply(aiBtn, ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
    subTable.add(aiBtn).size(panelWidth, panelHeight * 1.3f).padLeft(ctx.unitLarge / 4f).padTop(ctx.unitLarge / 2f);
    table.row();
    table.add(subTable);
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
    // The column is wrapped in a scroll pane sized and placed by panelBounds, so rows beyond its
    // height can be scrolled.
    Actor container = new ScrollPane(table, skin, "scrollpane_transparent");
    container.setSize(panelBounds.width, panelBounds.height);
    container.setPosition(panelBounds.x, panelBounds.y);
    output.addActor(container);
    return output;
  }

  @Override
  public void build() {
    // The theme colour is read first, so render clears with it from the next frame.
    backgroundColor = getApp().getSettings().getThemeColor();
    createStage();
    // Stack draws its children in order, so the options panel lies over the background.
    Stack rootStack = new Stack();
    rootStack.add(buildBackground());
    rootStack.add(buildOptionsPanel());
    stage.addActor(rootStack);
    // Input is pointed at the stage again after the rebuild, and the back key handler is added to
    // it.
    Gdx.input.setInputProcessor(stage);
    addBackKeyListener(stage);
    // Defers the avatar icons to the next render.
    needsRefresh = true;
  }

  @Override
  public void pause() {
    super.pause();
  }

  @Override
  public void render(float delta) {
    // Alpha is fixed at 1, so the theme colour's alpha is ignored.
    Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, 1);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    float deltaTime = Gdx.graphics.getDeltaTime();
    stage.act(deltaTime);
    stage.draw();
    if (currentMessage != null) {
      // Messages from BaseScreen advance by the frame time after the stage is drawn.
      currentMessage.update(Gdx.graphics.getDeltaTime());
    }
    // This runs after stage.act and stage.draw, so the table has laid out the buttons before icons
    // are attached; clearing the flag first limits it to once per build.
    if (needsRefresh) {
      needsRefresh = false;
      refreshAvatars();
    }
  }

  /**
   * Decorates two buttons: the human avatar on "avatar0", and the opponent avatar from
   * getAvatarRegionName on the level button, each with a small caption. A button not found by name
   * is skipped.
   */
  private void refreshAvatars() {
    GameContext ctx = getApp();
    float avatarWidth = ctx.unitLarge / 2f;
    String region = ctx.getSettings().player0Avatar;
    TextureAtlas.AtlasRegion avatarRegion = ctx.getAssets().avatarsAtlas.findRegion(region);
    TextButton button = stage.getRoot().findActor("avatar0");
    if (button != null) {
      LabelFactory.addIcon(button, avatarRegion, 0.6f, 0.5f, 0.45f);
      LabelFactory.addLabel(button, ctx.getString("setplayers_player1"), getSkin(), "label_tiny",
          avatarWidth, 0.9f, Align.left);
    }
    region = ctx.getSettings().getAvatarRegionName();
    avatarRegion = ctx.getAssets().avatarsAtlas.findRegion(region);
    button = stage.getRoot().findActor("ialevel");
    if (button != null) {
      LabelFactory.addIcon(button, avatarRegion, 0.6f, 0.1f, 0.45f);
      LabelFactory.addLabel(button, ctx.getString("setplayers_player2"), getSkin(), "label_tiny",
          avatarWidth, 0.9f, Align.left);
    }
  }

  @Override
  public void resize(int width, int height) {
    // Any size change rebuilds the whole UI so the column widths are recomputed from the new
    // stage.
    super.resize(width, height);
    build();
  }

  @Override
  public void resume() {
    super.resume();
    // Resuming rebuilds the UI, which also re-reads the theme and the save state.
    build();
  }

  FPSLogger fpsLogger;

  public Skin getSkin() {
    // The skin comes from the session, so both setup screens use the same one.
    return game.session.getSkin();
  }

}

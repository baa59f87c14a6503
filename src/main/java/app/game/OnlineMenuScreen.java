/*
 * Builds the online lobby: a welcome text, the server's player count and notice lines, and four
 * named buttons for the account, ranked play, custom games and the leaderboards. build() swaps in
 * a fresh stage and sets needsRefresh, and the next render() runs refreshButtons() once. That call
 * adds icons to the buttons, then either opens the login dialog in guest mode or arms a 30-second
 * retry. One shared click listener dispatches on actor name. Ranked search and custom games end in
 * openGameScreen(), and onDone() resets guest mode and rebuilds.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.online.protocol.ErrorMessages;
import app.online.protocol.ServerApi;
import app.online.protocol.ServerStatus;
import app.ui.InstallIdentity;
import app.ui.Strings;
import app.ui.dialog.MatchWaitDialog;
import app.ui.dialog.PollDialog;
import app.ui.dialog.RankingDialog;
import app.ui.dialog.UserOptionsDialog;
import app.ui.dialog.WaveTextDialog;
import app.ui2.ButtonStyles;
import app.ui2.ColorUtil;
import app.ui2.LabelFactory;
import app.ui2.LayoutHelper;
import app.engine.widget.MessageDialog;
import app.util.StringUtils;

/**
 * Online menu screen. build() recreates the whole stage. Button images and the login or retry step
 * are applied on the first render after each build, through needsRefresh.
 */
public class OnlineMenuScreen extends BaseScreen
{
    /**
     * A new Toolbar is created on every buildMenuPanel call.
     */
    Toolbar toolbar = null;
    FPSLogger fpsLogger;
    /**
     * Light gray is used only until the first build() replaces it with the theme color that
     * render() clears to.
     */
    Color backgroundColor = Color.LIGHT_GRAY;
    boolean needsRefresh = false;
    /**
     * This is the instance from ServerApi.getInstance(); it supplies the profile, the server
     * status and the client info.
     */
    ServerApi gameService;
    /**
     * refreshButtons reads this flag to choose between the login dialog and the timed retry.
     */
    boolean guestMode = false;

    /**
     * Loads the stored profile only if it still needs loading. The screen starts in guest mode, so
     * the first refresh opens the login dialog.
     */
    public OnlineMenuScreen(MainGame game)
    {
        super(game, MainGame.SCREEN_ONLINE, MainGame.SCREEN_MENU);
        // Input goes to the current stage now; every later build() points it at the replacement
        // stage.
        Gdx.input.setInputProcessor(stage);
        fpsLogger = new FPSLogger();
        gameService = ServerApi.getInstance();
        // The app tag, the version code, the language and the install id from preferences are
        // registered on every construction of this screen.
        gameService.setClientInfo(
            "fir",
            game.session.getString("VERSION_CODE"),
            game.session.getLanguage(),
            InstallIdentity.obtainInstallId(game.session.getPreferences()));
        if (gameService.getUserProfile().credentialsMissing())
        {
            gameService.getUserProfile().load(game.getSession().getPreferences());
        }
        guestMode = true;
    }
    /**
     * Opens a match wait dialog for a ranked game that the user cannot dismiss. A successful join
     * opens the game screen, and a failed join shows the error, then either resets to guest mode
     * or rebuilds.
     */
    private void startRankedSearch()
    {
        // The wait dialog cannot be dismissed by the user; it ends only through the listener.
        final GameContext context = getApp();
        new MatchWaitDialog(
            context,
            Strings.localize(getApp(), Strings.searchingGame),
            MatchWaitDialog.MatchMode.ONLINE_RANKED,
            null,
            new MatchWaitDialog.MatchListener() {
                @Override
                public void onJoinError(int resultCode, String resultMessage)
                {
                    // The error is shown for every join result before the code is checked.
                    ErrorMessages.showError(
                        OnlineMenuScreen.this,
                        getApp(),
                        resultCode,
                        resultMessage);
                    // Code 21 returns to guest mode through onDone(), which leads to a new login
                    // dialog. Any other code just rebuilds the menu.
                    if (resultCode == 21)
                    {
                        onDone();
                    }
                    else
                    {
                        build();
                    }
                }

                @Override
                public void onReady(Stage readyStage)
                {
                    openGameScreen();
                }
            })
            .disableDismiss()
            .show(stage);
    }
    /**
     * Looks buttons up by the names set in buildMenuPanel and skips any that are absent. It ends
     * by either opening the login dialog or scheduling the periodic retry.
     */
    private void refreshButtons()
    {
        final GameContext context = getApp();
        // The avatar region name comes from the user profile, and the other three icons come from
        // fixed UI control regions.
        float unit = context.unitLarge;

        TextureRegion region;
        String iconName = gameService.getUserProfile().avatar;
        if (StringUtils.isEmpty(iconName))
        {
            // An empty avatar name uses region "0", the same default as Assets.getAvatarRegion.
            iconName = "0";
        }
        region = context.getAssets().avatarsAtlas.findRegion(iconName);
        // findActor returns null when no actor has that name, so each button block is skipped if
        // its button is missing.
        TextButton button = (TextButton) stage.getRoot().findActor("user");
        if (button != null)
        {
            LabelFactory.addIcon(
                button,
                region,
                0.65f,
                0.1f,
                0.5f);
            // The label text takes the form "( <account options> )", with the localized text
            // between the brackets.
            LabelFactory.addLabel(
                button,
                "( " + Strings.localize(getApp(), Strings.accountOptions) + " )",
                getSkin(),
                "label_tiny",
                0.5f,
                0.15f,
                Align.center);
        }

        region = context.getAssets().getUiControlRegion("menu_online1");
        button = (TextButton) stage.getRoot().findActor("playranked");
        if (button != null)
        {
            LabelFactory.addIcon(
                button,
                region,
                0.65f,
                0.1f,
                0.5f);
            // The extra gold label is added only when the server found a game in progress.
            if (gameService.getUserProfile().gameInProgress)
            {
                LabelFactory.addLabel(
                    button,
                    Strings.localize(getApp(), Strings.gameInProgress),
                    getSkin(),
                    "label_tiny",
                    0.5f,
                    0.15f,
                    Align.center).setColor(Color.GOLD);
            }
        }

        region = context.getAssets().getUiControlRegion("menu_online2");
        button = (TextButton) stage.getRoot().findActor("playcustom");
        if (button != null)
        {
            LabelFactory.addIcon(
                button,
                region,
                0.65f,
                0.1f,
                0.5f);
        }

        region = context.getAssets().getUiControlRegion("menu_leaderboards");
        button = (TextButton) stage.getRoot().findActor("leaderboards");
        if (button != null)
        {
            LabelFactory.addIcon(
                button,
                region,
                0.65f,
                0.1f,
                0.5f);
        }
        // Exactly one of these runs per refresh, and a refresh happens once after each build().
        if (guestMode)
        {
            showLoginDialog();
        }
        else
        {
            scheduleRetry();
        }
    }
    private void openGameScreen()
    {
        // Clears the saved online game before switching to the game screen.
        GameScreen.clearSaveOnline(getApp());
        // The game screen receives this screen's id together with its own id.
        game.showScreen(MainGame.SCREEN_GAME, screenId);
    }
    /**
     * Every 30 seconds, opens the login dialog if no actor has keyboard focus; otherwise it waits
     * another 30 seconds. The action lives on the current stage.
     */
    private void scheduleRetry()
    {
        // Because build() creates a new stage, a pending retry on the old stage does not carry
        // over, and the next refresh decides afresh.
        stage.addAction(Actions.sequence(
            Actions.delay(30.0f),
            Actions.run(new Runnable() {
                @Override
                public void run()
                {
                    if (hasNoKeyboardFocus())
                    {
                        showLoginDialog();
                    }
                    else
                    {
                        // A fresh delayed sequence is added rather than looping, so each wait is
                        // another 30 seconds and the call stack does not grow.
                        scheduleRetry();
                    }
                }
            })));
    }

    private Table buildBackground()
    {
        Table topBar = new Table();
        // The settings fill this table with the background, which the Stack in build() places
        // under the menu panel.
        getApp().getSettings().addBackground(stage, topBar);
        return topBar;
    }
    private Table buildMenuPanel()
    {
        final GameContext context = getApp();
        float sw = stage.getWidth();
        float sh = stage.getHeight();
        // Paddings are unitLarge, half and a quarter of it, truncated to int. For example,
        // unitLarge 30 gives 30, 15 and 7.
        int padding5 = (int) (context.unitLarge);
        int padding4 = (int) (context.unitLarge / 2);
        int padding3 = (int) (context.unitLarge / 4);
        Table panelTable = new Table();
        toolbar = new Toolbar(this);
        // The toolbar is built into panelTable with bounds computed from the current stage, so it
        // follows the rebuild on every resize.
        toolbar.build(
            context,
            panelTable,
            toolbar.computeBounds(getApp(), stage),
            getOnlineTitle(),
            false, false);
        Rectangle bounds = screenRect(0, 1, 0.005f, 0.925f);
        Skin skin = getSkin();
        Table contents = new Table(skin);
        // Buttons take 66% of the width in landscape and 90% in portrait. For example, 1280x720
        // gives 845, and 720x1280 gives 648.
        float buttonWidth = Math.round((sw > sh ? 0.66f : 0.9f) * sw);
        // The height is unitMedium times 3 in landscape and times 4 in portrait; for example,
        // unitMedium 20 gives 60 or 80. The user button then gets 1.5 times this height and the
        // other buttons 1.2 times.
        float buttonHeight = Math.round(context.unitMedium * (sw > sh ? 3 : 4));
        ClickListener listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // One listener serves all four buttons and dispatches on actor name. The names
                // must match setName below and findActor in refreshButtons.
                String id = event.getListenerActor().getName();
                if (id.equals("user"))
                {
                    UserOptionsDialog.showDialog(
                        context,
                        stage,
                        OnlineMenuScreen.this);
                }
                else if (id.equals("playranked"))
                {
                    startRankedSearch();
                }
                else if (id.equals("playcustom"))
                {
                    PollDialog.show(
                        context,
                        stage,
                        Strings.localize(context, Strings.availableGames),
                        OnlineMenuScreen.this,
                        new PollDialog.CloseListener() {
                            @Override
                            public void onClose()
                            {
                                openGameScreen();
                            }
                        });
                }
                else if (id.equals("leaderboards"))
                {
                    RankingDialog.openFor(
                        context,
                        stage,
                        Strings.localize(context, Strings.leaderboard),
                        OnlineMenuScreen.this);
                }
            }
        };
        Assets assets = context.getAssets();
        Color color = game.session.getSettings().getTextColor();
        // The player count is drawn in the text color at half alpha.
        Color color2 = ColorUtil.withAlpha(color, 0.5f);

        // The status is read once per build, so the count and notices change only when the screen
        // is rebuilt.
        ServerStatus response = gameService.getServerStatus();

        String welcomeText = Strings.localize(context, Strings.welcomeOnline);
        // Shows "( <count> players online )"; for example, 12 gives "( 12 ... )". It is
        // replaced by an empty label when the count is 0.
        String pcountMessage = "( " + response.onlineCount + ' ' + Strings.localize(context, Strings.playersOnlineLower) + " )";
        String message1 = response.firstLine;
        String message2 = response.secondLine;
        String message3 = response.rest;
        String pcount = response.onlineCount == 0 ? "" : pcountMessage;
        Label label = new Label(welcomeText, skin, "default");
        label.setColor(color);
        label.setAlignment(Align.center);
        label.setWrap(true);
        // Every row uses buttonWidth as its width, so the wrapped texts line up with the buttons.
        contents.add(label).center().padLeft(padding3).padRight(padding3).width(buttonWidth);
        contents.row();
        label = new Label(pcount, skin, "label_tiny");
        label.setColor(color2);
        label.setAlignment(Align.center);
        label.setWrap(true);
        contents.add(label).center().padLeft(padding3).padRight(padding3).padTop(padding3).width(buttonWidth);
        contents.row();
        // Tapping either message line opens a popup with the remaining text.
        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // The notice dialog gets a null listener, so closing it triggers nothing further.
                new MessageDialog(
                    context.getSkin(),
                    Strings.localize(context, Strings.notice),
                    message3,
                    Strings.localize(context, Strings.close), null)
                    .show(stage);
            }
        };
        label = new Label(message1, skin, "label_small");
        label.setColor(color);
        label.setAlignment(Align.center);
        label.setWrap(true);
        contents.add(label).center().padLeft(padding3).padRight(padding3).padTop(padding4).width(buttonWidth);
        contents.row();
        label.setTouchable(Touchable.enabled);
        label.addListener(clickListener);
        // The second line is added only when non-empty and shares the first line's click listener.
        if (!StringUtils.isEmpty(message2))
        {
            label = new Label(message2, skin, "label_tiny");
            label.setColor(color);
            label.setAlignment(Align.center);
            label.setWrap(true);
            contents.add(label).center().padLeft(padding3).padRight(padding3).padTop(padding3).width(buttonWidth);
            label.setTouchable(Touchable.enabled);
            label.addListener(clickListener);
        }
        // The user button shows the username for now; refreshButtons later adds the avatar and the
        // account-options label to it.
        TextButton button = new TextButton(gameService.getUserProfile().username, skin, "button_big");
        button.setName("user");
        button.addListener(listener);
        ButtonStyles.apply(button, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
        contents.row();
        contents.add(button)
            .size(buttonWidth, 1.5f * buttonHeight)
            .padLeft(padding3)
            .padRight(padding3)
            .padTop(padding3);
        button = new TextButton(
            Strings.localize(context, Strings.playRankedGame), skin, "button_big");

        // Only the two play buttons have their font scaled to 0.75; the user and leaderboard
        // buttons keep the style's size.
        ButtonStyles.setFontScale(button, 0.75f);
        button.setName("playranked");
        button.addListener(listener);
        ButtonStyles.apply(button, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
        contents.row();
        contents.add(button)
            .size(buttonWidth, 1.2f * buttonHeight)
            .padLeft(padding3)
            .padRight(padding3)
            .padTop(padding5);
        button = new TextButton(
            Strings.localize(context, Strings.customGames), skin, "button_big");
        ButtonStyles.setFontScale(button, 0.75f);
        button.setName("playcustom");
        button.addListener(listener);
        ButtonStyles.apply(button, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
        contents.row();
        contents.add(button)
            .size(buttonWidth, 1.2f * buttonHeight)
            .padLeft(padding3)
            .padRight(padding3)
            .padTop(padding5);
        button = new TextButton(
            Strings.localize(context, Strings.leaderboards), skin, "button_big");
        button.setName("leaderboards");
        button.addListener(listener);
        ButtonStyles.apply(button, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, assets.uiControlsAtlas);
        contents.row();
        // The last button carries three times padding5 below it; for example, unitLarge 30 gives
        // 90.
        contents.add(button)
            .size(buttonWidth, 1.2f * buttonHeight)
            .padLeft(padding3)
            .padRight(padding3)
            .padTop(padding5)
            .padBottom(3.0f * padding5);


        // The ScrollPane lets the column of texts and buttons scroll whenever it is taller than
        // the bounds.
        ScrollPane scrollPane = new ScrollPane(
            contents,
            skin,
            "scrollpane_transparent");
        // The scroll pane is placed absolutely inside panelTable, not laid out as a table cell.
        scrollPane.setSize(bounds.width, bounds.height);
        scrollPane.setPosition(bounds.x, bounds.y);
        panelTable.addActor(scrollPane);

        return panelTable;
    }
    private Rectangle screenRect(
        float left,
        float right,
        float bottom,
        float top)
    {
        // The stage is passed along so the rectangle is computed from the current stage's size.
        return LayoutHelper.rect(
            stage,
            left,
            right,
            bottom,
            top);
    }
    private void showLoginDialog()
    {
        GameContext context = getApp();
        // The stored username and password from the profile are handed to LoginStep.
        String name = gameService.getUserProfile().username;
        String password = gameService.getUserProfile().password;
        // The login request starts only when the dialog reports it has been dismissed; see
        // LoginStep.
        new WaveTextDialog(context, Strings.localize(context, Strings.connectingServer), new LoginStep(this, name, password, context))
            .disableDismiss()
            .show(stage);

    }

    private String getOnlineTitle()
    {
        return getApp().getString("online_title");
    }
    @Override
    public void onDone()
    {
        // Returning to guest mode makes the next refresh open the login dialog again.
        guestMode = true;
        build();
    }
    @Override
    public void build()
    {
        // The theme color is read again on each build, so a theme change shows after the next
        // rebuild.
        backgroundColor = getApp().getSettings().getThemeColor();
        // The old stage is replaced, so every actor and pending action is rebuilt from scratch.
        createStage();
        // The Stack sizes the background and the menu panel to the same area and draws the panel
        // on top.
        Stack root = new Stack();
        root.add(buildBackground());
        root.add(buildMenuPanel());
        stage.addActor(root);
        // The input processor must be pointed at the new stage, or input stays with the discarded
        // one.
        Gdx.input.setInputProcessor(stage);
        addBackKeyListener(stage);
        // Button styling waits for the next render, after the new tree has been added.
        needsRefresh = true;
    }
    @Override
    public void pause()
    {
        super.pause();
    }
    @Override
    public void render(float delta)
    {
        Gdx.gl.glClearColor(
            backgroundColor.r,
            backgroundColor.g,
            backgroundColor.b,
            1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The delta passed in is replaced by the frame time read here.
        delta = Gdx.graphics.getDeltaTime();
        stage.act(delta);
        stage.draw();
        // currentMessage is advanced by a second read of the frame time after the stage has drawn.
        if (currentMessage != null)
        {
            currentMessage.update(Gdx.graphics.getDeltaTime());
        }
        if (needsRefresh)
        {
            // The flag is cleared before refreshing, so a build() triggered during the refresh
            // requests another one instead of being lost.
            needsRefresh = false;
            refreshButtons();
        }
    }
    @Override
    public void resize(int width, int height)
    {
        super.resize(width, height);
        // Any size change rebuilds the whole screen, recomputing every size from the new stage.
        build();
    }
    @Override
    public void resume()
    {
        super.resume();
        // Resuming rebuilds the screen, so the next render refreshes the buttons and again opens
        // the login dialog or arms the retry.
        build();
    }
    public Skin getSkin()
    {
        // The skin comes from the shared session rather than from the stage.
        return game.session.getSkin();
    }
}

/*
 * Runs the main menu screen, with a demo game that plays itself on a board behind or beside the
 * title, five large mode buttons, a footer row of icon buttons, an optional quit button and an
 * optional in-house ad banner. build stacks the background-and-board table under the buttons
 * table, and the first render after each build adds icons and the puzzle progress line to the
 * buttons it finds by name. The demo runs as a loop: startTurnIfNeeded calls startAiMove, which
 * starts a worker thread that picks a column, waits, and posts applyAiMove to the render thread.
 * applyAiMove places the disc and then either starts the next worker or schedules a restart. The
 * aiThread field is the one piece of state that links these steps, and every mode button, and
 * pause, stops the worker before leaving.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.Random;

import app.AdRules;
import app.ui.PromoHelper;
import app.ui.SolveCounter;
import app.ui2.ButtonStyles;
import app.ui2.ColorUtil;
import app.ui2.DrawableCache;
import app.ui2.LabelFactory;
import app.ui2.LayoutHelper;
import app.ui2.RangeList;
import app.ui2.RectLayout;
import app.ui2.SkinUtils;
import app.util.AdData;
import app.util.StringUtils;

public class MenuScreen extends BaseScreen {

    /**
     * Set by build and cleared by the next render, which then calls styleMenuButtons once per
     * build.
     */
    boolean pendingLayout = false;
    /**
     * Replaced in build by the theme colour, and used as the clear colour in render.
     */
    Color background = Color.LIGHT_GRAY;
    BoardView board = null;
    GameState demoGame = null;
    Table boardTable = null;
    Table menuTable = null;
    /**
     * The colours are RGBA8888 ints, so the trailing 0xdf gives each button an alpha of 223/255,
     * about 0.87.
     */
    Color playColor = new Color(0x5677fcdf);
    Color player1Color = new Color(0x673ab7df);
    Color player2Color = new Color(0x9c07b0df);
    Color onlineColor = new Color(0xb72274df);
    Color puzzlesColor = new Color(0xe91e63df);
    Color outlineColor = new Color(0x202020df);
    /**
     * The worker that may still apply a move: it is written by the synchronized startAiMove and
     * stopAiThread, and compared against in the runnable each worker posts.
     */
    private Thread aiThread = null;

    public MenuScreen(MainGame app) {
        super(app, MainGame.SCREEN_MENU, 0);

        Gdx.input.setInputProcessor(stage);

        // report the settings for roughly one in ten screens
        if (System.currentTimeMillis() % 10 == 0) {

            // Each event is the app name plus "_Config10_<key>|" and a value, with sound sent as 1
            // or 0 and the volume as a percent, so 0.75 is sent as 75.
            Settings set = getApp().getSettings();
            app.sendEventText(6, getApp().getName() + "_Config10_sound|" + (set.sounds ? "1" : "0"));
            app.sendEventText(6, getApp().getName() + "_Config10_lang|" + set.getLangIndex());
            app.sendEventText(6, getApp().getName() + "_Config10_orientation|" + set.orientation);
            app.sendEventText(6, getApp().getName() + "_Config10_soundvolume|" + Math.round(100f * set.soundsVolume));
            app.sendEventText(6, getApp().getName() + "_Config10_game_ialevel|" + set.aiLevel);
            app.sendEventText(6, getApp().getName() + "_Config10_boardset|" + set.boardSet);
            app.sendEventText(6, getApp().getName() + "_Config10_theme|" + set.theme);

        }

        // The demo game exists before build, so createBoard can bind its turns, and build's
        // startTurnIfNeeded makes the first move.
        newDemoGame();
    }

    /**
     * Replaces the demo game; any board view still bound to the old demoGame.turns must be rebuilt.
     */
    private void newDemoGame() {
        demoGame = new GameState();
        demoGame.startDemo();
    }

    /**
     * The board goes in the top part of the screen, behind the title, in portrait and on the left
     * in landscape.
     */
    private void createBoard() {
        boardTable = new Table();

        Rectangle rect;
        // Width below height counts as portrait, and the rect fractions given to LayoutHelper.rect
        // differ for the two orientations.
        if (stage.getWidth() < stage.getHeight()) {
            rect = LayoutHelper.rect(stage, 0.1f, 0.9f, 0.75f, 0.98f);
        } else {
            rect = LayoutHelper.rect(stage, 0.05f, 0.40f, 0.25f, 0.90f);
        }
        board = new BoardView();
        board.stopAnimating();
        // The view is bound to the current demoGame.turns object, which is why a new demo game
        // needs a new board.
        board.initialize(getApp(), stage, boardTable, rect, demoGame.turns, false, null);

        // boardTable lives inside menuTable, the lower layer of the stack built in build, so the
        // buttons draw over the board.
        menuTable.addActor(boardTable);
    }

    private void applyAiMove(final int col) {

        // player and row are read before addMove, so both describe the position before this disc
        // is added, which is the disc placeDisc then draws.
        final int row, player = demoGame.turns.sideToMove;

        row = demoGame.turns.grid.columnHeight(col);
        demoGame.turns.addMove(col);
        board.placeDisc(col, row, player, true);

        // 0: the game goes on, 3: finished without a winning line to show
        final int status = demoGame.turns.getStatus();
        if (status != 0) {
            if (status != 3) {
                // Win marks are shown for every finished status except 3.
                board.showWinMarks(demoGame.turns, true);
            }
            // After a finished demo game, waits 4 s and then starts over. newDemoGame must come
            // before createBoard so the new board binds the new demoGame.turns. boardTable.remove
            // must come before createBoard, because createBoard overwrites the field and the old
            // table would stay on menuTable.
            stage.addAction(Actions.sequence(Actions.delay(4f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    newDemoGame();
                    boardTable.remove();
                    createBoard();
                    startTurnIfNeeded();
                }
            })));

        } else {
            // Each applied move starts the next worker, so the demo keeps playing until it ends or
            // is stopped.
            startAiMove();
        }
    }

    private void startTurnIfNeeded() {
        // Only a running game gets a move, so a finished game waiting out its 4 s restart delay
        // gets no extra move. This is called from build, resume and the restart runnable.
        if (demoGame.turns.getStatus() == 0) {
            startAiMove();
        }
    }

    private synchronized void startAiMove() {
        // Stopping first keeps the number of workers that aiThread refers to at one or zero, even
        // when build runs again on resize.
        stopAiThread();

        aiThread = new Thread(new Runnable() {
            @Override
            public void run() {

                final Thread worker = Thread.currentThread();
                Random random = getApp().getRandom();
                final int col = AiPlayer.chooseMove(random,
                        new Board(demoGame.turns.grid), demoGame.turns.sideToMove, demoGame.currentLevel());

                // An interrupt that arrives during the search ends the worker here, so it posts no
                // move.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                try {
                    // The pause is 500 + nextInt(1500) ms, so 500 to 1999 ms. An interrupt while
                    // sleeping throws, is caught, and ends the worker without posting.
                    Thread.sleep(500 + random.nextInt(1500));
                } catch (Exception ignore) {
                    return;
                }

                // postRunnable runs applyAiMove on the libGDX render thread, where the board view
                // and stage actors are changed.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {

                        // A worker stopped or replaced since it posted no longer plays the demo.
                        if (worker != aiThread) {
                            return;
                        }
                        applyAiMove(col);
                    }
                });
            }
        });
        aiThread.start();
    }

    /**
     * Only requests a stop and clears the field; it does not wait for the thread. A move that a
     * worker already posted is dropped when it runs, as the worker is no longer aiThread.
     */
    private synchronized void stopAiThread() {
        // Only a live worker is interrupted, but the field is cleared either way, and that alone
        // is enough to make posted moves stale.
        if (aiThread != null && aiThread.isAlive()) {
            aiThread.interrupt();
        }
        aiThread = null;
    }

    public Skin getSkin() {
        return game.session.getSkin();
    }

    /**
     * The buttons are looked up by the names set in buildMenuButtons, and each null check skips a
     * button that is not on the stage.
     */
    private void styleMenuButtons() {

        GameContext gc = getApp();
        TextureRegion textureRegion;
        float margin = 0.08f, size = 0.55f;

        textureRegion = gc.getAssets().getUiControlRegion("menu_play");
        TextButton btn1 = stage.getRoot().findActor("but1");
        if (btn1 != null) LabelFactory.addIcon(btn1, textureRegion, size, margin, 0.5f);

        textureRegion = gc.getAssets().getUiControlRegion("menu_player1");
        TextButton btn2 = stage.getRoot().findActor("but2");
        if (btn2 != null) LabelFactory.addIcon(btn2, textureRegion, size, margin, 0.5f);

        textureRegion = gc.getAssets().getUiControlRegion("menu_player2");
        TextButton btn3 = stage.getRoot().findActor("but3");
        if (btn3 != null) LabelFactory.addIcon(btn3, textureRegion, size, margin, 0.5f);

        textureRegion = gc.getAssets().getUiControlRegion("menu_online");
        TextButton btn4 = stage.getRoot().findActor("but4");
        if (btn4 != null) LabelFactory.addIcon(btn4, textureRegion, size, margin, 0.5f);

        textureRegion = gc.getAssets().getUiControlRegion("menu_puzzles");
        TextButton btn5 = stage.getRoot().findActor("but5");
        if (btn5 != null) {
            LabelFactory.addIcon(btn5, textureRegion, size, margin, 0.50f);

            // Puzzle worlds 1 to 5 are each counted as out of 100, so scoreMax is 500. For
            // example, world scores of 100, 40, 0, 0 and 0 give 140 of 500.
            int scoreMax = 0, score = 0;
            for (int i = 1; i <= 5; i++) {
                scoreMax += 100;
                LevelProgress lp = new LevelProgress(gc, i);
                score += lp.getWorldScore().value;
            }
            String line = gc.getString("puzzles_label_completed");
            // The line is wrapped in colour markup, so it reads "( <completed text> <formatted
            // score> )" in light grey under the puzzles icon.
            LabelFactory.addLabel(btn5, "[#E2E2E2]( " + line + " " + StringUtils.formatScore(scoreMax, score, 0, true) + " )[]",
                    gc.getSkin(), "label_tiny", 0.5f, 0.20f, 1);
        }
    }

    private Table createMenuTable() {

        // menuTable must be set before createBoard, because createBoard adds boardTable to it.
        menuTable = new Table();

        getApp().getSettings().addBackground(stage, menuTable);

        createBoard();

        return menuTable;
    }

    private Table buildMenuButtons() {
        TextButton btn;

        Skin skin = getSkin();
        GameContext gc = getApp();
        Assets assets = gc.getAssets();

        // h leaves out the top inset, so the portrait test, the button layout and the quit button
        // all use the height below it.
        final float w = stage.getWidth(),
                h0 = stage.getHeight(),
                topH = LayoutHelper.getVerticalInset(),
                h = h0 - topH, // clear top bar
                menuW = Math.round(0.92f * w),
                menuH = Math.round(menuW * 0.69f),
                u = gc.unitLarge;

        Table table = new Table();

        boolean isPremium = gc.isPremium();
        boolean hasQuitButton = !gc.isIos;
        // The banner is shown only to non-premium users who have solved at least 10 puzzles, as
        // counted by SolveCounter.
        boolean isAd = !isPremium && SolveCounter.count(gc.getPreferences()) >= 10;

        Rectangle titleRect, rect1, rect2, rect3, rect4, rect5, rect6;

        if (w < h) {
            // Only the even RangeList entries, 0, 2, 4, 6 and 8, hold buttons. rect1 takes entry 8
            // and rect5 takes entry 0.
            String layout = "18,1,18,1,18,1,18,1,18";
            RangeList rl = new RangeList(layout, 0.27f, 0.75f);

            titleRect = LayoutHelper.rect(stage, 0.15f, 0.85f, 0.85f, 1.0f);

            rect1 = LayoutHelper.rect(stage, 0.05f, 0.95f, rl.getStart(8), rl.getEnd(8));
            rect2 = LayoutHelper.rect(stage, 0.05f, 0.95f, rl.getStart(6), rl.getEnd(6));
            rect3 = LayoutHelper.rect(stage, 0.05f, 0.95f, rl.getStart(4), rl.getEnd(4));
            rect4 = LayoutHelper.rect(stage, 0.05f, 0.95f, rl.getStart(2), rl.getEnd(2));
            rect5 = LayoutHelper.rect(stage, 0.05f, 0.95f, rl.getStart(0), rl.getEnd(0));

            rect6 = LayoutHelper.rect(stage, 0.05f, 0.95f, 0.15f, 0.25f);

            // When the banner is shown, RectLayout is skipped and the rects keep the fixed
            // fractions set above.
            if (!isAd) {
                RectLayout.layoutButtons(h, 0.15f, 1.0f, 0.01f, 1.0f, titleRect, rect1, rect2, rect3, rect4, rect5, rect6);
            }
        } else {
            String layout = "19,1,19,1,19,1,19,1,19";
            RangeList rl = new RangeList(layout, 0.37f, 0.99f);

            titleRect = LayoutHelper.rect(stage, 0.05f, 0.40f, 0.77f, 0.95f);

            rect1 = LayoutHelper.rect(stage, 0.44f, .99f, rl.getStart(8), rl.getEnd(8));
            rect2 = LayoutHelper.rect(stage, 0.44f, .99f, rl.getStart(6), rl.getEnd(6));
            rect3 = LayoutHelper.rect(stage, 0.44f, .99f, rl.getStart(4), rl.getEnd(4));
            rect4 = LayoutHelper.rect(stage, 0.44f, .99f, rl.getStart(2), rl.getEnd(2));
            rect5 = LayoutHelper.rect(stage, 0.44f, .99f, rl.getStart(0), rl.getEnd(0));

            rect6 = LayoutHelper.rect(stage, 0.46f, .99f, 0.20f, 0.35f);

            if (!isAd) {
                RectLayout.layoutButtonsRight(stage, 0.20f, 1.0f, 0f, 1.0f, titleRect, rect1, rect2, rect3, rect4, rect5, rect6);
            }
        }

        final String lang = gc.getSettings().getLangCode();
        // The title image region is chosen by language code, so each language needs its own
        // "title1" region in the atlas.
        Image backImg = new Image(assets.getUiMenuRegion("title1" + lang));
        SkinUtils.fitActor(backImg, titleRect, 0.01f, 0.01f);
        table.addActor(backImg);

        btn = new TextButton(gc.getString("menu_but1"), skin, "button_big");
        // Only the first button's label is scaled up, to 1.5.
        btn.getLabel().setFontScale(1.5f);
        btn.setName("but1");
        btn.setPosition(rect1.x, rect1.y);
        btn.setSize(rect1.width, rect1.height);
        // The second colour passed is the button colour shaded by a factor, and the factor differs
        // per button: 0.6, 0.7, then 0.8.
        ButtonStyles.applyStyle(btn, ButtonStyles.ButtonStyle.STYLE_CUSTOM, assets.uiControlsAtlas, playColor, ColorUtil.shade(playColor, 0.6f), outlineColor);

        btn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Stopping the worker before changing screens clears aiThread, so a move it
                // already posted is dropped.
                stopAiThread();
                game.showScreen(MainGame.SCREEN_GAME, screenId);
            }
        });
        table.addActor(btn);

        btn = new TextButton(gc.getString("menu_but2"), skin, "button_big");
        // Only the second and fifth buttons get a press scale, of 0.85.
        ButtonStyles.setPressScale(btn, 0.85f);
        btn.setName("but2");
        btn.setPosition(rect2.x, rect2.y);
        btn.setSize(rect2.width, rect2.height);
        ButtonStyles.applyStyle(btn, ButtonStyles.ButtonStyle.STYLE_CUSTOM, assets.uiControlsAtlas, player1Color, ColorUtil.shade(player1Color, 0.7f), outlineColor);
        btn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                stopAiThread();
                game.showScreen(MainGame.SCREEN_ONE_PLAYER, screenId);
            }
        });
        table.addActor(btn);

        btn = new TextButton(gc.getString("menu_but3"), skin, "button_big");
        btn.setName("but3");
        btn.setPosition(rect3.x, rect3.y);
        btn.setSize(rect3.width, rect3.height);
        ButtonStyles.applyStyle(btn, ButtonStyles.ButtonStyle.STYLE_CUSTOM, assets.uiControlsAtlas, player2Color, ColorUtil.shade(player2Color, 0.8f), outlineColor);
        btn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                stopAiThread();
                game.showScreen(MainGame.SCREEN_TWO_PLAYERS, screenId);
            }
        });
        table.addActor(btn);

        btn = new TextButton(gc.getString("menu_but4"), skin, "button_big");
        btn.setName("but4");
        btn.setPosition(rect4.x, rect4.y);
        btn.setSize(rect4.width, rect4.height);
        ButtonStyles.applyStyle(btn, ButtonStyles.ButtonStyle.STYLE_CUSTOM, assets.uiControlsAtlas, onlineColor, ColorUtil.shade(onlineColor, 0.8f), outlineColor);
        btn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                stopAiThread();
                game.showScreen(MainGame.SCREEN_ONLINE, screenId);
            }
        });
        table.addActor(btn);

        btn = new TextButton(gc.getString("menu_but5"), skin, "button_big");
        ButtonStyles.setPressScale(btn, 0.85f);
        btn.setName("but5");
        btn.setPosition(rect5.x, rect5.y);
        btn.setSize(rect5.width, rect5.height);
        ButtonStyles.applyStyle(btn, ButtonStyles.ButtonStyle.STYLE_CUSTOM, assets.uiControlsAtlas, puzzlesColor, ColorUtil.shade(puzzlesColor, 0.8f), outlineColor);
        btn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                stopAiThread();
                game.showScreen(MainGame.SCREEN_PUZZLE_WORLDS, screenId);
            }
        });
        table.addActor(btn);

        // One copy of the settings text colour is used for the footer label markup and to tint
        // every icon in the footer and the quit icon.
        Color textColor = new Color(gc.getSettings().getTextColor());
        Label label = new Label("[#" + textColor.toString() + "]Example Studio  \u00a9 2022[]",
                skin, "label_tiny");
        label.setAlignment(Align.left);
        label.setPosition(rect6.x, rect6.y + rect6.height / 2f);
        table.addActor(label);

        // The footer icons are unitSmall * 4 square, spaced u / 6 apart, and their y is the middle
        // of rect6 lowered by half a unitMedium.
        float butHeight = game.session.unitSmall * 4f, butSpace = u / 6f, x, y = rect6.y + rect6.height / 2f - game.session.unitMedium / 2f;

        // The icons are placed from the right edge of rect6 leftward. With a right edge at 1000, a
        // size of 80 and spacing of 10, settings, help, trophy and theme start at x 920, 830, 740
        // and 650.
        x = rect6.x + rect6.getWidth() - butHeight;

        Image img = new Image(assets.uiControlsAtlas.findRegion("butsettings2"));
        img.setSize(butHeight, butHeight);
        img.setPosition(x, y);
        img.setColor(textColor);
        img.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                showSettingsMenu();
            }
        });
        table.addActor(img);
        x -= butHeight + butSpace;

        img = new Image(assets.uiControlsAtlas.findRegion("buthelp2"));
        img.setSize(butHeight, butHeight);
        img.setPosition(x, y);
        img.setColor(textColor);
        img.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                showHelp();
            }
        });
        table.addActor(img);
        x -= butHeight + butSpace;

        img = new Image(assets.uiControlsAtlas.findRegion("buttrophy"));
        img.setSize(butHeight, butHeight);
        img.setPosition(x, y);
        img.setColor(textColor);
        img.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                showStats();
            }
        });
        table.addActor(img);
        x -= butHeight + butSpace;

        img = new Image(assets.uiControlsAtlas.findRegion("buttheme"));
        img.setSize(butHeight, butHeight);
        img.setPosition(x, y);
        img.setColor(textColor);
        table.addActor(img);
        img.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                showThemePicker();
            }
        });

        // The quit icon is left out on iOS.
        if (hasQuitButton) {
            // quit button
            float quitGap = u / 2f, quitHeight = butHeight / 2f;
            // The quit icon is half the footer icon size and sits quitGap in from the top-right
            // corner of the area below the inset. In landscape its right edge lines up with the
            // title rect instead.
            x = w - quitHeight - quitGap;
            y = h - quitHeight - quitGap;
            if (w > h) {
                // landscape
                x = titleRect.x + titleRect.width - quitHeight;
            }

            img = new Image(assets.uiControlsAtlas.findRegion("butquit"));
            img.setSize(quitHeight, quitHeight);
            img.setPosition(x, y);
            img.setColor(textColor);
            table.addActor(img);
            img.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    confirmQuit();
                }
            });
        }
        if (isAd) {

            final AdData.Ad ad = AdData.fetch(23, gc.getLocale(), gc.isIos);
            // premium decides both the icon the banner shows and what a click on it does.
            final boolean premium = AdRules.isPremiumAd(ad, gc.getPreferences(), gc.getLocale(), gc.isPremium());

            // A null ad adds no banner, and the table is returned without one.
            if (ad != null) {

                float pad = Math.min(w, h) * 0.04f;

                // A semi-transparent solid colour, stretched as the banner background.
                SpriteDrawable sprite0 = new DrawableCache().get(0x20202090);

                float gap = u;

                float width = w - 2f * pad;
                TextureAtlas.AtlasRegion region = assets.lorveraAppsAtlas.findRegion(ad.iconName);
                // The icon is the ad's own region, or the premium icon for a premium ad. If that
                // region is missing, the launcher icon is used.
                TextureAtlas.AtlasRegion region2 = !premium ? region : assets.uiControlsAtlas.findRegion("icon_premium");
                if (region2 == null) region2 = assets.uiControlsAtlas.findRegion("ic_launcher");

                AdBanner adTable = new AdBanner(skin);

                // layout returns the content height, or 0 when the icon, title or body is null,
                // and in that case the banner is only its two gaps tall.
                float height = adTable.layout(width, 0f, region2, ad.title, ad.body, sprite0, game.session.unitSmall * 5f);
                // Every click is tracked first. A premium ad then opens the premium screen, and
                // any other ad passes its target to trackEventWith(10, ...).
                adTable.addListener(new ClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        gc.trackEventWith(6, getApp().getName() + "_InHouseAd|" + ad.iconName);

                        if (premium) {
                            showPremium();
                        } else {
                            gc.trackEventWith(10, ad.target);
                        }
                    }
                });

                // keep the banner below the footer row
                float bannerHeight = height + gap * 2f, bannerTop = gap + bannerHeight;
                // When bannerTop passes rect6.y, y works out to gap + rect6.y - bannerHeight, so
                // the banner's top edge lands at rect6.y + gap. For example, a gap of 20, a height
                // of 100 and rect6.y of 150 give y = 30. Otherwise the banner sits one gap above
                // the bottom.
                adTable.setPosition((w - width) / 2f, bannerTop > rect6.y ? gap - (bannerTop - rect6.y - gap) : gap);
                adTable.setSize(width, bannerHeight);
                table.addActor(adTable);

                PromoHelper.attach(gc, stage, table, adTable);
            }
        }
        return table;
    }

    /**
     * A row that holds the ad icon in one cell and a column with the title and wrapped body text
     * in the next.
     */
    private class AdBanner extends Table {
        Skin skin;

        public AdBanner(Skin skin) {
            super(skin);

            this.skin = skin;
        }

        public float layout(float width, float height, TextureRegion icon, String title, String body, Drawable bg, float imgWidth) {

            // Missing icon, title or body returns before any actor is added, leaving the banner
            // empty.
            if (icon == null || title == null || body == null) {
                return 0;
            }
            if (bg != null) {
                setBackground(bg);
            }

            GameContext gc = getApp();

            float u = gc.unitLarge;

            // A Table normally passes touches only to its children, so this lets a tap anywhere on
            // the banner, background included, reach its ClickListener.
            setTouchable(Touchable.enabled);

            Image img = new Image(new TextureRegionDrawable(icon));
            img.setSize(imgWidth, imgWidth);
            img.setScaling(Scaling.fillX);
            img.setName("image2");

            Table table2 = new Table();

            Label label;
            float size1, size2;

            label = new Label(title, skin, "label_small");
            label.setColor(Color.WHITE);
            label.setName("label1");
            label.setAlignment(Align.left);
            table2.add(label).align(Align.left);
            size1 = SkinUtils.textHeight(label, 0f);

            table2.row();
            label = new Label(body, skin, "label_tiny");
            label.setColor(Color.WHITE);
            label.setName("label2");
            label.setWrap(true);
            label.setAlignment(Align.left);
            // The body wraps at width - imgWidth - 2u, and the next line measures its height at
            // that same width, so the returned height matches the text as drawn.
            table2.add(label).align(Align.left).width(width - imgWidth - u*2f);
            size2 = SkinUtils.textHeight(label, width - imgWidth - u * 2f);

            add(img).width(imgWidth).height(imgWidth).align(Align.top).padLeft(u*2f);
            add(table2).width(width - imgWidth);

            pad(u/2f);

            // The taller of the two text heights added together or the icon wins. For example, a
            // title of 30, a body of 60 and an icon of 100 give 100.
            return Math.max(size1 + size2, imgWidth);
        }
    }

    @Override
    public void build() {

        background = getApp().getSettings().getThemeColor();

        createStage();

        // The menu table is added first, so the background and board draw under the buttons table.
        Stack stack = new Stack();
        stack.setFillParent(true);
        stack.add(createMenuTable());
        stack.add(buildMenuButtons());

        stage.addActor(stack);
        Gdx.input.setInputProcessor(stage);

        addBackKeyListener(stage);

        // styleMenuButtons is deferred to the next render, which looks up the named buttons on the
        // stage built here.
        pendingLayout = true;
        // build runs again on every resize, and startAiMove first stops any running worker, so the
        // demo continues on the new board.
        startTurnIfNeeded();

        showLog(true);

        // The privacy dialog is shown only when a host exists, its showAds flag is set and
        // PromoHelper agrees.
        if (game.host != null && game.host.showAds && PromoHelper.shouldShow(game.session)) {
            showPrivacy();
        }
    }

    @Override
    public void pause() {
        super.pause();
        // Stops the demo worker while the app is paused, and resume starts it again if the game is
        // still running.
        stopAiThread();
    }

    @Override
    public void render(float delta) {
        // Alpha is forced to 1 so the theme colour fills the screen opaquely.
        Gdx.gl.glClearColor(background.r, background.g, background.b, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        float deltaTime = Gdx.graphics.getDeltaTime();
        stage.act(deltaTime);
        stage.draw();

        if (currentMessage != null) {
            // The message is advanced with its own read of the frame delta.
            currentMessage.update(Gdx.graphics.getDeltaTime());
        }

        if (pendingLayout) {
            pendingLayout = false;
            styleMenuButtons();
        }
    }

    @Override
    public void resize(int width, int height) {
        // Every resize rebuilds the whole screen, and the new board binds to the existing
        // demoGame, so the game in progress is kept.
        build();
    }

    @Override
    public void resume() {
        super.resume();
        // The worker stopped in pause is restarted only if the demo game has not finished.
        startTurnIfNeeded();
    }

}

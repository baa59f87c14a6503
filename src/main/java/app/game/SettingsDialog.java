/*
 * Builds a scrolling settings popup in two passes: the first loop adds one toggle or chooser row
 * per setting number, named "WINDOW_SETTING" plus that number, with a volume slider under the
 * sounds row; the second loop adds help, share, rate, privacy, premium and about rows that forward
 * action strings or send app events. A click either changes a setting directly and calls
 * refresh(), or opens a sub-dialog whose optionCallback calls refresh() and then forwards the
 * action to this dialog's callback. refresh() finds the rows by name and redraws their titles and
 * icons from the current settings, and it reads the volumeSlider that buildContent creates.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import app.ui.dialog.FontSizeDialog;
import app.ui2.ActionCallback;
import app.ui2.DrawableCache;
import app.ui2.Drawables;
import app.ui2.ImageTextRow;
import app.ui2.OptionRow;
import app.ui2.PopupDialog;
import app.ui2.TextBlock;
import app.ui2.VolumeSlider;

public class SettingsDialog extends PopupDialog {
    /**
     * Same object as app.session; kept as a shorter handle for strings, assets and settings.
     */
    final GameContext context;
    final MainGame app;
    /**
     * Receives action strings such as "sounds", "SHOW_HELP" or "SHOW_PREMIUM"; the direct click
     * handlers check it for null before use.
     */
    final ActionCallback callback;
    /**
     * Set when the sounds row (setting 1) is built; refresh() resets its position from the stored
     * volume.
     */
    VolumeSlider volumeSlider = null;

    public SettingsDialog(MainGame app, ActionCallback callback) {
        // The title text and skin come from the session before the fields are assigned, because
        // super() must run first.
        super(app.session.getString("window_settings_title"), app.session.getSkin(), "dialog");
        this.app = app;
        this.context = app.session;
        this.callback = callback;
    }

    @Override
    public void buildContent(Stage stage) {

        // The top side gets three times the padding of the other sides.
        pad(context.unitLarge);
        padTop(context.unitLarge * 3);

        Skin skin = getSkin();

        // Content goes in an expanding cell, and the close button table sits on the next row
        // beneath it.
        Table table = new Table(skin);
        add(table).expand().fill();
        row();

        Table buttons = new Table(skin);
        add(buttons);

        Table optionsTable = new Table(skin);

        // One background drawable shared by every option row built in the first loop.
        SpriteDrawable bodyBackground = new DrawableCache().get(0xaaaaaa40);

        // Callback for the sub-dialogs
        final ActionCallback optionCallback = new ActionCallback() {

            @Override
            public void onAction(String action) {
                // Refresh first so the row icons show the new language or orientation, then pass
                // the same action up to the owner.
                refresh();
                // Call own parent callback's onAction()
                callback.onAction(action);
            }
        };
        // Width is 80% of the stage, capped at 30 small units, then rounded; e.g. stage width 1000
        // and unitSmall 20 give min(800, 600) = 600.
        float panelWidth = Math.round(Math.min(stage.getWidth() * 0.8f, context.unitSmall * 30));
        float panelHeight = Math.round(context.unitMedium * 4);

        float rowH = panelHeight;

        ScrollPane scroll = new ScrollPane(optionsTable, skin);
        // Scrollbars are drawn over the rows instead of taking layout space.
        scroll.setScrollbarsOnTop(true);

        // Make the settings opts
        for (int i = 0; i < 8; i++) {

            // Setting numbers run 1 to 8; index is effectively final, so the click listener below
            // can capture it.
            int index = i + 1;

            // Skip index 2
            if (index == 2) continue;
            // Skip index 7 (notifications)
            if (index == 7 ) continue;

            // Option 8 only when the platform supports it
            if (index == 8 && ! context.isPlatformActive()) continue;

            // Hide fullscreen for iOS
            if (context.isIos && index == 6) continue;

            // Any number without a case keeps an empty title and no icon or background.
            String title = "";
            TextureRegion icon = null;
            SpriteDrawable bg = null;

            switch (index) {

                case 1:
                    title = context.getString("window_settings_sounds");
                    // Checkbox icon: the checked region when sounds are on, the empty grey box
                    // otherwise.
                    icon = context.getSettings().sounds ?
                            context.getAssets().uiControlsAtlas.findRegion("blue_boxCheckmark") :
                            context.getAssets().uiControlsAtlas.findRegion("grey_box");
                    bg = bodyBackground;
                    break;
                case 3:
                    // Language
                    title = context.getString("window_settings_language");
                    icon = context.getAssets().getLangRegion(context.getLocale());
                    bg = bodyBackground;
                    break;
                case 4:
                    // Orientation
                    title = context.getString("window_settings_orientation");
                    // The region name is built from the stored value, so orientation 1 looks up
                    // "orientation1"; a value with no matching region gives a null icon from
                    // findRegion.
                    icon = context.getAssets().uiControlsAtlas.findRegion("orientation" + context.getSettings().orientation);
                    bg = bodyBackground;
                    break;
                case 5:
                    // Fontsize
                    title = context.getString("window_settings_fontsize");
                    icon = context.getAssets().uiControlsAtlas.findRegion("fontsize" + context.getSettings().fontSize);
                    bg = bodyBackground;
                    break;
                case 6:
                    // Fullscreen
                    title = context.getString("window_settings_fullscreen");
                    // Fullscreen is stored as an int and only the value 1 shows as checked.
                    icon = context.getSettings().fullscreen == 1 ?
                            context.getAssets().uiControlsAtlas.findRegion("blue_boxCheckmark") :
                            context.getAssets().uiControlsAtlas.findRegion("grey_box");
                    bg = bodyBackground;
                    break;
                case 7:
                    // Notifications
                    title = context.getString("window_settings_notifications");
                    icon = context.getSettings().notifications ?
                            context.getAssets().uiControlsAtlas.findRegion("blue_boxCheckmark") :
                            context.getAssets().uiControlsAtlas.findRegion("grey_box");
                    bg = bodyBackground;
                    break;
                case 8:
                    // Cast
                    title = context.getString("window_settings_cast");
                    icon = context.getAssets().uiControlsAtlas.findRegion("butcast");
                    bg = bodyBackground;
                    break;
                default:
                    break;
            }

            // Checkbox rows that are built here (sounds and fullscreen) get an indent of two
            // medium units; the others start at 0.
            float xstart = 0;
            if (index == 1 || index == 2 || index == 6 || index == 7) {
                xstart = context.unitMedium * 2;
            }

            OptionRow row = new OptionRow(skin);

            row.pad(context.unitLarge);
            row.setItem(panelWidth, rowH, title, icon, bg, xstart);
            // This name is how refresh() finds the row again with findActor, so the prefix must
            // match the one used there.
            row.setName("WINDOW_SETTING" + index);

            row.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {


                    // Sounds, fullscreen and notifications toggle at once and refresh. Language
                    // and orientation refresh later through optionCallback. The font-size choice
                    // is stored directly, then refreshes.
                    switch (index) {
                        // Toggle, tell the owner, then refresh so the checkbox icon flips.
                        case 1:
                            // Sounds
                            context.getSettings().toggleSounds();
                            if (callback != null) callback.onAction("sounds");
                            refresh();
                            break;
                        case 3:
                            // Language and orientation choices finish asynchronously;
                            // optionCallback refreshes the rows once the sub-dialog reports back.
                            LanguageDialog dialog = new LanguageDialog(context, optionCallback);
                            dialog.show(stage);
                            break;
                        case 4:
                            // Orientation
                            OrientationDialog orientationDialog = new OrientationDialog(context, optionCallback);
                            orientationDialog.show(stage);

                            break;
                        case 5:
                            FontSizeDialog fontsizeDialog = new FontSizeDialog(context, new FontSizeDialog.SizeListener() {
                                @Override
                                public void onSelected(int size) {
                                    // The new size is stored and tracked, then the rows are
                                    // refreshed; the owner callback is not called for font size.
                                    context.getSettings().setFontSize(size);
                                    context.trackEvent(16);
                                    refresh();
                                }
                            });
                            fontsizeDialog.show(stage);

                            break;
                        case 6:
                            // Fullscreen
                            context.getSettings().toggleFullscreen();
                            // Tracked with the same event code that the font-size choice uses.
                            context.trackEvent(16);

                            refresh();
                            break;

                        case 7:
                            // Notifications
                            context.getSettings().toggleNotifications();
                            if (callback != null) callback.onAction("notifications");
                            refresh();
                            break;
                        case 8:
                            // Cast
                            context.notifyReady();
                            break;

                        default:
                            break;
                    }
                }
            });
            // Every option row is preceded by a thin invisible spacer whose height is rowH/100 but
            // at least 1, so rowH 80 still gives 1.
            optionsTable.row();
            Image line = Drawables.solidRect(Color.CLEAR, 0, 0, 1, 1);
            optionsTable.add(line).size(panelWidth, Math.max(1, rowH / 100f)).pad(context.unitLarge / 4f);
            optionsTable.row();
            optionsTable.add(row).size(panelWidth, rowH).padLeft(context.unitLarge / 4f).padRight(context.unitLarge / 4f);

            if (index == 1) {
                volumeSlider = new VolumeSlider(skin);
                volumeSlider.pad(context.unitLarge);

                // The slider row is half the height of an option row.
                Slider volSlider = volumeSlider.createSlider(panelWidth, rowH / 2, bodyBackground, rowH / 2);

                optionsTable.row();
                optionsTable.add(volumeSlider).size(panelWidth, rowH / 2).padLeft(context.unitLarge / 4f).padRight(context.unitLarge / 4f);
                // Settings hold the volume as a fraction and the slider works in percent, so 0.35
                // shows as 35.
                volumeSlider.setPercent(context.getSettings().soundsVolume * 100);
                volSlider.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        final float volume = volSlider.getValue();
                        volumeSlider.updateLabel(volume);
                        // Divided by 100 on the way back, so slider value 35 stores 0.35.
                        context.getSettings().setSoundsVolume(volume / 100);

                    }
                });

                // While the slider is held, the scroll pane is told not to cancel touch focus, so
                // dragging the knob is not taken over as a scroll; release restores the default.
                volSlider.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        scroll.setCancelTouchFocus(false);
                        // Returning true claims the touch so that touchUp is delivered to this
                        // listener.
                        return true;
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        scroll.setCancelTouchFocus(true);
                    }
                });
            }

            if (index == 7) {
                String notificationText = context.getString("window_settings_notifications_text");

                TextBlock textBlock = new TextBlock(context.getSkin());

                textBlock.setText(panelWidth, rowH, notificationText, bg);
                optionsTable.row();
                optionsTable.add(textBlock)
                        .width(panelWidth)
                        .padLeft(context.unitLarge / 4f).padRight(context.unitLarge / 4f).align(Align.top);
            }


        }

        // Read once and used to choose between the two premium description strings.
        boolean premium = context.isPremium();

        // Guide, share, rate, privacy, premium, about rows
        for (int i = 0; i < 6; i++) {

            // Ids 10 to 15 are kept apart from the setting numbers 1 to 8 used above.
            int id = i + 10;

            TextureRegion icon = null;
            String title = "", desc = "";

            switch (id) {

                case 10:
                    // Guide
                    title = context.getString("set_help");
                    desc = context.getString("set_help_desc");
                    icon = context.getAssets().uiControlsAtlas.findRegion("buthelp");
                    break;
                case 11:
                    // Share
                    title = context.getString("set_share");
                    desc = context.getString("set_share_desc");
                    icon = context.getAssets().uiControlsAtlas.findRegion("butshare");
                    break;
                case 12:
                    // Rate
                    title = context.getString("set_rate");
                    desc = context.getString("set_rate_desc");
                    icon = context.getAssets().uiControlsAtlas.findRegion("butrate");
                    break;
                case 13:
                    // Privacy
                    title = context.getString("set_privacy");
                    desc = context.getString("set_privacy_desc");
                    icon = context.getAssets().uiControlsAtlas.findRegion("butprivacy");
                    break;
                case 14:
                    // Premium
                    title = context.getString("set_premium");
                    desc = premium ? context.getString("set_premium_desc2") : context.getString("set_premium_desc1");

                    icon = context.getAssets().uiControlsAtlas.findRegion("icon_premium");
                    break;
                case 15:
                    // About
                    StringBuilder sb = new StringBuilder();

                    title = context.getString("set_about");
                    sb.append("\"").append(context.getString("NAME")).append("\" v.").append(context.getString("VERSION"));
                    sb.append("\n").append("Example Studio " + (char) 169 + " 2017-2022");

                    if (context.isPremium()) {
                        sb.append("\n").append(context.getString("NOADS_VERSION"));
                    }

                    desc = sb.toString();
                    icon = context.getAssets().uiControlsAtlas.findRegion("ic_launcher");
                    break;
                default:
                    break;
            }


            ImageTextRow row = new ImageTextRow(skin);
            row.setContent(panelWidth, rowH, icon, title, desc, null);
            row.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {


                    // Ids 10, 13, 14 and 15 forward a string to the callback; share and rate
                    // instead call app.sendEvent with codes 3 and 2.
                    switch (id) {

                        case 10:
                            // Show guide

                            if (callback != null) callback.onAction("SHOW_HELP");
                            break;

                        case 11:
                            // Share

                            app.sendEvent(3);
                            break;

                        case 12:
                            // Show rate

                            app.sendEvent(2);
                            break;

                        case 13:
                            // Show privacy

                            if (callback != null) callback.onAction("SHOW_PRIVACY");
                            break;

                        case 14:
                            // Show purchases screen

                            if (callback != null) callback.onAction("SHOW_PREMIUM");
                            break;

                        case 15:
                            // Show log
                            if (callback != null) callback.onAction("SHOW_LOG");
                            break;

                        default:
                            break;
                    }


                }
            });

            optionsTable.row();
            // These rows get a white separator, unlike the clear spacers in the first loop.
            Image line = Drawables.solidRect(Color.WHITE, 0, 0, 1, 1);

            optionsTable.add(line).size(panelWidth, Math.max(1, rowH / 100f)).pad(context.unitLarge / 4f);
            optionsTable.row();
            optionsTable.add(row)
                    .width(panelWidth).padLeft(context.unitLarge / 4f).padRight(context.unitLarge / 4f).padTop(context.unitLarge / 4f);
        }


        table.add(scroll);

        // Close button

        final TextButton close = new TextButton(context.getString("but_label_close"), skin, "button_big");
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                hide();

            }
        });

        // The close button is enlarged to 1.5 times its preferred width and 1.3 times its
        // preferred height.
        buttons.add(close).size(close.getWidth() * 1.5f, close.getHeight() * 1.3f).padTop(context.unitLarge);

    }

    /**
     * Redraws settings 1 to 7 by name; findActor returns null for rows that were never added (such
     * as 2, 7, or fullscreen on iOS), and those are skipped, while the cast row is never updated
     * because its icon is fixed.
     */
    public void refresh() {

        for (int index = 0; index < 7; index++) {

            TextureRegion icon = null;
            String title = "";

            switch (index + 1) {

                case 1:
                    title = context.getString("window_settings_sounds");
                    icon = context.getSettings().sounds ?
                            context.getAssets().uiControlsAtlas.findRegion("blue_boxCheckmark") :
                            context.getAssets().uiControlsAtlas.findRegion("grey_box");
                    break;
                case 3:
                    // Language
                    title = context.getString("window_settings_language");
                    icon = context.getAssets().getLangRegion(context.getLocale());
                    break;
                case 4:
                    // Orientation
                    title = context.getString("window_settings_orientation");
                    icon = context.getAssets().uiControlsAtlas.findRegion("orientation" + context.getSettings().orientation);
                    break;
                case 5:
                    // Fontsize
                    title = context.getString("window_settings_fontsize");
                    icon = context.getAssets().uiControlsAtlas.findRegion("fontsize" + context.getSettings().fontSize);
                    break;
                case 6:
                    // Fullscreen
                    title = context.getString("window_settings_fullscreen");
                    icon = context.getSettings().fullscreen == 1 ?
                            context.getAssets().uiControlsAtlas.findRegion("blue_boxCheckmark") :
                            context.getAssets().uiControlsAtlas.findRegion("grey_box");
                    break;
                case 7:
                    // Notifications
                    title = context.getString("window_settings_notifications");
                    icon = context.getSettings().notifications ?
                            context.getAssets().uiControlsAtlas.findRegion("blue_boxCheckmark") :
                            context.getAssets().uiControlsAtlas.findRegion("grey_box");
                    break;
                default:
                    break;
            }


            OptionRow row = (OptionRow) findActor("WINDOW_SETTING" + (index + 1));
            if (row != null) {
                row.update(title, icon);
            }
        }

        // The slider also moves back to the stored volume, converted to percent as in
        // buildContent.
        volumeSlider.setPercent(context.getSettings().soundsVolume * 100);
    }


}

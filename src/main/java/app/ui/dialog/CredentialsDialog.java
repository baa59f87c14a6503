/*
 * Shows a login popup with two tap-to-edit fields (user name and password) and three buttons:
 * login, forgot-password and close. buildContent must run first: it stores the stage, creates the
 * fields as buttons named "name" and "password", and keeps the login button. onShown then finds
 * those buttons by name and attaches a hint label to each. Tapping a field opens a text prompt;
 * each accepted entry is stored, shown on its button (the password masked) and rechecked through
 * updateButtons, which makes login clickable only once both fields pass. Login sends the server
 * request behind a progress dialog and reports the outcome to the caller's ResultListener.
 */
package app.ui.dialog;

import app.PlatformInput;
import app.ui.AppContext;
import app.ui.ResultListener;
import app.ui.Strings;
import app.online.protocol.ErrorMessages;
import app.online.protocol.ServerApi;
import app.ui2.ButtonStyles;
import app.ui2.LabelFactory;
import app.ui2.PopupDialog;
import app.ui2.SkinUtils;
import app.util.StringUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class CredentialsDialog extends PopupDialog {

    /**
     * Text color for the per-field value labels, which updateButtons fills with the invalid-field
     * message.
     */
    private static final Color HINT_COLOR = new Color(0xFF5722FF);

    // Internal
    private Label[] valueLabels;
    /**
     * Becomes true after the first accepted text entry; until then updateButtons keeps login fully
     * disabled, even if both fields would pass.
     */
    private boolean edited;
    /**
     * Set by buildContent and used later to find the field buttons and to show child dialogs; it
     * is null before the dialog is built.
     */
    private Stage stage;
    /**
     * Holds the trimmed user name; the password below follows the same rule. Both start empty, so
     * both fields fail validation until edited.
     */
    private String userName;
    private String password;

    // UI
    private Button submitButton;

    // External
    private AppContext context;
    private ResultListener callback;
    /**
     * Shared server client from ServerApi.getInstance(); login, applying the response and reading
     * the profile all go through it.
     */
    private ServerApi session;

    public CredentialsDialog(AppContext app, String title, ResultListener OnClose) {
        super(title, app.getSkin(), "dialog");
        valueLabels = new Label[2];
        edited = false;
        this.userName = "";
        this.password = "";
        this.context = app;
        this.callback = OnClose;
        this.session = ServerApi.getInstance();
    }

    /**
     * Finds a field button by actor name and adds two labels into it through LabelFactory: a
     * caption with factor 0.85 and an empty value label with factor 0.15. The value label is
     * returned for updateButtons to write into. Returns null when no actor has that name, so it
     * must run after buildContent has put the buttons on the stage.
     */
    private Label attachLabel(String id, String text) {
        Skin skin = getSkin();
        float textSize = context.getAssets().getSettings().unitLarge;
        TextButton button = stage.getRoot().findActor(id);
        if (button == null) return null;
        LabelFactory.addLabel(button, text, skin, "label_tiny", textSize, 0.85f, Align.left);
        Label valueLabel = LabelFactory.addLabel(button, "", skin, "label_tiny", textSize, 0.15f, Align.left);
        valueLabel.setColor(HINT_COLOR);
        return valueLabel;
    }

    /**
     * Rechecks both fields, writes the level-3 invalid message into each failing field's label or
     * clears it, then sets the login button from the error count. Before any edit the button is
     * disabled and untouchable. After an edit with any error it is untouchable and tinted red,
     * though not flagged disabled. After an edit with zero errors it is clickable and white.
     * Example: user name "bob" (3 chars, below the minimum of 4) with a valid password gives
     * errors 1, so the button turns red.
     */
    private void updateButtons() {
        int index = 0;
        int errors = 0;
        // Index 0 is the user name and index 1 the password; the loop covers exactly these two.
        while (index <= 1) {
            boolean valid = isValid(index, index==0 ? userName : (index==1 ? password : ""));
            valueLabels[index].setText(valid ? "":getMessage(index, 3));
            if (!valid)
                errors++;
            index++;
        }
        if (edited) {
            if (errors == 0) {
                submitButton.setDisabled(false);
                submitButton.setTouchable(Touchable.enabled);
                submitButton.setColor(Color.WHITE);
            } else {
                submitButton.setDisabled(false);
                submitButton.setTouchable(Touchable.disabled);
                submitButton.setColor(Color.RED);
            }
        } else {
            submitButton.setDisabled(true);
            submitButton.setTouchable(Touchable.disabled);
            submitButton.setColor(Color.WHITE);
        }
    }

    /**
     * Maps a field index and a level to localized text: 1 is the prompt title, 2 the prompt hint,
     * 3 the short invalid message for the field label, and 4 the full rules sent through the
     * callback. Any other field or level yields an empty string.
     */
    private String getMessage(int fieldIndex, int level) {
        switch (fieldIndex) {
            case 0:
                if (level==1)
                    return Strings.localize(context,Strings.playerNameNickname);
                else if (level==2)
                    return Strings.localize(context, Strings.allowedLettersNumbers);
                else if (level==3)
                    return Strings.localize(context, Strings.invalidUsername);
                else if (level==4)
                    return Strings.localize(context, Strings.usernameRules);
                break;
            case 1:
                if (level==1)
                    return Strings.localize(context, Strings.passwordRegister);
                else if (level==2)
                    return Strings.localize(context, Strings.allowedCharsHint);
                else if (level==3)
                    return Strings.localize(context, Strings.invalidPassword);
                else if (level==4)
                    return Strings.localize(context, Strings.passwordRules);
                break;
        }
        return "";
    }

    /**
     * Opens a text prompt for one field. The user name is prefilled with the button text trimmed,
     * which drops the leading space added on entry; the password prompt always starts empty, so
     * the masked stars are never edited.
     */
    private void openInput(Actor inputFieldActor, int fieldIndex) {
        TextButton button = (TextButton) inputFieldActor;
        Input.TextInputListener listener = new Input.TextInputListener() {
            @Override
            public void input(String text) {
                edited = true;
                // If the trimmed input is empty, the stored value and the button stay unchanged.
                text = text.trim();
                if (!StringUtils.isEmpty(text)) {
                    // An invalid entry is still stored and shown; the rules are reported through
                    // the callback, and updateButtons then marks the field and blocks login.
                    if (!isValid(fieldIndex, text))
                        callback.onResult(getMessage(fieldIndex, 4));
                    if (fieldIndex==0)
                        userName = text;
                    else if (fieldIndex==1)
                        password = text;
                    valueLabels[fieldIndex].setText("");
                    // The button shows the user name with a leading space and the password as one
                    // star per character, e.g. "abcd" becomes "****".
                    if (fieldIndex==0)
                        text = " "+text;
                    else if (fieldIndex==1)
                        text = maskPassword(text);
                    button.setText(text);
                    updateButtons();
                }
            }

            @Override
            public void canceled() {
            }
        };
        String title = getMessage(fieldIndex, 1);
        String text = button.getText().toString().trim();
        String hint = getMessage(fieldIndex, 2);
        requestTextInput(listener, title, (fieldIndex==1?"":text), hint);
    }

    /**
     * User names must pass StringUtils.isValidUsername with bounds 4 and 24, and passwords
     * isValidPassword with bounds 4 and 16; empty text fails for either field.
     */
    private boolean isValid(int fieldIndex, String text) {
        if (StringUtils.isEmpty(text)) return false;
        if (fieldIndex==0)
            return StringUtils.isValidUsername(text, 4, 24);
        else if (fieldIndex==1)
            return StringUtils.isValidPassword(text, 4, 16);
        return false;
    }

    /**
     * Shows a progress dialog that cannot be dismissed and starts login only from its onShown, so
     * the request begins once that dialog is on screen. Both outcomes hide the progress dialog
     * first. On success the response is applied to the session, the profile is saved to
     * preferences and the caller gets onDone. On error the message goes through ErrorMessages, and
     * code 21 also calls onDone.
     */
    private void confirm() {
        new WaveTextDialog(context,
                Strings.localize(context, Strings.sendingData), new WaveTextDialog.ShownListener() {
            @Override
            public void onShown(WaveTextDialog dialog) {
                // The stored password is passed through StringUtils.normalize before sending; the
                // user name is sent as stored.
                String pass = StringUtils.normalize(password);
                session.login(userName, pass, new ServerApi.ResponseCallback() {
                    @Override
                    public void onError(int code, String message) {
                        dialog.hide();
                        ErrorMessages.showError(callback, context, code, message);
                        if (code==21)
                            callback.onDone();
                    }

                    @Override
                    public void onSuccess(String data) {
                        dialog.hide();
                        session.applyLoginResponse(data);
                        session.getUserProfile().save(context.getPreferences());
                        callback.onDone();
                    }
                });
            }
        }).disableDismiss().show(stage);
    }

    /**
     * Returns one star per character, or an empty string for empty text.
     */
    private String maskPassword(String text) {
        if (StringUtils.isEmpty(text)) return "";
        return StringUtils.repeat(text.length(), '*');
    }

    /**
     * Builds the dialog with the localized login title and shows it on the given stage.
     */
    public static void showDialog(AppContext app, Stage stage, ResultListener OnClose) {
        CredentialsDialog dialog = new CredentialsDialog(app, Strings.localize(app, Strings.userLogin),
                OnClose);
        dialog.show(stage);
    }

    /**
     * Lays out a scrollable column (the two fields and a help hint) above a column of three
     * buttons. Width example: a 1280×720 stage is landscape, so unit is round(1280 × 0.75) = 960
     * and each field is 960 × 0.95 = 912 wide; a portrait stage uses 0.92 instead.
     */
    @Override
    public void buildContent(Stage stage) {
        this.stage = stage;
        TextureAtlas atlas = context.getAssets().getUiAtlas();
        float width = stage.getWidth();
        float height = stage.getHeight();
        float textSize = context.getAssets().getSettings().unitLarge;
        float unit = Math.round(width * (width > height ? 0.75f : 0.92f));
        // With textSize 40, edge is 20 and spaceY is 10.
        int edge = (int) (textSize / 2);
        int spaceY = (int) (textSize / 4);

        pad(textSize);
        padTop(3 * textSize);

        Skin skin = getSkin();
        Table scrollTable = new Table(skin);
        add(scrollTable).expand().fill();
        row();
        Table controlsRow = new Table(skin);
        add(controlsRow);

        // Text input fields
        Table editTable = new Table(skin);

        float fieldWidth = unit * 0.95f;
        float fieldHeight = SkinUtils.getFontHeight(skin, "default") * 5;
        // One listener serves both fields and picks the field by actor name, so these names must
        // match the ones set below and looked up in onShown.
        ClickListener inputFieldListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor actor = event.getListenerActor();
                String name = actor.getName();
                if (name.equals("name"))
                    openInput(actor, 0);
                else if (name.equals("password"))
                    openInput(actor, 1);
            }
        };
        TextButton button = new TextButton(userName, skin, "button_normal");
        button.setName("name");
        button.addListener(inputFieldListener);
        button.getLabel().setWrap(true);
        ButtonStyles.apply(button, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, atlas);
        editTable.add(button).size(fieldWidth, fieldHeight*1).padTop(textSize);
        editTable.row();

        button = new TextButton(maskPassword(password), skin, "button_normal");
        button.setName("password");
        button.addListener(inputFieldListener);
        ButtonStyles.apply(button, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, atlas);
        editTable.add(button).size(fieldWidth, fieldHeight*1).padTop(textSize);
        editTable.row();

        Label hint = new Label(Strings.localize(context, Strings.loginHelp), skin, "label_tiny");
        hint.setWrap(true);
        hint.setColor(Color.LIGHT_GRAY);
        editTable.add(hint).width(fieldWidth).padLeft(spaceY).padTop(edge).padBottom(edge);
        editTable.row();

        ScrollPane editPane = new ScrollPane(editTable,skin, "scrollpane_transparent");
        scrollTable.add(editPane).width(fieldWidth);
        // Only vertical scrolling is allowed, so the column stays at fieldWidth.
        editPane.setScrollingDisabled(true, false);

        // Control buttons
        TextButton textButton = new TextButton(Strings.localize(context, Strings.login), skin, "button_big");
        textButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                confirm();
            }
        });
        controlsRow.add(textButton).size(fieldWidth,
                textButton.getHeight() * 1.1f).padTop(spaceY).expand().padLeft(textSize).padRight(textSize);
        controlsRow.row();
        // Login starts disabled and untouchable; only updateButtons, run after an accepted entry,
        // can turn it on.
        textButton.setDisabled(true);
        textButton.setTouchable(Touchable.disabled);
        this.submitButton = textButton;

        textButton = new TextButton(Strings.localize(context, Strings.forgotPassword)+"...",
                 skin, "button_big");
        textButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens the recovery dialog on the same stage and passes the caller's listener on
                // to it.
                NameEmailDialog.show(context, stage,
                        callback);
            }
        });
        controlsRow.add(textButton).size(fieldWidth,
                textButton.getHeight() * 1.1f).padTop(spaceY).expand().padLeft(textSize).padRight(textSize);
        controlsRow.row();

        textButton = new TextButton(Strings.localize(context, Strings.close),
                skin,
                "button_big");
        textButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        controlsRow.add(textButton).size(fieldWidth, textButton.getHeight() * 1.1f).padTop(spaceY).expand().padLeft(textSize).padRight(textSize);
        controlsRow.row();
    }

    @Override
    public void onShown(Stage stage) {
        // Runs after the dialog is on the stage, because attachLabel finds the field buttons
        // through the stage root.
        valueLabels[0] = attachLabel("name", Strings.localize(context, Strings.loginNickname));
        valueLabels[1] = attachLabel("password", Strings.localize(context, Strings.password));
    }

    @Override
    public void hide() {
        super.hide();
    }

    /**
     * Any prefilled text replaces the description, so the hint appears only on an empty prompt.
     * Uses the app's platform input when one is provided, and falls back to libGDX's
     * Gdx.input.getTextInput otherwise.
     */
    public void requestTextInput(Input.TextInputListener callback, String title, String text, String description) {
        if (!StringUtils.isEmpty(text)) {
            description = "";
        }
        PlatformInput input = context.getPlatform();
        if (input == null) {
            Gdx.input.getTextInput(callback, title, text, description);
        } else {
            input.showTextInput(callback, title, text, description);
        }
    }
}

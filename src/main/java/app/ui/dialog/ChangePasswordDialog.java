/*
 * Runs a popup where the user types the old password, a new one and a repeat of it, then asks the
 * server to change the password. buildContent stores the stage and lays out three named text
 * buttons plus the save and close buttons. onShown then finds those buttons by name and attaches a
 * caption and an empty error label to each. Tapping a button opens a text prompt whose listener
 * stores the trimmed reply in one of three string fields, masks it on the button and calls
 * refresh, which revalidates all three fields and gates the save button. Saving compares the new
 * and repeat values, then sends the request from inside a progress dialog.
 */
package app.ui.dialog;

import app.ui2.PopupDialog;
import app.ui.AppContext;
import app.ui.ResultListener;
import app.ui.Strings;
import app.online.protocol.ErrorMessages;
import app.online.protocol.ServerApi;
import app.ui2.ButtonStyles;
import app.ui2.LabelFactory;
import app.ui2.SkinUtils;
import app.util.StringUtils;
import app.PlatformInput;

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

public class ChangePasswordDialog extends PopupDialog {

    // Colors
    private static final Color hintColor = new Color(0xff5722ff);

    // Listener
    private ResultListener listener;

    // Data

    private AppContext app;
    /**
     * Obtained once from ServerApi.getInstance in the constructor. It sends the change request and
     * receives the new password into the stored profile on success.
     */
    private ServerApi accounts;

    /**
     * Set in buildContent and read later by createHintLabel, to find the buttons by name, and by
     * confirmChange, to show the progress dialog on. Both need buildContent to have run first.
     */
    private Stage stage;

    // Items

    private Label[] labels = new Label[3];
    /**
     * Save button. It starts disabled and untouchable in buildContent, and after that only refresh
     * changes its state.
     */
    private Button confirmButton;

    // State

    private boolean edited = false;

    /**
     * Raw trimmed entries for fields 0, 1 and 2. They start empty, so the buttons show blank text
     * until the user types.
     */
    private String oldPassword = "";
    private String newPassword = "";
    private String repeatPassword = "";

    // =========================================================================================
    /**
     * Constructor
     */
    public ChangePasswordDialog(AppContext app, String title, ResultListener listener) {
        super(title, app.getSkin(), "dialog");

        // Application
        this.app = app;
        // Listener
        this.listener = listener;
        // Accounts
        accounts = ServerApi.getInstance();
    }

    /**
     * Adds two labels to the named button: a caption taking 0.85 of the row and an empty value
     * label taking 0.15. The value label is returned so refresh and the input listener can write
     * error text into it. If no actor with that name is under the stage root, it returns null, and
     * a later write to that field's label would throw.
     */
    private Label createHintLabel(String button, String text) {
        Skin skin = getSkin();
        float fontLabelSize = app.getAssets().getSettings().unitLarge;

        // The names looked up here are the ones given in buildContent: "passold", "passnew1" and
        // "passnew2".
        TextButton textButton = stage.getRoot().<TextButton>findActor(button);
        if (textButton != null) {
            LabelFactory.addLabel(textButton, text, skin,
                "label_tiny", fontLabelSize, 0.85f, Align.left);
            final Label labelValue = LabelFactory.addLabel(textButton, "", skin,
                    "label_tiny", fontLabelSize, 0.15f, Align.left);
            labelValue.setColor(hintColor);
            return labelValue;
        }

        return null;
    }

    /**
     * Refresh the UI
     */
    private void refresh() {

        String password;
        String message;
        int errorCount = 0;
        // Checks all three fields on every call, not just the one that changed, so untouched
        // fields also show the invalid message. Example: if only the old password "abcd" has been
        // entered, fields 1 and 2 are empty, each fails, and errorCount ends at 2.
        for (int field = 0; field <= 2; field++) {
            password = "";
            switch (field) {
                case 0:
                    password = oldPassword;
                    break;
                case 1:
                    password = newPassword;
                    break;
                case 2:
                    password = repeatPassword;
                    break;
            }
            boolean ok = isValidPassword(field, password);

            // Update error messages for input fields
            message = (ok) ? "" : getErrorMessage(field, 3);
            // A field that passes gets an empty string, which clears any earlier error under it.
            labels[field].setText(message);

            if (!ok)
                errorCount++;
        }

        // There are three outcomes. Before any reply the button stays disabled and untouchable.
        // With any error it stays untouchable and is tinted red. With all three fields valid it
        // becomes touchable and white. In the example above, errorCount 2 with edited true gives
        // the red, untouchable button.
        if (edited) {
            if (errorCount == 0) {
                confirmButton.setDisabled(false);
                confirmButton.setTouchable(Touchable.enabled);
                confirmButton.setColor(Color.WHITE);
            }
            else {
                confirmButton.setDisabled(false);
                confirmButton.setTouchable(Touchable.disabled);
                confirmButton.setColor(Color.RED);
            }
        }
        else {
            confirmButton.setDisabled(true);
            confirmButton.setTouchable(Touchable.disabled);
            confirmButton.setColor(Color.WHITE);
        }
    }


    /**
     * Get error messages
     */
    private String getErrorMessage(int field, int code) {
        // The field argument is not used; only code picks the text. 1 is the prompt title, 2 the
        // prompt hint, 3 the inline invalid message and 4 the alert with the rules. Any other code
        // gives an empty string.
        String message = "";
        switch(code) {
            case 1:
                message = Strings.localize(app, Strings.passwordRegister);
                break;
            case 2:
                message = Strings.localize(app, Strings.allowedCharsHint);
                break;
            case 3:
                message =  Strings.localize(app, Strings.invalidPassword);
                break;
            case 4:
                message =  Strings.localize(app, Strings.passwordRules);
                break;
        }

        return message;
    }

    /**
     * Show password input
     */
    private void showPasswordInput(Actor caller, final int field) {

        // Only the three field buttons carry the listener that leads here, so the cast holds.
        final TextButton textButton = (TextButton) caller;
        Input.TextInputListener inputListener = new Input.TextInputListener() {
            @Override
            public void input (final String text) {
                // Set before the blank check, so even a blank or whitespace-only reply marks the
                // dialog edited, though refresh is then not called.
                edited = true;

                String newText = text.trim();
                if (!StringUtils.isEmpty(newText)) {

                    // Check if valid
                    if (!isValidPassword(field, newText)) {
                        // Show alert
                        listener.onResult(getErrorMessage(field, 4));
                    }

                    // Set password
                    switch (field) {
                        // An invalid entry is still stored after the alert. refresh below then
                        // shows its inline error and keeps the save button untouchable.
                        case 0:
                            oldPassword = newText;
                            break;
                        case 1:
                            newPassword = newText;
                            break;
                        case 2:
                            repeatPassword = newText;
                            break;
                    }

                    // Clear previous error message
                    labels[field].setText("");

                    // Show starred password
                    String fieldValue = "";
                    // Every field is masked the same way, one asterisk per character, so the typed
                    // text is never put on the button.
                    switch (field) {
                        case 0:
                            fieldValue = maskPassword(newText);
                            break;
                        case 1:
                            fieldValue = maskPassword(newText);
                            break;
                        case 2:
                            fieldValue = maskPassword(newText);
                            break;
                    }
                    // The text goes on the button that opened this prompt, captured as textButton
                    // when the listener was made.
                    textButton.setText(fieldValue);

                    // Refresh
                    refresh();
                }
            }
            // Cancelling leaves every value and the edited flag unchanged.
            @Override
            public void canceled () {

            }
        };

        // The prompt title and hint come from codes 1 and 2. The prompt starts with empty text, so
        // showTextInput keeps the hint.
        String title = getErrorMessage(field, 1);
        String hint = getErrorMessage(field, 2);
        showTextInput(inputListener, title, "", hint);
    }

    /**
     * A value is valid when it is non-empty and accepted by StringUtils.isLengthInRange with
     * bounds 4 and 16. All three fields share this rule, and a field index outside 0 to 2 always
     * gives false.
     */
    private boolean isValidPassword(int field, String password) {
        if (!StringUtils.isEmpty(password)) {
            switch (field) {
                case 0:
                    return StringUtils.isLengthInRange(password, 4, 16);
                case 1:
                    return StringUtils.isLengthInRange(password, 4, 16);
                case 2:
                    return StringUtils.isLengthInRange(password, 4, 16);
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Submit password change
     */
    private void confirmChange() {

        // Normalize passwords
        final String oldValue = StringUtils.normalize(oldPassword);
        // The normalized copies are what get compared and sent; the stored raw fields stay as
        // typed.
        final String newValue = StringUtils.normalize(newPassword);
        final String repeatValue = StringUtils.normalize(repeatPassword);

        // A mismatch only reports the message through the listener and returns, without contacting
        // the server. Example: new "abcd1" with repeat "abcd2" stops here.
        if (!newValue.equals(repeatValue)) {
            listener.onResult(Strings.localize(app, Strings.newPasswordMismatch));
            return;
        }

        // The server request is made only from onShown, with the progress dialog already on
        // screen.
        final WaveTextDialog dialog = new WaveTextDialog(app, Strings.localize(app, Strings.sendingData),
            new WaveTextDialog.ShownListener() {
                @Override
                public void onShown(WaveTextDialog dialog) {

                    // Each branch hides the progress dialog first; no other code in this class
                    // closes it.
                    ServerApi.ResponseCallback callback = new ServerApi.ResponseCallback() {
                        @Override
                        public void onError(int code, String message) {
                            // Dismiss previous dialog
                            dialog.hide();

                            // Show error
                            ErrorMessages.showError(listener, app, code, message);

                            // Code 21 additionally calls onDone after the error is shown, as
                            // onSuccess does. Other codes leave this dialog open for another try.
                            if (code == 21) {
                                listener.onDone();
                            }

                        }

                        // The stored profile takes repeatValue, which equals newValue after the
                        // check above, and then the listener is told onDone.
                        @Override
                        public void onSuccess(String response) {
                            // Dismiss previous dialog
                            dialog.hide();

                            // Update user profile
                            accounts.getUserProfile().setPassword(repeatValue);
                            // Notify listener
                            listener.onDone();
                        }
                    };

                    // Request password change operation
                    accounts.changePassword(oldValue, newValue,  callback);
                }
            }
        );
        // The progress dialog goes on the same stage as this dialog; its onShown callback starts
        // the request.
        dialog.disableDismiss().show(stage);
    }

    /**
     * Example: "abcd" becomes "****". An empty value stays empty, so an unset field shows a blank
     * button.
     */
    private String maskPassword(String password) {
        if (StringUtils.isEmpty(password))
            return "";
        return StringUtils.repeat(password.length(), '*');
    }

    // =========================================================================================
    public static void show(final AppContext app, Stage stage, final ResultListener listener) {
        // Static entry point that builds the dialog with the localized change-password title and
        // shows it on the given stage.
        final String title = Strings.localize(app, Strings.changePassword);
        // Show dialog
        ChangePasswordDialog dialog = new ChangePasswordDialog(app, title, listener);
        dialog.show(stage);
    }

    @Override
    public void buildContent(Stage stage) {

        // Set
        this.stage = stage;

        // Texture atlas
        final TextureAtlas textureAtlas = app.getAssets().getUiAtlas();
        // Dimensions
        final float width = stage.getWidth();
        final float height = stage.getHeight();
        final float fontMediumSize = app.getAssets().getSettings().unitLarge;

        // Dimensions
        float w = Math.round(width * ((width > height) ? 0.75f : 0.92f));
        // w, computed above, is 75% of the stage width when the stage is wider than tall,
        // otherwise 92%; a 1280 by 720 stage gives 960. This padding is a quarter of the large
        // font unit, truncated, so a unit of 30 gives 7.
        final int dialogContentPadding = (int) (fontMediumSize / 4);
        pad(fontMediumSize).padTop(fontMediumSize * 3);

        // Frame
        final Skin skin = getSkin();

        // Main
        Table main = new Table(skin);
        // The fields table expands to fill the dialog, and the buttons table takes the row below
        // it.
        add(main).expand().fill();
        row();
        // Buttons
        Table buttons = new Table(skin);
        add(buttons);

        {
            // Textfields data

            Table tableTerms = new Table(skin);
            // Each field box is 95% of w, which is 912 in the 960 example, and five default-font
            // lines tall.
            final float boxTermsWidth = w * 0.95f;
            final float boxTermsHeight = SkinUtils.getFontHeight(skin, "default") * 5.0f;

            // Click listener
            ClickListener clickListener = new ClickListener() {
                // Routes a click by actor name to field index 0, 1 or 2. These names must match
                // the ones createHintLabel looks up in onShown.
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Actor caller = event.getListenerActor();
                    String name = caller.getName();
                    if (name.equals("passold")) {
                        showPasswordInput(caller, 0);
                    }
                    else if (name.equals("passnew1")) {
                        showPasswordInput(caller, 1);
                    }
                    else if (name.equals("passnew2")) {
                        showPasswordInput(caller, 2);
                    }
                }
            };

            // Shows the masked current value, which is empty on the first build.
            TextButton textButton = new TextButton(maskPassword(oldPassword), skin, "button_normal");
            textButton.setName("passold");
            textButton.addListener(clickListener);
            textButton.getLabel().setWrap(true);
            ButtonStyles.apply(textButton, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, textureAtlas);
            tableTerms.add(textButton).size(boxTermsWidth, boxTermsHeight * 1).padTop(fontMediumSize);
            tableTerms.row();

            textButton = new TextButton(maskPassword(newPassword), skin, "button_normal");
            textButton.setName("passnew1");
            textButton.addListener(clickListener);
            ButtonStyles.apply(textButton, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, textureAtlas);
            tableTerms.add(textButton).size(boxTermsWidth, boxTermsHeight * 1).padTop(fontMediumSize);
            tableTerms.row();

            textButton = new TextButton(maskPassword(repeatPassword), skin, "button_normal");
            textButton.setName("passnew2");
            textButton.addListener(clickListener);
            ButtonStyles.apply(textButton, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, textureAtlas);
            tableTerms.add(textButton).size(boxTermsWidth, boxTermsHeight * 1).padTop(fontMediumSize);
            tableTerms.row();

            final ScrollPane scrollPane = new ScrollPane(tableTerms, skin, "scrollpane_transparent");
            main.add(scrollPane).width(boxTermsWidth);
            // Horizontal scrolling is turned off and vertical scrolling stays on, so the field
            // list keeps its fixed width.
            scrollPane.setScrollingDisabled(true, false);
        }

        {
            // Submit button
            TextButton textButton = new TextButton(Strings.localize(app, Strings.saveNewPassword), skin, "button_big");
            textButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    confirmChange();
                }
            });

            buttons.add(textButton).size(w * 0.95f, textButton.getHeight() * 1.1f)
                .padTop(dialogContentPadding).expand().padLeft(fontMediumSize).padRight(fontMediumSize);
            buttons.row();

            // The button stays unusable until refresh finds all three entries valid.
            textButton.setDisabled(true);
            textButton.setTouchable(Touchable.disabled);

            // Set
            confirmButton = textButton;

            // Close button
            textButton = new TextButton(Strings.localize(app, Strings.close), skin, "button_big");
            textButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Exit dialog
                    hide();
                }
            });

            buttons.add(textButton).size(w * 0.95f, textButton.getHeight() * 1.1f)
                .padTop(dialogContentPadding).expand().padLeft(fontMediumSize).padRight(fontMediumSize);
            buttons.row();
        }
    }

    /**
     * Looks up the buttons added by buildContent, so it must run after it. These labels must exist
     * before any prompt reply reaches refresh or the input listener.
     */
    @Override
    public void onShown(Stage stage) {

        // Label hints
        labels[0] = createHintLabel("passold", Strings.localize(app, Strings.oldPassword));
        labels[1] = createHintLabel("passnew1", Strings.localize(app, Strings.newPassword));
        labels[2] = createHintLabel("passnew2", Strings.localize(app, Strings.repeatNewPassword));
    }

    /**
     * Only delegates to PopupDialog.hide.
     */
    @Override
    public void hide() {

        super.hide();
    }


    // =========================================================================================
    /**
     * Show input dialog
     */
    public void showTextInput(Input.TextInputListener listener, String title, String text, String hint) {
        // A non-empty initial text drops the hint; every caller in this class passes empty text.
        if(!StringUtils.isEmpty(text)) {
            hint = "";
        }

        // The platform input from AppContext is used when present. When it is null, libGDX's
        // Gdx.input.getTextInput shows the prompt with the same arguments.
        PlatformInput input = app.getPlatform();
        if(input == null) {
            Gdx.input.getTextInput(listener, title, text, hint);
        } else {
            input.showTextInput(listener, title, text, hint);
        }
    }

}

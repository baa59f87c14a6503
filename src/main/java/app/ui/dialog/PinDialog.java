/*
 * Runs an account verification popup: as soon as it is shown it asks the server to email a PIN,
 * then lets the user type that PIN and submit it for checking. buildContent stores the stage and
 * builds a hint with the account email, one named PIN button, a tappable label that asks for the
 * email again, and the verify and close buttons. onShown attaches a caption and error label to the
 * PIN button and sends the first email request, so it depends on buildContent having run. A typed
 * reply is stored in pin, shown as plain text and revalidated by refresh, which gates the verify
 * button. submitPin and requestPinEmail each send their request from inside a progress dialog and
 * update the button, labels and listener from the reply.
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

public class PinDialog extends PopupDialog {

    // Colors
    private static final Color hintColor = new Color(0xff5722ff);

    // Listener
    private ResultListener listener;

    // Data

    private AppContext app;
    /**
     * Singleton from ServerApi.getInstance. It supplies the account email for the hint and sends
     * both the PIN check and the email requests.
     */
    private ServerApi accounts;

    /**
     * Set in buildContent. createHintLabel and both progress dialogs read it, so buildContent must
     * come first.
     */
    private Stage stage;

    // Items

    private Label[] labels = new Label[1];
    /**
     * Verify button. It is disabled at build and then switched by refresh. It is also marked red
     * and untouchable when the server answers the check with code 320.
     */
    private Button confirmButton;
    /**
     * Kept so a rejected PIN can tint its box red.
     */
    private TextButton pinButton;
    /**
     * Holds the tappable resend label, not the email text. It is assigned in buildContent and
     * greyed by the email request callbacks.
     */
    private Label emailLabel = null;

    // State

    private boolean edited = false;
    /**
     * The last non-blank reply, trimmed; submitPin sends it as it is.
     */
    private String pin = "";

    // =========================================================================================
    /**
     * Constructor
     */
    public PinDialog(AppContext app, String title, ResultListener listener) {
        super(title, app.getSkin(), "dialog");

        // Application
        this.app = app;
        // Listener
        this.listener = listener;
        // Accounts
        accounts = ServerApi.getInstance();
    }

    /**
     * Adds a caption at 0.85 of the row and an empty error label at 0.15 to the named button and
     * returns the error label. If "pin" is not found it returns null, and a later write to
     * labels[0] would throw.
     */
    private Label createHintLabel(String button, String text) {
        Skin skin = getSkin();
        float fontLabelSize = app.getAssets().getSettings().unitLarge;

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

        String message;
        int errorCount = 0;
        // The loop runs once, for field 0 only.
        for (int field = 0; field <= 0; field++) {

            boolean ok = isValidPin(field, pin);

            // Update error messages for input fields
            message = (ok) ? "" : getErrorMessage(field, 3);
            // A valid PIN clears the label, and an invalid one shows the invalid-PIN text.
            labels[field].setText(message);

            if (!ok)
                errorCount++;
        }

        // Before any reply the button stays disabled. With an invalid PIN it is untouchable and
        // red, and with a valid one it is touchable and white. Example: the reply "12", shorter
        // than the lower bound 4, gives errorCount 1 and the red button.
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
        // hint, 3 the inline invalid message and 4 the alert with the rules. Any other code gives
        // an empty string.
        String message = "";
        switch(code) {
            case 1:
                message = Strings.localize(app, Strings.pinNumber);
                break;
            case 2:
                message = Strings.localize(app, Strings.onlyNumbersAllowed);
                break;
            case 3:
                message =  Strings.localize(app, Strings.invalidPin);
                break;
            case 4:
                message =  Strings.localize(app, Strings.pinRules);
                break;
        }

        return message;
    }

    /**
     * Show PIN input
     */
    private void showPinInput(Actor caller, final int field) {

        // Only the PIN button carries the listener that leads here, so the cast holds.
        final TextButton textButton = (TextButton) caller;
        Input.TextInputListener inputListener = new Input.TextInputListener() {
            @Override
            public void input (final String text) {
                // Set even for a blank reply, which then changes nothing else and skips refresh.
                edited = true;

                String newText = text.trim();
                if (!StringUtils.isEmpty(newText)) {

                    // Check if valid
                    if (!isValidPin(field, newText)) {
                        // Show alert
                        listener.onResult(getErrorMessage(field, 4));
                    }

                    // An invalid PIN is still stored after the alert. refresh then shows the
                    // inline error and keeps the verify button untouchable.
                    if (field == 0) {
                        pin = newText;
                    }

                    // Clear previous error message
                    labels[field].setText("");

                    // Unlike the passwords in the other dialog, the PIN is shown on its button as
                    // typed.
                    String fieldValue = "";
                    if (field == 0) {
                        // Show pin text
                        fieldValue = newText.trim();
                    }
                    textButton.setText(fieldValue);

                    // Refresh
                    refresh();
                }
            }
            // Cancelling leaves the PIN and the edited flag unchanged.
            @Override
            public void canceled () {

            }
        };

        // The prompt title and hint come from codes 1 and 2. The starting text is empty, so
        // showTextInput keeps the hint.
        String title = getErrorMessage(field, 1);
        String hint = getErrorMessage(field, 2);
        showTextInput(inputListener, title, "", hint);
    }

    private boolean isValidPin(int field, String pin) {
        if (!StringUtils.isEmpty(pin)) {
            switch (field) {
                case 0:
                    // Length must be in the 4 to 8 range from StringUtils.isLengthInRange.
                    // Empty input or any field other than 0 gives false.
                    return StringUtils.isLengthInRange(pin, 4, 8);
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Submit PIN
     */
    private void submitPin() {

        // The PIN is not checked again here; the verify button only becomes touchable after
        // refresh finds a valid PIN. The request itself starts from the progress dialog's onShown.
        final WaveTextDialog dialog = new WaveTextDialog(app, Strings.localize(app, Strings.sendingData),
            new WaveTextDialog.ShownListener() {
                @Override
                public void onShown(WaveTextDialog dialog) {

                    // Each branch hides the progress dialog first. The PIN is sent with request
                    // type 0, while requestPinEmail sends an empty PIN with its own type.
                    ServerApi.ResponseCallback callback = new ServerApi.ResponseCallback() {
                        @Override
                        public void onError(int code, String message) {
                            // Dismiss previous dialog
                            dialog.hide();

                            // Show error
                            ErrorMessages.showError(listener, app, code, message);

                            // Code 21 also calls onDone after the error is shown. Code 320 keeps
                            // the dialog open, tints the PIN box and verify button red, shows the
                            // mismatch text under the PIN and makes the button untouchable. The
                            // button stays that way until a new valid reply passes refresh, which
                            // also leaves the PIN box red.
                            if (code == 21) {
                                listener.onDone();
                            }
                            else if (code == 320) {
                                // Mark the PIN as rejected
                                pinButton.setColor(Color.RED);
                                labels[0].setText(Strings.localize(app, Strings.pinMismatch));
                                confirmButton.setTouchable(Touchable.disabled);
                                confirmButton.setColor(Color.RED);
                            }
                        }

                        // On success a notice prefixed with a colour markup tag goes to the
                        // listener, and then onDone is called.
                        @Override
                        public void onSuccess(String response) {
                            // Dismiss previous dialog
                            dialog.hide();

                            // Pin valid
                            listener.onResult("[#CCFFCC]" +  Strings.localize(app, Strings.pinOk));

                            // Notify listener
                            listener.onDone();
                        }
                    };

                    // Request PIN operation
                    accounts.requestPinCheck(pin, 0, callback);
                }
            }
        );
        dialog.disableDismiss().show(stage);
    }

    /**
     * Request PIN email reminder
     */
    private void requestPinEmail(final int requestType) {

        // Sends an empty PIN with the given request type. onShown passes 1, and the resend label
        // passes 2.
        final WaveTextDialog dialog = new WaveTextDialog(app, Strings.localize(app, Strings.sendingData),
            new WaveTextDialog.ShownListener() {
                @Override
                public void onShown(WaveTextDialog dialog) {

                    ServerApi.ResponseCallback callback = new ServerApi.ResponseCallback() {
                        @Override
                        public void onError(int code, String message) {
                            // Dismiss previous dialog
                            dialog.hide();

                            // A failed request greys the resend label and makes it untouchable, so
                            // it cannot be tapped again.
                            emailLabel.setTouchable(Touchable.disabled);
                            emailLabel.setColor(Color.DARK_GRAY);

                            // Show error
                            ErrorMessages.showError(listener, app, code, message);

                            // Code 21 also calls onDone after the error, as in submitPin.
                            if (code == 21) {
                                listener.onDone();
                            }
                        }

                        @Override
                        public void onSuccess(String response) {

                            // Dismiss previous dialog
                            dialog.hide();

                            // The address is taken as the part of the response after
                            // ";SENT_EMAIL=". When that part is empty, the label and the listener
                            // are left as they were.
                            String email = StringUtils.substringAfter(response, ";SENT_EMAIL=");
                            if (!StringUtils.isEmpty(email)) {
                                emailLabel.setTouchable(Touchable.disabled);
                                // Light grey marks a sent email, and dark grey a failed request or
                                // a tap still waiting for its reply.
                                emailLabel.setColor(Color.LIGHT_GRAY);

                                listener.onResult("[#CCFFCC]" +  Strings.localize(app, Strings.pinSentNotice) + " (" + email + ")");
                            }
                        }
                    };

                    // Request PIN operation
                    accounts.requestPinCheck("", requestType, callback);
                }
            }
        );
        dialog.disableDismiss().show(stage);
    }

    // =========================================================================================
    public static void show(final AppContext app, Stage stage, final ResultListener listener) {
        // Static entry point that builds the dialog with the localized verify-account title and
        // shows it on the given stage.
        final String title = Strings.localize(app, Strings.verifyAccount);
        // Show dialog
        PinDialog dialog = new PinDialog(app, title, listener);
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
        // w, computed above, is 75% of the stage width when wider than tall, otherwise 92%; 1280
        // by 720 gives 960. smallPadding is half the large font unit and the content padding a
        // quarter, both truncated, so a unit of 30 gives 15 and 7.
        final int smallPadding = (int) (fontMediumSize / 2);
        final int dialogContentPadding = (int) (fontMediumSize / 4);
        pad(fontMediumSize).padTop(fontMediumSize * 3);

        // Frame
        final Skin skin = getSkin();

        // Main
        Table main = new Table(skin);
        add(main).expand().fill();
        row();
        // Buttons
        Table buttons = new Table(skin);
        add(buttons);

        {
            // Field data

            Table tableTerms = new Table(skin);
            // Each box is 95% of w, which is 912 in that example, and five default-font lines
            // tall.
            final float boxTermsWidth = w * 0.95f;
            final float boxTermsHeight = SkinUtils.getFontHeight(skin, "default") * 5.0f;

            // Click listener
            ClickListener clickListener = new ClickListener() {
                // Responds only to the actor named "pin", the same name createHintLabel looks up
                // in onShown.
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Actor caller = event.getListenerActor();
                    String name = caller.getName();
                    if (name.equals("pin")) {
                        showPinInput(caller, 0);
                    }
                }
            };

            // This local holds the account email text and hides the emailLabel field, which is set
            // to the resend label further down.
            String emailLabel = accounts.getEmail();
            // The email sits inside a colour markup tag closed by "[]" and is appended to the
            // localized hint.
            String hint = Strings.localize(app, Strings.inputPinHint) + " ([#AAFFAA]" + emailLabel + "[])";
            Label label = new Label(hint, skin, "label_tiny");
            label.setWrap(true);
            label.setColor(Color.LIGHT_GRAY);
            tableTerms.add(label).width(boxTermsWidth).padLeft(dialogContentPadding).padTop(smallPadding).padBottom(smallPadding);
            tableTerms.row();

            // Starts with the current PIN, which is empty on the first build.
            TextButton textButton = new TextButton(pin, skin, "button_normal");
            textButton.setName("pin");
            textButton.addListener(clickListener);
            textButton.getLabel().setWrap(true);
            ButtonStyles.apply(textButton, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, textureAtlas);
            tableTerms.add(textButton).size(boxTermsWidth, boxTermsHeight * 1).padTop(fontMediumSize);
            tableTerms.row();

            // Set
            pinButton = textButton;

            label = new Label(Strings.localize(app, Strings.noPinHint), skin, "label_small");
            label.setWrap(true);
            label.setTouchable(Touchable.enabled);
            // A final copy is needed because label is reassigned below, and the anonymous listener
            // must capture this label.
            final Label emailLabelMessage = label;
            label.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Request PIN email
                    requestPinEmail(2);
                    // Greyed and made untouchable at once, so further taps send no more requests;
                    // the callbacks then set the final colour.
                    emailLabelMessage.setTouchable(Touchable.disabled);
                    emailLabelMessage.setColor(Color.DARK_GRAY);
                }
            });
            tableTerms.add(label).width(boxTermsWidth).padLeft(dialogContentPadding).padTop(fontMediumSize).padBottom(fontMediumSize);
            tableTerms.row();
            // Set
            this.emailLabel = label;

            final ScrollPane scrollPane = new ScrollPane(tableTerms, skin, "scrollpane_transparent");
            main.add(scrollPane).width(boxTermsWidth);
            // Horizontal scrolling is off and vertical scrolling stays on.
            scrollPane.setScrollingDisabled(true, false);
        }

        {
            // Submit button
            TextButton textButton = new TextButton(Strings.localize(app, Strings.verifyPin), skin, "button_big");
            textButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    submitPin();
                }
            });

            buttons.add(textButton).size(w * 0.95f, textButton.getHeight() * 1.1f)
                .padTop(dialogContentPadding).expand().padLeft(fontMediumSize).padRight(fontMediumSize);
            buttons.row();

            // The button stays unusable until refresh sees a valid PIN.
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
     * Needs the stage and the named button from buildContent. It then sends the first email
     * request, type 1, so the user receives a PIN to type.
     */
    @Override
    public void onShown(Stage stage) {

        // Label hints
        labels[0] = createHintLabel("pin", Strings.localize(app, Strings.pinNumberLabel));

        // Request a PIN when shown
        requestPinEmail(1);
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

/*
 * Shows a one-button message popup that is padded relative to the stage size. Every way of closing
 * goes through hide(Action), which calls the parent hide first and then hands the stored listener
 * its single onClose call.
 */
package app.engine.widget;

import app.ui2.PopupDialog;
import app.ui2.SkinUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Shows a message with one button. However the dialog closes (button, X, Back or a touch beside
 * it), the listener, if any, is told once.
 */
public class MessageDialog extends PopupDialog {
    String message;
    String buttonText;
    Listener listener;

    public MessageDialog(Skin skin, String title, String message, String buttonText, Listener listener) {
        super(title, skin, "dialog");
        this.message = message;
        this.buttonText = buttonText;
        this.listener = listener;
    }

    @Override
    public void buildContent(Stage stage) {
        // Same padding as ConfirmDialog: 5% of the smaller stage side, three times that on top.
        float padSmall = Math.min(stage.getWidth(), stage.getHeight()) * 0.05f;
        // For example, a 720×1280 stage gives a padding of 36 on three sides and 108 on top.
        pad(padSmall);
        padTop(padSmall * 3);

        Skin skin = getSkin();

        Table messageTable = new Table(skin);
        add(messageTable).expand().fill();
        row();

        Label messageLabel = new Label(message, skin);
        SkinUtils.styleLabel(messageLabel, messageTable.add(messageLabel));

        TextButton button = new TextButton(buttonText, skin, "button_normal");
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        // The button is 25% of the smaller stage side wide; for example, 720 gives 180. Its height
        // is 1.3 times the button's natural height.
        add(button).size(Math.min(stage.getWidth(), stage.getHeight()) * 0.25f, button.getHeight() * 1.3f).padTop(padSmall);
    }

    @Override
    public void hide(Action action) {
        super.hide(action);
        // The listener is cleared before it is called, so a second hide, including one made from
        // inside onClose, finds null and notifies nobody.
        Listener told = listener;
        listener = null;
        if (told != null) told.onClose();
    }

    public interface Listener {
        void onClose();
    }
}

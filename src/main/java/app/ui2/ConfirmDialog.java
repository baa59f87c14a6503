/*
 * Yes/no popup built on PopupDialog: a message above two buttons, where confirm runs the callback
 * and then hides the dialog, and cancel only hides it. Back, Escape, an outside touch and the
 * inherited close button also hide it without calling the callback. Content is built when
 * PopupDialog.show calls buildContent, so buttonStyle must be set before showing; a null callback
 * is allowed.
 */
package app.ui2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ConfirmDialog extends PopupDialog {
	String message;
    String confirmText;
    String cancelText;

    public String buttonStyle = "button_normal";

	public ConfirmDialog(Skin skin, String title, String message, String confirmText, String cancelText, ConfirmCallback callback) {
		super(title, skin, "dialog");
		this.message = message;
	    this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.callback = callback;
	}

    ConfirmCallback callback = null;

	@Override
	public void buildContent(Stage stage) {
	    // Spacing scales with the smaller stage side. On an 800 by 480 stage the padding is 24,
	    // the top padding 72 to clear the title, and each button 120 wide (25%).
	    float padSmall = Math.min(stage.getWidth(),  stage.getHeight()) * 0.05f;
	    pad(padSmall);
	    padTop(padSmall * 3);

		Skin skin = getSkin();

		Table messageTable = new Table(skin);
		add(messageTable).expand().fill();
		row();

		Table buttons = new Table(skin);
        add(buttons);

        Label messageLabel = new Label(message, skin);
        SkinUtils.styleLabel(messageLabel, messageTable.add(messageLabel));

        Actor confirmButton = new TextButton(confirmText, skin, buttonStyle);
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (callback != null)
                    callback.confirm();
                // Hiding comes after the callback, so the callback runs while the dialog is still
                // on the stage.
                hide();
            }
        });

        float buttonSize = Math.min(stage.getWidth(),  stage.getHeight()) * 0.25f;

        buttons.add(confirmButton).size(buttonSize, confirmButton.getHeight() * 1.3f).padTop(padSmall).expand().padRight(padSmall / 2);

        Actor cancelButton = new TextButton(cancelText, skin, buttonStyle);
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });

        // Both buttons take their height from the confirm button, so they match.
        buttons.add(cancelButton).size(buttonSize, confirmButton.getHeight() * 1.3f).padTop(padSmall).expand();
	}

    public static interface ConfirmCallback {
        public void confirm();
    }
}

/*
 * Shows a popup where the user types a nickname or email to ask the server for a new password.
 * buildContent lays out the input button, hint and action buttons, and stores the stage that
 * onShown then uses to find that button and attach a status label. Text typed through the platform
 * or libGDX input dialog is trimmed, stored in enteredText and checked by isValid, and
 * refreshState then enables or blocks the send button. Sending shows a wait dialog, calls the
 * server and reports the outcome through the ResultListener.
 */
package app.ui.dialog;

import app.PlatformInput;
import app.online.protocol.ErrorMessages;
import app.online.protocol.ServerApi;
import app.ui.AppContext;
import app.ui.ResultListener;
import app.ui.Strings;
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

public class NameEmailDialog extends PopupDialog  {
	
	/**
	 * Becomes true on the first confirmed input, even blank text, so refreshState stops treating
	 * the send button as never-used.
	 */
	private boolean inputEntered = false;
	private ServerApi client;
	private Label statusLabel;
	private Button submitButton;
	/**
	 * Trimmed text from the last non-blank input; this is what submit sends.
	 */
	private String enteredText="";
	private Stage stage;
	private AppContext app;
	private ResultListener callback;
	private final static Color labelColor = new Color(0xFF5722FF);
	
	public NameEmailDialog(AppContext app, String title, ResultListener callback) {
		super(title, app.getSkin(), "dialog");  
		this.app = app;
		this.callback = callback;
		this.client = ServerApi.getInstance();
	}	
	
	/**
	 * Adds two labels to the button found by id: the caption takes 85% of the width, and an empty
	 * coloured label takes 15%. The empty one is returned for status text. Returns null when no
	 * actor has that id, and it needs stage, which is set only in buildContent.
	 */
	private Label addLabel(String id, String text) {
		Skin skin = getSkin();
		float ds = app.getAssets().getSettings().unitLarge;

		TextButton button = stage.getRoot().findActor(id);
		if (button!=null) {
			LabelFactory.addLabel(button, text, skin, "label_tiny" , ds, 0.85f, Align.left);
			Label label = LabelFactory.addLabel(button, "", skin, "label_tiny" , ds, 0.15f, Align.left);
			label.setColor(labelColor);
			return label;
		}
		return null;
	}	
	

	/**
	 * The loop runs twice, so errorCount is 0 or 2 and only its zero test matters.
	 */
	private void refreshState() {
		
		int errorCount = 0;
		for (int i=0; i<=1; i++) { 
			boolean errorFound = !isValid(enteredText); 
			statusLabel.setText(errorFound ? Strings.localize(app, Strings.invalidNicknameOrEmail) : "");
			if (errorFound) errorCount++;
		}
	
		// Before any input the button stays disabled and white. After input it turns red and
		// ignores touches while the text is invalid.
		if (inputEntered) {
			if (errorCount==0) {
				submitButton.setDisabled(false);
				submitButton.setTouchable(Touchable.enabled);
				submitButton.setColor(Color.WHITE);
			}
			else {
				submitButton.setDisabled(false);
				submitButton.setTouchable(Touchable.disabled);
				submitButton.setColor(Color.RED);
			}				
		}
		else {
			submitButton.setDisabled(true);
			submitButton.setTouchable(Touchable.disabled);
			submitButton.setColor(Color.WHITE);
		}		
	}	
	
	
	private void openTextInput(Actor actor) {
		final TextButton button = (TextButton)actor;
		Input.TextInputListener inputListener=new  Input.TextInputListener() {
			
			@Override
			public void input(String text) {
				inputEntered = true;
				text = text.trim();
				if (!StringUtils.isBlank(text)) {
					if (!isValid(text)) {
						callback.onResult(Strings.localize(app, Strings.invalidNicknameOrEmail));
					}
					enteredText = text;
					statusLabel.setText("");
					button.setText(text);					
					refreshState();
				}
			}
			
			@Override
			public void canceled() {
			}
		};
		// Pre-fills the input dialog with the button's current text, so an edit starts from the
		// last value.
		String text = button.getText().toString().trim();
		showTextInput(inputListener, Strings.localize(app, Strings.nicknameOrEmail), text, "");
	}	
	
		
	private boolean isValid(String text) {
		if (StringUtils.isBlank(text) || text.length()<4) 
			return false; 
		
		else if (text.contains("@")) {
			return StringUtils.isValidEmail(text, 4, 64);
		}
		else {
			return StringUtils.isValidUsername(text, 4, 24);
		}
	}	
	
	private void submit() {
	    // Dismiss is disabled so the wait dialog stays until the request ends. The request starts
	    // only once that dialog is shown, and each outcome hides it first.
	    new WaveTextDialog(app, Strings.localize(app, Strings.sendingData), new WaveTextDialog.ShownListener() {
  			 @Override
			 public void onShown(final WaveTextDialog dialog) {
	  			client.requestNewPassword(enteredText, new ServerApi.ResponseCallback() {
	  				@Override
	  				public void onError(int code, String errorMessage) {
	  					dialog.hide();
  						ErrorMessages.showError(callback, app, code, errorMessage);
  						// For code 21 the listener also gets onDone after the error is shown;
  						// other codes leave this dialog open.
  						if (code == 21) callback.onDone();
	  				}

	  				@Override
	  				public void onSuccess(String data) {
	  					dialog.hide();
	  					String message = Strings.localize(app, Strings.passwordSentNotice); 
	  					// The [GREEN]...[] markup colours the message for libGDX fonts with markup
	  					// enabled. Only success closes this dialog.
	  					callback.onResult("[GREEN]"+message+"[]"); 
	  					hide();
	  				}
	  			});
			 }
	    }).disableDismiss().show(stage);
	}
		
	public static void show(AppContext app, Stage stage, ResultListener submitCallback) {
		PopupDialog dialog = new NameEmailDialog(app, Strings.localize(app, Strings.forgotPassword), submitCallback);
		dialog.show(stage);
	}
	
	@Override
	public void buildContent(Stage stage) {
		this.stage = stage;
		TextureAtlas atlas = app.getAssets().getUiAtlas(); 
		final float screenWidth = stage.getWidth();
		final float screenHeight = stage.getHeight();
		final float ds = app.getAssets().getSettings().unitLarge;
		// Landscape stages get 75% of the width, portrait 92%. For example, a 1280x720 stage gives
		// 960.
		final float dialogWidth = Math.round(screenWidth*(screenWidth>screenHeight ? 0.75f : 0.92f));
		// Pads are cut to whole pixels: ds 30 gives rowPad 15 and rowPad2 7.
		final float rowPad = (int)(ds / 2);
		final float rowPad2 = (int)(ds / 4);
		
		this.pad(ds);
		this.padTop(ds*3);
		final Skin skin = this.getSkin();
		
		Table centerTable = new Table(skin);
		this.add(centerTable).expand().fill();
		row();
	
		Table buttonsTable = new Table(skin);
		this.add(buttonsTable);
		
		Table table = new Table(skin);

		final float buttonWidth = dialogWidth * 0.95f;
		final float buttonHeight = SkinUtils.getFontHeight(skin, "default")*5.0f;
		final TextButton button = new TextButton(enteredText, skin, "button_normal");
		// This name is how addLabel finds the button again in onShown.
		button.setName("nameoremail");
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				openTextInput(event.getListenerActor());
			}
		});		
		button.getLabel().setWrap(true);
		ButtonStyles.apply(button, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, atlas);
		table.add(button).size(buttonWidth, buttonHeight * 1.0f).padTop(ds);
		table.row();
		
		Label label = new Label(Strings.localize(app, Strings.recoverHint), skin, "label_tiny");
		label.setWrap(true);
		label.setColor(Color.LIGHT_GRAY);
		table.add(label).width(buttonWidth)
			.padLeft(rowPad2).padTop(rowPad).padBottom(rowPad);	
			
		table.row();
		
		// Scrolling is vertical only, so long wrapped hint text scrolls and never widens the
		// dialog.
		ScrollPane pane = new ScrollPane(table, skin, "scrollpane_transparent");
		centerTable.add(pane).width(buttonWidth);
		pane.setScrollingDisabled(true, false);
		
		TextButton okButton = new TextButton(Strings.localize(app, Strings.sendNewPassword), skin, "button_big");
		ButtonStyles.setFontScale(okButton, 0.65f);
		okButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				submit();
			}
		});	
		buttonsTable.add(okButton).size(buttonWidth, okButton.getHeight()*1.1f).padTop(rowPad2).expand().padLeft(ds).padRight(ds);		
		buttonsTable.row();
		// The send button starts blocked and stays so until refreshState sees a confirmed input.
		// submitButton keeps it for those updates.
		okButton.setDisabled(true);		
		okButton.setTouchable(Touchable.disabled);
		submitButton = okButton;

		// The guest-account option appears only with session id 0 and an encrypted stored
		// password. It wipes the saved and in-memory profile, closes the dialog and signals
		// onDone.
		if (client.getUserProfile().sessionId==0 && client.getUserProfile().isPasswordEncrypted()) {
			TextButton createButton = new TextButton(Strings.localize(app, Strings.createGuestAccount), skin, "button_big");
			ButtonStyles.setFontScale(createButton, 0.65f);
			createButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					client.getUserProfile().clearSaved(app.getPreferences());
					client.getUserProfile().clear();
					hide();
					callback.onDone();
				}
			});	
			buttonsTable.add(createButton).size(buttonWidth, createButton.getHeight()*1.1f).padTop(rowPad2).expand().padLeft(ds).padRight(ds);		
			buttonsTable.row();
		}		
		
		TextButton cancelButton = new TextButton(Strings.localize(app, Strings.close), skin, "button_big");
		cancelButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				hide();
			}
		});	
		buttonsTable.add(cancelButton).size(buttonWidth, cancelButton.getHeight()*1.1f).padTop(rowPad2).expand().padLeft(ds).padRight(ds);		
		buttonsTable.row();
	}
	
	@Override
	public void onShown(Stage stage) {
		// Runs after buildContent, so stage is set and the named button exists.
		statusLabel = addLabel("nameoremail", Strings.localize(app, Strings.nicknameOrEmail));
	}
	
	@Override
	public void hide() {
		super.hide();
	}


	/**
	 * A hint is passed only when there is no pre-filled text. The platform's own input is used
	 * when present, and libGDX's text input dialog otherwise.
	 */
	public void showTextInput(Input.TextInputListener listener, String title, String text, String hint) {
		if (!StringUtils.isBlank(text)) hint = "";
		PlatformInput pi = app.getPlatform();
		if (pi==null) {
			Gdx.input.getTextInput(listener, title, text, hint);
		}
		else {
			pi.showTextInput(listener, title, text, hint);
		}
	}	
}

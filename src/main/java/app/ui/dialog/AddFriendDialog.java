/*
 * Shows a popup asking to confirm adding a player as a friend, then sends the request behind a
 * progress dialog. buildContent lays out a scrolling message above an add button and a close
 * button, and keeps the stage. The add button calls sendInvite, which opens the progress dialog on
 * that stage, and then hides this dialog. The server's answer goes to the ResultListener: a
 * coloured success text through onResult, or an error message through ErrorMessages.
 */
package app.ui.dialog;

import app.online.protocol.ErrorMessages;
import app.online.protocol.ServerApi;
import app.ui.AppContext;
import app.ui.ResultListener;
import app.ui.Strings;
import app.ui2.DrawableCache;
import app.ui2.PopupDialog;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * Confirms adding playerName as a friend and sends an invite request on confirmation.
 */
public class AddFriendDialog extends PopupDialog {

	/**
	 * Receives the outcome: onResult with the text on success, the error through ErrorMessages,
	 * and onDone after error 21.
	 */
	private final ResultListener menu;
	private final AppContext game;
	private final String playerName;

	private final int playerId;
	private ServerApi server;
	private Stage stage;

	/**
	 * Only stores its arguments and the ServerApi singleton; the layout is built in buildContent.
	 */
	public AddFriendDialog(AppContext game, String title, ResultListener menu, int playerId, String playerName) {
		super(title, game.getSkin(), "dialog");
		this.game = game;
		this.menu = menu;
		this.playerId = playerId;
		this.playerName = playerName;
		this.server = ServerApi.getInstance();
	}

    /**
     * The progress dialog cannot be dismissed by the user. The request is only sent from its
     * shown callback, and both outcomes hide it before reporting.
     */
    private void sendInvite() {
        // The game id is read once, before the wait, and that value is sent.
        final int gameId = server.getGameId();
        WaveTextDialog dialog = new WaveTextDialog(game, Strings.localize(game, Strings.sendingData), new WaveTextDialog.ShownListener() {
            @Override
            public void onShown(WaveTextDialog dialog) {
                // The friend is sent by name, together with the game id captured above.
                server.requestAddFriend(playerName, gameId, new ServerApi.ResponseCallback() {
                    @Override
                    public void onError(int errCode, String error) {
                        // Hidden first in both branches, so it never outlasts the answer.
                        dialog.hide();
                        ErrorMessages.showError(menu, game, errCode, error);
                        // Only error code 21 also calls onDone. Other errors only show the
                        // message.
                        if (errCode == 21) {
                            menu.onDone();
                        }
                    }

                    @Override
                    public void onSuccess(String resp) {
                        dialog.hide();
                        // The green colour tag is put before the localized text.
                        menu.onResult("[#40FF40]" + Strings.localize(game, Strings.friendAdded));
                    }
                });
            }
        });
        // stage is only set in buildContent, so this must run after the dialog has been built.
        dialog.disableDismiss().show(stage);
    }


	/**
	 * Builds the dialog with the localized title and shows it on the given stage.
	 */
	public static void show(final AppContext game, Stage stage, final ResultListener menu, final int playerId, final String playerName) {
		final AddFriendDialog dialog = new AddFriendDialog(game, Strings.localize(game, Strings.addToFriends), menu, playerId, playerName);
        dialog.show(stage);
	}

	@Override
	public void buildContent(Stage stage) {
		// Kept so sendInvite can show its progress dialog on the same stage.
		this.stage = stage;
		float wid = stage.getWidth();
		float hig = stage.getHeight();
		float pref = game.getAssets().getSettings().unitLarge;
		// Content is 75% of the stage width in landscape and 92% in portrait. A 1000-wide
		// landscape stage gives 750, so itemW is 712.5.
		float prefW = Math.round(wid * (wid > hig ? 0.75f : 0.92f));

		// Half and quarter units are truncated to whole pixels, so a unit of 10 gives 5 and 2.
		float prefH = (int) (pref / 2);
		float prefHs = (int) (pref / 4);

		pad(pref);
		// Three units of top padding, against one unit on the other sides.
		padTop(3 * pref);

		TextureAtlas atlas = game.getAssets().getUiAtlas();
		TextureRegion bgImg = atlas.findRegion("grey_box");
		TextureRegion patternDiamonds = atlas.findRegion("blue_boxCheckmark");

		Skin skin = getSkin();

		Table scrollerContainer = new Table(skin);
		// The scroll area takes all spare space; the button table below keeps its natural size.
		add(scrollerContainer).expand().fill();
		row();
		Table buttonContainer = new Table(skin);
		add(buttonContainer);

		Drawable boxBackground = new DrawableCache().get(0x20202040);

		Table svContainer = new Table(skin);
		float itemW = prefW * 0.95f;
		// The player name goes on its own line after the message, in green.
		String message = Strings.localize(game, Strings.youWillAddFriend) + "\n[#40FF40]" + playerName;

		Label messageLabel = new Label(message, skin, "default");
		messageLabel.setWrap(true);
		// Quarter-unit left inset and half-unit gaps above and below.
		svContainer.add(messageLabel).width(itemW).padLeft(prefHs).padTop(prefH).padBottom(prefH);
		svContainer.row();

		Label infoLabel = new Label(Strings.localize(game, Strings.friendsInfo), skin, "label_small");
		infoLabel.setWrap(true);
		svContainer.add(infoLabel).width(itemW).padLeft(prefHs).padTop(prefH).padBottom(prefH);
		svContainer.row();

		ScrollPane scrollPane = new ScrollPane(svContainer, skin, "scrollpane_transparent");
		// The pane and the labels share itemW, so the wrapped text fits the visible width.
		scrollerContainer.add(scrollPane).width(itemW);
		// Horizontal scrolling is off and vertical is on, since the wrapped labels only grow
		// downward.
		scrollPane.setScrollingDisabled(true, false);


		TextButton btnSubmit = new TextButton(Strings.localize(game, Strings.addFriend), skin, "button_big");
		btnSubmit.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The progress dialog lives on the stage by itself, so hiding this dialog right
				// away does not stop the request.
				sendInvite();
				hide();
			}
		});
		float h = btnSubmit.getHeight();
		// Width itemW and 10% above the preferred height, so a 60-high button gets 66; side
		// padding is one unit.
		buttonContainer.add(btnSubmit).size(itemW, h * 1.1f).padTop(prefHs).expand().padLeft(pref).padRight(pref);
		buttonContainer.row();

		// The close button follows the same size rules as the add button.
		TextButton btnClose = new TextButton(Strings.localize(game, Strings.close), skin, "button_big");
		btnClose.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Closing sends nothing.
				hide();
			}
		});
		buttonContainer.add(btnClose).size(itemW, btnClose.getHeight() * 1.1f).padTop(prefHs).expand().padLeft(pref).padRight(pref);
		buttonContainer.row();
	}

	@Override
	public void hide() {
		super.hide();
	}

}

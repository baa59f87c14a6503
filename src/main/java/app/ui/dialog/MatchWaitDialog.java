/*
 * onShown starts connect, which sends a join request with a numeric mode code and reads the
 * reply's named fields. A ready game is stored through setGameState before onReady is called. An
 * unready reply updates the status labels and schedules another join on waveLabel after
 * joinTimeoutSeconds. waveLabel also drives the dot animation through a repeating action, so
 * removing it in hide stops both the animation and any pending retry. The busy flag blocks Cancel
 * while a request is outstanding. Player-count and wait-time labels are created only in the two
 * online modes.
 */
package app.ui.dialog;

import app.online.protocol.ServerApi;
import app.ui.AppContext;
import app.ui.Strings;
import app.ui2.PopupDialog;
import app.util.StringUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * Waits for the server to start a match, re-requesting a join after each not-ready reply. It ends
 * by calling onReady or onJoinError.
 */
public class MatchWaitDialog extends PopupDialog {
	//-- UI context
	final AppContext context;

	public enum MatchMode { ONLINE_RANKED, ONLINE_CUSTOM, CUSTOM_HOST, CUSTOM_CLIENT }
	ServerApi connection;
	final MatchMode mode;
	final String gameId;
	final MatchListener listener;
	private Label statusLabel;
	private Label waveLabel;
	private Label hostLabel = null;
	private TextButton cancelButton;
	final String title;
	
	private final String[] waveColors = new String[] { "[#000000].[]", "[#404040].[]", "[#808080].[]", "[#A0A0A0].[]", "[#FFFFFF].[]" };
	private final int waveLength = 17;
	private int wavePos = 8;
	private int waveStep = 1;

	/**
	 * Set when each request starts and cleared only by a not-ready reply without a game id, or a
	 * reply for a custom mode. Cancel does nothing while it is set.
	 */
	private volatile boolean busy = false;
	/**
	 * Starts true only for ONLINE_RANKED; each scheduled retry sets it to false before rejoining.
	 */
	private boolean ranked;
	private Label waitTimeLabel = null;
	
	private void connect () {
		busy = true;
		// Mode codes sent: ONLINE_RANKED 0, ONLINE_CUSTOM 1, and both custom host and client 2.
		String gameMode = "0";
		if (mode == MatchMode.ONLINE_CUSTOM) gameMode = "1";
		else if (mode == MatchMode.CUSTOM_HOST) gameMode = "2";
		else if (mode == MatchMode.CUSTOM_CLIENT) gameMode = "2";
		connection.requestGameJoin(ranked, Integer.parseInt(gameMode), new ServerApi.ResponseCallback() {
			// The dialog hides before the listener is told about the error.
			public void onError (int code, String message) {
				hide();
				listener.onJoinError(code, message);
			}

			public void onSuccess (String response) {
				int gameId = StringUtils.getInt(response, ";GAMEID=");
				int gameType = StringUtils.getInt(response, ";GAME_TYPE=");
				int timeToMove = StringUtils.getInt(response, ";TIME_TO_MOVE=");
				// ISREADY is reduced to 0 or 1; any value other than 1 counts as not ready.
				int isReady = StringUtils.getInt(response, ";ISREADY=") == 1 ? 1 : 0;
				int waitTime = StringUtils.getInt(response, ";WAITING_TIME=");
				int count = StringUtils.getInt(response, ";COUNT_ONLINE=");
				int chatMode = StringUtils.getInt(response, ";CHAT_MODE=");
				String chatBlocks = StringUtils.getValue(response, ";CHAT_BLOCKS=");
				int resignMoves = StringUtils.getInt(response, ";RESIGN_MOVES=");
				//-- see if can rematch
				boolean rematch = StringUtils.getInt(response, ";CAN_REMATCH=") == 1;

				// Custom games always use chat mode 2, whatever the server sent.
				if (mode == MatchMode.CUSTOM_HOST || mode == MatchMode.CUSTOM_CLIENT) 
					chatMode = 2;

				if (gameId > 0) {
					//-- game ready
					if (isReady != 0) {
						connection.setGameState(gameId, gameType, timeToMove, chatMode, chatBlocks, resignMoves, rematch);
						hide();
						listener.onReady(getStage());
					} else if (mode == MatchMode.ONLINE_CUSTOM || mode == MatchMode.ONLINE_RANKED) {
						cancelButton.setDisabled(true);
						statusLabel.setText(Strings.localize(context, Strings.preparingGame));
						updateCounts(count, 0);
					} else busy = false;
				}
				//-- wait
				if (isReady == 0) {
					updateCounts(count, waitTime);
					//-- reconnect
					if (gameId == 0) busy = false;

					// The retry runs as an action on waveLabel, so it is dropped if hide has
					// removed the label before the delay ends.
					waveLabel.addAction(Actions.sequence(Actions.delay(connection.joinTimeoutSeconds), Actions.run(new Runnable() {
						public void run() {
							ranked = false; connect(); 
						}
					})));
				}
			}
		});
	}

	/**
	 * Does nothing unless both labels exist, which is only in the online modes; custom modes set
	 * hostLabel but never waitTimeLabel. Values of zero or less blank a label, so count 12 and
	 * waitTime 0 show the player count and clear the wait line.
	 */
	private void updateCounts (int count, int waitTime) {
		if (hostLabel == null || waitTimeLabel == null) return;
		hostLabel.setText(count <= 0 ? "" : (Strings.localize(context, Strings.playersOnline) + " : " + count));
		waitTimeLabel.setText(waitTime <= 0 ? "" : (Strings.localize(context, Strings.averageWaitTime) + " : " + waitTime + " s."));
	}

	/**
	 * =========================================================================
	 *
	 * Listener notified when the match is ready or joining fails.
	 *
	 * =========================================================================
	 */

	public interface MatchListener {
		void onReady(Stage stage);
		void onJoinError(int code, String  message);
	}

	public MatchWaitDialog (AppContext context, String title, MatchMode mode, String gameId, MatchListener listener) {
		super("", context.getSkin(), "dialog");

		this.context = context;
		this.title = title;
		this.mode = mode;
		this.gameId = gameId;
		this.listener = listener;

		this.connection =  ServerApi.getInstance();
		// Only the ONLINE_RANKED mode makes the first request ranked.
		this.ranked = mode == MatchMode.ONLINE_RANKED;
	}


	//-------------------------------------------------------------------------
	// UI setup
	//-------------------------------------------------------------------------

	@Override
	public Bounds createBounds(Stage stage) {
		return new Bounds(160, 160, stage.getWidth() * 0.99f, stage.getHeight() * 0.99f);
	}

	@Override
	public void buildContent(final Stage stage) {
		final float width = stage.getWidth();
		final float height = stage.getHeight();
		//-- refs
		final float contentX = Math.round(width * ((width > height) ? 0.65f : 0.85f));
		final float unit = (int)context.getAssets().getSettings().unitLarge;
		pad(unit).padTop(unit);
		//-- style
		final Skin uiSkin = getSkin();
		Table container = new Table(uiSkin);
		add(container).expand().fill();

		statusLabel = new Label(title, uiSkin, "label_outline");
		statusLabel.setFontScale(0.75f);
		statusLabel.pack();
		container.add(statusLabel).align(Align.center).padLeft(unit * 2).padRight(unit * 2);
		container.row();

		container.add(waveLabel = new Label(renderWave(), uiSkin, "label_outline")).align(Align.center);
		container.row();
		// Advances the wave every 0.05 seconds, 99999 times, which lasts about 5000 seconds.
		waveLabel.addAction(Actions.repeat(99999, Actions.sequence(Actions.delay(0.05f), Actions.run(new Runnable() {
			public void run() {
				advanceWave();
			} }))));
		
		if (mode == MatchMode.ONLINE_CUSTOM || mode == MatchMode.ONLINE_RANKED) {
			String text = "";
			hostLabel = new Label(text, uiSkin, "label_tiny");
			hostLabel.setColor(Color.LIGHT_GRAY);
			container.add(hostLabel).align(Align.center).padLeft(unit).padRight(unit).padTop(unit);
			container.row();
			waitTimeLabel = new Label(text, uiSkin, "label_tiny");
			waitTimeLabel.setColor(Color.LIGHT_GRAY);
			container.add(waitTimeLabel).align(Align.center).padLeft(unit).padRight(unit).padTop(unit / 2);
			container.row();
		} 
		else if (mode == MatchMode.CUSTOM_HOST) {
			String text = Strings.localize(context, Strings.pinToPlay);
			text = text + " : [#EDD400]" + gameId; 
			container.add(hostLabel = new Label(text, uiSkin, "label_outline")).align(Align.center).padLeft(unit).padRight(unit).padTop(unit);
			container.row();
		} else if (mode == MatchMode.CUSTOM_CLIENT) {
			String text = Strings.localize(context, Strings.connectingTo);
			text = text + " : [#EDD400]" + gameId + "[] ..."; 
			container.add(hostLabel = new Label(text, uiSkin, "label_outline")).align(Align.center).padLeft(unit).padRight(unit).padTop(unit);
			container.row();
		}
		
		String cancel = Strings.localize(context, Strings.cancel);
		cancelButton = new TextButton(cancel, uiSkin, "button_big");
	
		cancelButton.addListener(new ClickListener() {
			public void clicked(InputEvent e, float x, float y) {
				// The search is cancelled silently before closing. The listener is not notified on
				// cancel.
				if (busy) return;
				connection.cancelGameJoin();
				hide();
			}
		});
		container.add(cancelButton).size(contentX * 0.95f, cancelButton.getHeight() * 1.1f)
			.padTop(unit).expand().padLeft(unit).padRight(unit);
		container.row();
 	}

	/**
	 * The join starts only after the dialog is shown, so the labels built in buildContent exist
	 * when the reply callbacks use them.
	 */
	public void onShown(Stage stage) {
		connect();
	}

	//-- builds the animated dot row, brightest at the current position
	public String renderWave () {
		int[] sequence = new int[waveLength];
		int weights = waveColors.length - 1;
		int pos = wavePos;
		sequence[pos] = weights;
		for (int i = 1; i < weights; i++) {
			if (pos - i >= 0) sequence[pos - i] = weights - i - 1;
		}
		for (int i = 1; i < weights; i++) {
			if (pos + i < waveLength) sequence[pos + i] = weights - i - 1;
		}
		com.badlogic.gdx.utils.StringBuilder builder = new com.badlogic.gdx.utils.StringBuilder();
		for (int i = 0; i < waveLength; i++) {
			builder.append(waveColors[sequence[i]]);
		}
		return builder.toString(); 
	}

	public void hide () {
		super.hide();
		// Detaching waveLabel stops its wave and any pending reconnect action, since scene2d only
		// runs actions on actors that are on a stage.
		waveLabel.remove();
	}

	/**
	 * Bounces the bright dot. Going up, position 16 is followed by 15 with the step reversed;
	 * going down, position 0 is followed by 1 with the step forward again.
	 */
	public void advanceWave () {
		int move = waveStep;
		wavePos = wavePos + move;
		if (wavePos >= waveLength) {
			wavePos = waveLength - 2;
			waveStep = -1;
		} else if (wavePos < 0) {
			wavePos = 1;
			waveStep = 1;
		}
		waveLabel.setText(renderWave());
	}
}

/*
 * Receives the server reply when the online game is loaded, and closes the wait dialog first in
 * every case. Errors are shown, and code 21 also asks the player to quit. On success, the decoded
 * STATE field is loaded into the screen's gameState. A blank or unloadable state resets gameState
 * to a fresh online game, shows error 12 and asks to quit; otherwise stateLoaded is set and the
 * screen is rebuilt.
 */
package app.game;

import app.online.protocol.ErrorMessages;
import app.online.protocol.ServerApi;
import app.ui.dialog.WaveTextDialog;
import app.util.StringUtils;

// Handles the sendGameUpdate result
class SyncResultHandler implements ServerApi.ResponseCallback {
		final GameLoadListener listener;
		final WaveTextDialog dialog;
		SyncResultHandler(GameLoadListener listener, WaveTextDialog dialog) {
			this.listener = listener;
			this.dialog = dialog;
		}
		@Override
		public void onError(int errorCode, String errorMessage) {
			dialog.hide();
			if(errorMessage != null && StringUtils.contains(errorMessage, ";STATE=")) {
				errorMessage = "";
			}
			ErrorMessages.showError(listener.gameScreen, listener.context, errorCode, errorMessage);
			// Error 21 also asks the player to quit.
			if(errorCode == 21) {
				listener.gameScreen.confirmQuit();
			}
		}
		@Override
		public void onSuccess(String response) {
			dialog.hide();
			String s = StringUtils.decode(StringUtils.getValue(response, ";STATE="));
			// A blank STATE field counts as status -1, so it takes the same failure path as a
			// state that load rejects.
			int status = StringUtils.isBlank(s) ? -1 : 0;
			if(status == 0) {
				status = listener.gameScreen.gameState.load(s);
			}
			if(status != 0) {
				listener.gameScreen.gameState.startOnline(listener.gameScreen.getApp());
				ErrorMessages.showError(listener.gameScreen, listener.context, 12, "");
				listener.gameScreen.confirmQuit();
				return;
			}
			// stateLoaded makes render poll after the rebuild instead of loading again.
			listener.gameScreen.stateLoaded = true;
			listener.gameScreen.build();
		}
	}

/*
 * Once the waiting dialog is shown, asks the game screen's online session for the current game
 * state and hands the reply, together with the dialog, to a SyncResultHandler.
 */
package app.game;

import app.ui.AppContext;
import app.ui.dialog.WaveTextDialog;

// Listener that loads the online game state from the server
 class GameLoadListener implements WaveTextDialog.ShownListener {
		final GameScreen gameScreen;
		final AppContext context;
		GameLoadListener(GameScreen gameScreen, AppContext context) {
			this.gameScreen = gameScreen;
			this.context = context;
		}
		@Override
		public void onShown(WaveTextDialog dialog) {
			// A null move fetches the current game state without sending a move.
			gameScreen.onlineSession.sendGameUpdate(null, new SyncResultHandler(this, dialog));
		}
	}

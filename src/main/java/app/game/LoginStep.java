package app.game;

import app.ui.AppContext;
import app.ui.dialog.WaveTextDialog;

/**
 * Starts the server login once the connecting dialog is shown.
 */
class LoginStep implements WaveTextDialog.WaveDismissListener {
    LoginStep(
            OnlineMenuScreen screen,
            String name,
            String email,
            AppContext context) {
        this.screen = screen;
        this.name = name;
        this.email = email;
        this.context = context;
    }
    @Override
    public void onDismissed(WaveTextDialog dialog) {
        screen.gameService.login(
                name,
                email,
                new LoginHandler(this, dialog));
    }

    final OnlineMenuScreen screen;
    final String name;
    final String email;
    final AppContext context;
}

/*
 * Holds the credentials until the connecting dialog reports it is shown, then sends the login
 * request. The LoginHandler it creates gets this step, for the screen and context, and the dialog
 * to hide.
 */
package app.game;

import app.ui.AppContext;
import app.ui.dialog.WaveTextDialog;

/**
 * Starts the server login once the connecting dialog is shown.
 */
class LoginStep implements WaveTextDialog.ShownListener {
    LoginStep(
            OnlineMenuScreen screen,
            String name,
            String password,
            AppContext context) {
        this.screen = screen;
        this.name = name;
        this.password = password;
        this.context = context;
    }
    @Override
    public void onShown(WaveTextDialog dialog) {
        screen.gameService.login(
                name,
                password,
                new LoginHandler(this, dialog));
    }

    final OnlineMenuScreen screen;
    final String name;
    final String password;
    final AppContext context;
}

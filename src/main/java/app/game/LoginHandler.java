/*
 * Reacts to the server's login answer for a LoginStep. Both outcomes hide the connecting dialog;
 * an error is reported through ErrorMessages, and success updates the screen's account state.
 */
package app.game;

import app.online.protocol.ErrorMessages;
import app.online.protocol.ServerApi;
import app.ui.dialog.WaveTextDialog;

/**
 * Handles the server's answer to a login request.
 */
class LoginHandler implements ServerApi.ResponseCallback {
    LoginHandler(
            LoginStep step,
            WaveTextDialog dialog) {
        this.step = step;
        this.dialog = dialog;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        dialog.hide();
        ErrorMessages.showError(
                step.screen,
                step.context,
                errorCode,
                errorMessage);
    }

    @Override
    public void onSuccess(String response) {
        // The response is applied before the profile is saved, so the saved profile reflects this
        // login. guestMode is cleared before build runs.
        step.screen.gameService.applyLoginResponse(response);
        step.screen.gameService
                .getUserProfile()
                .save(step.screen.getApp().getPreferences());
        dialog.hide();
        step.screen.guestMode = false;
        step.screen.build();
    }

    final LoginStep step;
    final WaveTextDialog dialog;
}

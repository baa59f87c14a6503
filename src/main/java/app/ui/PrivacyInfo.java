/*
 * Shows a consent dialog with localized texts. It stores the chosen option in the preferences, or
 * exits the app on the third option.
 */
package app.ui;

import app.game.GameContext;
import app.ui.dialog.ConsentDialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * The privacy and ad consent notice. The answer is kept in the preferences under KEY: 1 allows
 * ads tailored to the player, 2 asks for less relevant ones; 0 means not answered yet.
 */
public class PrivacyInfo {
	public static final String KEY = "config_adConsent";

	public static void show(GameContext context, Stage stage) {
		new ConsentDialog(context, Strings.localize(context, Strings.adsAndCookies),
				Strings.localize(context, Strings.privacyNotice), Strings.localize(context, Strings.privacyLinkHint),
				Strings.localize(context, Strings.privacyUrl), Strings.localize(context, Strings.adConsentYes),
				Strings.localize(context, Strings.adConsentNo), Strings.localize(context, Strings.exitApp),
				new Answer(context)).show(stage);
	}

	/** Keeps the answer; the third option leaves the app without one. */
	static class Answer implements ConsentDialog.ChoiceListener {
		private final GameContext context;

		Answer(GameContext context) {
			this.context = context;
		}

		@Override
		public void onChoose(int i) {
			// Option 3 stores nothing, so KEY stays 0 and PromoHelper.shouldShow returns true
			// again on the next launch while consent is required.
			if (i == 3) Gdx.app.exit();
			else context.getPreferences().putInteger(KEY, i).flush();
		}
	}
}

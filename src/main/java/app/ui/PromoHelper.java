/*
 * Adds a privacy icon to the menu's ad banner and decides whether the consent notice must still be
 * shown.
 */
package app.ui;

import app.game.GameContext;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Ties the menu's ads to the privacy notice.
 */
public class PromoHelper {
	/** Puts the privacy icon on the banner's top right corner; a tap shows the notice. */
	public static void attach(final GameContext context, final Stage stage, Table parent, Table banner) {
		Image icon = new Image(context.getAssets().getUiAtlas().findRegion("butprivacy"));
		// A banner 80 high gets a 20-pixel square icon.
		float size = banner.getHeight() * 0.25f;
		// getRight and getTop are in the banner's parent coordinates, so parent must be that
		// parent for the icon to sit on the corner.
		icon.setBounds(banner.getRight() - size, banner.getTop() - size, size, size);
		icon.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				PrivacyInfo.show(context, stage);
			}
		});
		parent.addActor(icon);
	}

	/** True while the host asks for consent and the notice has not been answered. */
	public static boolean shouldShow(GameContext context) {
		// The stored answer is checked first, so once it is answered the platform is not asked.
		return context.getPreferences().getInteger(PrivacyInfo.KEY, 0) == 0
				&& context.getPlatform().isConsentRequired();
	}
}

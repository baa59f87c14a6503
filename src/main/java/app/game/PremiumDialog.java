/*
 * Shows a premium popup with an icon, an explanatory or "already owned" text, and a close button.
 * For users without premium it also adds a buy button, which calls context.grantPremium() and then
 * closes the dialog. Whether the user has premium is read once, while the content is built.
 */
package app.game;

import app.ui2.PopupDialog;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * Explains the premium version and offers to buy it through the platform. The platform answers
 * later through MainGame.onAction; a user who already has premium is only told so.
 */
public class PremiumDialog extends PopupDialog {
    final GameContext context;

    public PremiumDialog(MainGame game) {
        super(game.session.getString("buy_premium_title"), game.session.getSkin(), "dialog");
        this.context = game.session;
    }

    @Override
    public void buildContent(Stage stage) {
        // The padding is unitLarge on three sides and three times that on top.
        pad(context.unitLarge);
        padTop(context.unitLarge * 3);

        Skin skin = getSkin();
        // This value is read only once, so the text and buttons stay as built even if premium
        // changes while the dialog is open.
        boolean premium = context.isPremium();
        // The text width is 80% of the stage width, capped at 30 unitSmall and rounded. For
        // example, a 720-wide stage with unitSmall 20 gives min(576, 600) = 576.
        float width = Math.round(Math.min(stage.getWidth() * 0.8f, context.unitSmall * 30));

        Table content = new Table(skin);
        add(content).expand().fill();
        row();
        Table buttons = new Table(skin);
        add(buttons);

        // The icon is a square four unitLarge on each side.
        float iconSize = context.unitLarge * 4;
        content.add(new Image(context.getAssets().getUiControlRegion("icon_premium"))).size(iconSize, iconSize);
        content.row();
        Label label = new Label(context.getString(premium ? "buy_premium_owned" : "buy_premium_text"), skin);
        label.setWrap(true);
        label.setAlignment(Align.center);
        content.add(label).width(width).padTop(context.unitLarge);

        if (!premium) {
            TextButton buy = new TextButton(context.getString("buy_premium_button"), skin, "button_big");
            buy.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Premium is granted before the dialog hides.
                    context.grantPremium();
                    hide();
                }
            });
            // The buy button is 1.3 times its natural size, and its right padding separates it
            // from the close button in the same row.
            buttons.add(buy).size(buy.getWidth() * 1.3f, buy.getHeight() * 1.3f).padTop(context.unitLarge).padRight(context.unitLarge);
        }
        TextButton close = new TextButton(context.getString("but_label_close"), skin, "button_big");
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        // The close button is 1.5 times its natural width and 1.3 times its natural height.
        buttons.add(close).size(close.getWidth() * 1.5f, close.getHeight() * 1.3f).padTop(context.unitLarge);
    }
}

/*
 * Builds two blank, transparent-styled text buttons side by side inside the given bounds on a HUD
 * table, and records their hit rectangles. The left button takes 52% of the bounds width and the
 * right one 44%, starting right where the left one ends. Both are 3 medium units tall and centred
 * vertically. Their click listeners only return early when the button is disabled. hideButtons
 * makes both invisible, and does nothing if build has not run.
 */
package app.game;

import app.ui2.ButtonStyles;
import app.ui2.SkinUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class  TwinButtonBar {

    GameContext context;
    Assets theme;
    Rectangle bounds;

    Rectangle leftButtonBounds;
    Rectangle rightButtonBounds;

    TextButton leftButton;
    TextButton rightButton;

    final GameScreen actions;

    public TwinButtonBar(GameScreen actions) {
        this.actions = actions;
    }

    public void build(GameContext context, Table hudParent, Rectangle bounds) {
        this.context = context;

        this.theme = context.getAssets();

        this.bounds = bounds;

        float width = Gdx.graphics.getWidth();

        float h = context.unitMedium *3f;
        // A small left gap taken from the window width; a 900-pixel window gives about 12.
        float w = (width *0.04000002f)/3f;

        leftButton = new TextButton("", context.getSkin(), "button_normal");
        leftButton.setStyle(SkinUtils.styleOf(leftButton, context.getAssets().uiStyle.font));

        ButtonStyles.apply(
                leftButton,
                ButtonStyles.ButtonStyle.STYLE_TRANSPARENT,
                theme.uiControlsAtlas
        );

        leftButton.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                if (leftButton.isDisabled()) {
                    return;
                };
            }
        });

        // Together with the right button this covers 96% of the bounds width, shifted right by the
        // gap w.
        leftButton.setSize(bounds.width *0.52f, h);
        leftButton.setPosition(bounds.x + w,
                bounds.y + (bounds.height/2f) - (leftButton.getHeight()/2f));
        leftButton.setVisible(true);

        hudParent.addActor(leftButton);




        rightButton = new TextButton("", context.getSkin(), "button_normal");
        rightButton.setStyle(SkinUtils.styleOf(rightButton, context.getAssets().uiStyle.font));

        ButtonStyles.apply(
         rightButton,
         ButtonStyles.ButtonStyle.STYLE_TRANSPARENT,
         theme.uiControlsAtlas
        );

        rightButton.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                if (rightButton.isDisabled()) {
                    return;
                };
            }
        });

        rightButton.setSize(bounds.width *0.44f, h);
        // Starts at the left button's right edge, so there is no gap between the two buttons.
        rightButton.setPosition(bounds.x + leftButton.getWidth() +w,
         bounds.y + (bounds.height/2f) - (rightButton.getHeight()/2f));
        rightButton.setVisible(true);

        hudParent.addActor(rightButton);

        // store hit-areas after actors are positioned
        leftButtonBounds = new Rectangle(
                leftButton.getX(),
                leftButton.getY(),
                leftButton.getWidth(),
                leftButton.getHeight()
        );

        // Both rectangles are fresh copies of the positions at build time, so they do not follow
        // later moves of the buttons.
        rightButtonBounds = new Rectangle(
                rightButton.getX(),
                rightButton.getY(),
                rightButton.getWidth(),
                rightButton.getHeight()
        );

    }

    public void hideButtons(GameState state) {
        // The buttons exist only after build, so an earlier call does nothing.
        if (leftButton == null || rightButton == null) return;

        PathTracker turns = state.turns;
        leftButton.setVisible(false);
        rightButton.setVisible(false);
    }


}

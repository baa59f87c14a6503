/*
 * Works out and builds the top HUD strip for a screen. computeBounds places a strip along the top
 * of the stage, sized from the stage's shape and the safe-area insets. build then adds a
 * background, a back button on the left, image buttons packed from the right edge leftward, and a
 * title label in the gap between them, all as free actors on hudParent. Each button forwards its
 * tap to the BaseScreen given to the constructor. The board-set button appears only when
 * hasBoardSetButton is set, and the undo button only when both flags are set.
 */
package app.game;

import app.ui2.Drawables;
import app.ui2.LayoutHelper;
import app.ui2.SkinUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class Toolbar {


    GameContext context;
    Assets theme;
    Rectangle bounds;

    Label titleLabel;
    ImageButton backButton;

    Table table;
    boolean hidden = false;

    final BaseScreen actions;

    public Toolbar(BaseScreen actions) {
        this.actions = actions;
    }

    /**
     * Height depends on shape: landscape uses 3 medium units; portrait with width/height of at
     * least 0.7 uses 2.5, and narrower uses 3.5, both scaled by 0.85 when there is a vertical
     * inset. With a 1000x800 stage, no insets and unitMedium 20, the strip is 60 tall and sits at
     * y 740.
     */
    public static final Rectangle computeBounds(GameContext context, Stage stage) {
        if (stage == null) {
            // fallback when no stage is given
            return new Rectangle(0f, 700f, 800f, 100f);
        }
        float inset = LayoutHelper.getHorizontalInset();
        float safeY = LayoutHelper.getVerticalInset();

        float y;
        // The strip starts half the horizontal inset in from the left and is narrower by the whole
        // inset.
        float x = inset / 2f;

        float W = stage.getWidth() - inset;
        float H = stage.getHeight() - safeY;

        float height;
        // The ratio falls to 0 when either size is not positive, which sends a degenerate stage to
        // the last branch.
        float aspect = W > 0f && H > 0f ? W / H : 0f;
        if (W > H) {
            height = context.unitMedium * 3f;
            // In every branch y puts the strip's top edge at the usable height H.
            y = H - height;
        } else if (aspect >= 0.7) {
            float scale = 2.5f;
            if (safeY > 0f) scale *= 0.85f;
            height = context.unitMedium * scale;
            y = H - height;
        } else {
            float scale = 3.5f;
            if (safeY > 0f) scale *= 0.85f;
            height = context.unitMedium * scale;
            y = H - height;
        }

        return new Rectangle(x, y, W, height);
    }

    public void build(GameContext context, Table hudParent, Rectangle bounds, String title, boolean hasBoardSetButton, boolean hasUndoButton) {
        this.context = context;

        this.theme = context.getAssets();

        this.bounds = bounds;
        this.table = hudParent;

        float inset = LayoutHelper.getHorizontalInset();
        float safeY = LayoutHelper.getVerticalInset();
        float safeXLeft = inset / 2f;

        // background behind HUD, extended outside the toolbar bounds by the safe-area inset
        // Extends half an inset to the left, the full inset in width and safeY upward, so the
        // background also covers the inset strips.
        Image bg = Drawables.solidRect(new Color(0x404040A0), bounds.x - safeXLeft, bounds.y,
                bounds.width + inset, bounds.height + safeY);
        hudParent.addActor(bg);

        float width = Gdx.graphics.getWidth();
        float height = Gdx.graphics.getHeight();
        // Orientation comes from the window's pixel size, not from the stage or the bounds.
        boolean isPortrait = height > width;

        // Buttons are 85% of the bar height and, in landscape, 1.33 times wider; a 60-pixel bar
        // gives buttons 51 tall and about 67.8 wide.
        float tableSize = bounds.height * 0.85f;
        float buttonWidth = isPortrait ? tableSize : tableSize * 1.33f;
        float buttonHeight = tableSize;

        ImageButton button = new ImageButton(new TextureRegionDrawable(context.getAssets().getUiControlRegion("butback")));
        backButton = button;

        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                actions.onBack();
            }
        });
        button.setSize(buttonWidth, buttonHeight);
        // Pinned at the left inset and centred vertically in the bar; the buttons on the right use
        // the same centring.
        button.setPosition(safeXLeft, bounds.y + (bounds.height/2f) - (button.getHeight()/2f));

        hudParent.addActor(button);

        // right-aligned buttons, placed from right to left
        button = new ImageButton(new TextureRegionDrawable(context.getAssets().getUiControlRegion("butmenu")));
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                actions.showOptions(hudParent.getStage());
            }
        });
        button.setSize(buttonWidth, buttonHeight);
        // The menu button's right edge lands at bounds.width + safeXLeft. Each later button sits
        // one more buttonWidth to the left, so theme, board-set and undo follow in that order.
        button.setPosition(bounds.getWidth()-buttonWidth + safeXLeft,
                bounds.y + (bounds.height/2f) - (button.getHeight()/2f));
        hudParent.addActor(button);

        button = new ImageButton(new TextureRegionDrawable(context.getAssets().getUiControlRegion("buttheme")));
        button.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                actions.showThemePicker();
            }
        });
        button.setSize(buttonWidth, buttonHeight);
        button.setPosition(bounds.getWidth() - buttonWidth - buttonWidth + safeXLeft,
                bounds.y + (bounds.height/2f) - (button.getHeight()/2f));
        hudParent.addActor(button);

        if (hasBoardSetButton) {
            button = new ImageButton(new TextureRegionDrawable(context.getAssets().getUiControlRegion("butboardset")));
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    actions.showBoardSetPicker();
                }
            });
            button.setSize(buttonWidth,buttonHeight);
            button.setPosition(bounds.getWidth() - buttonWidth - buttonWidth - buttonWidth + safeXLeft,
                    bounds.y + (bounds.height / 2f) - (button.getHeight() / 2f));
            hudParent.addActor(button);

            if (hasUndoButton) {
                button = new ImageButton(new TextureRegionDrawable(context.getAssets().getUiControlRegion("butundo")));
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        actions.undoMove();
                    }
                });
                button.setSize(buttonWidth, buttonHeight);
                button.setPosition(bounds.getWidth() - buttonWidth - buttonWidth - buttonWidth - buttonWidth + safeXLeft,
                        bounds.y + (bounds.height / 2f) - (button.getHeight() / 2f));
                hudParent.addActor(button);
            }
        }

        // `button` now holds the leftmost right-hand button, so w is the free gap after the back
        // button. For example, with width 800, no inset, buttons 60 wide and only menu and theme,
        // that gives 680 - 60 = 620.
        float w = button.getX() - backButton.getWidth() - safeXLeft;

        Label label = new Label(title, context.getSkin(), "label_big");
        SkinUtils.fitText(label, w);
        // Packing after fitting the text gives the label its final height before it is centred
        // vertically below.
        label.pack();
        label.setColor(Color.SKY);

        label.setPosition(safeXLeft + backButton.getWidth(),bounds.y + (bounds.height/2f) - (label.getHeight()/2f));
        // Taps pass through the title to whatever lies beneath it.
        label.setTouchable(Touchable.disabled);

        hudParent.addActor(label);

        titleLabel = label;


    }

}

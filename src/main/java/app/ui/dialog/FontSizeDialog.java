/*
 * Shows a popup with five image buttons for picking a font size, built from the UI atlas regions
 * "fontsize1" to "fontsize5", plus a close button. Clicking an image reports its number (1 to 5)
 * to the listener and hides the dialog, while the close button only hides it.
 */
package app.ui.dialog;

import app.ui.AppContext;
import app.ui.Strings;
import app.ui2.PopupDialog;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class FontSizeDialog extends PopupDialog {
    public interface SizeListener {
        void onSelected(int num);
    }

    /**
     * May stay null; the click handler checks for null before calling it.
     */
    SizeListener listener = null;
    AppContext game;

    public FontSizeDialog(AppContext game, SizeListener listener) {
        super(Strings.localize(game, Strings.fontSize), game.getSkin(), "dialog");
        this.game = game;
        this.listener = listener;
    }

    @Override
    public void buildContent(Stage stage) {
        // The large settings unit scales all padding and item sizes; the top padding is three
        // times the side padding.
        float pref = game.getAssets().getSettings().unitLarge;
        pad(pref);
        padTop(3 * pref);

        // add content
        Skin skin = getSkin();

        // The scroll area sits in an expanding cell on the first row, and the close button gets
        // its own row below it.
        Table scrollerContainer = new Table(skin);
        add(scrollerContainer).expand().fill();
        row();
        Table buttonContainer = new Table(skin);
        add(buttonContainer);

        Table sceneScroller = new Table(skin);
        // Square button size rounded to whole pixels, for example a unit of 10 gives 50.
        float itemSize = Math.round(pref * 5f);

        int colCount = 3;
        for (int iVal = 0; iVal < 5; iVal++) {
            // A new row starts on every pass, so the five buttons stack in one column whatever
            // colCount says.
            sceneScroller.row().colspan(colCount);
            int nVal = iVal + 1;
            // The value captured by the click handler is 1-based, so the listener receives 1 to 5,
            // not 0 to 4.
            final int i = nVal;
            String regionName = "fontsize" + i;
            TextureAtlas.AtlasRegion regionImg = game.getAssets().getUiAtlas().findRegion(regionName);
            ImageButton item = new ImageButton(new TextureRegionDrawable(regionImg));
            item.pad(pref / 2);
            item.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // select
                    if (listener != null)
                        listener.onSelected(i);
                    hide();
                }
            });
            sceneScroller.add(item).size(itemSize, itemSize);
        }
        ScrollPane pane = new ScrollPane(sceneScroller, skin);
        pane.setScrollbarsOnTop(true);

        scrollerContainer.add(pane);

        TextButton btnClose = new TextButton(Strings.localize(game, Strings.close), skin, "button_big");
        btnClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        // The button's own size is scaled by 1.5 and 1.3 to make the cell larger than its default.
        float w = btnClose.getWidth();
        float h = btnClose.getHeight();
        buttonContainer.add(btnClose).size(w * 1.5f, h * 1.3f).padTop(pref);
    }


}

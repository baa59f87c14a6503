/*
 * Shows a popup titled with the background string that lays out one image button per given atlas
 * region name in a scrollable grid, plus a close button. Clicking an image passes that region's
 * name to the listener and hides the dialog. An empty name array leaves only the close button to
 * act on.
 */
package app.ui.dialog;

import app.ui.AppContext;
import app.ui.Strings;
import app.ui2.PopupDialog;

import com.badlogic.gdx.Gdx;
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

public class RegionPickerDialog extends PopupDialog {
    public interface RegionListener {
        void onSelected(String region);
    }

    /**
     * May be null; clicks then only hide the dialog.
     */
    RegionListener listener = null;
    AppContext game;

    TextureAtlas atlas;
    String[] regionNames;

    public RegionPickerDialog(AppContext game, TextureAtlas region, String[] regionNames, RegionListener listener) {
        super(Strings.localize(game, Strings.background), game.getSkin(), "dialog");
        this.game = game;
        this.atlas = region;
        this.regionNames = regionNames;
        this.listener = listener;
    }

    @Override
    public void buildContent(Stage stage) {
        float pref = game.getAssets().getSettings().unitLarge;
        // Padding is cut to whole pixels by the int casts, so a unit of 10.7 gives 10 and 32.
        pad((int) pref);
        padTop((int) (3 * pref));

        // add content
        Skin skin = getSkin();

        Table scrollerContainer = new Table(skin);
        add(scrollerContainer).expand().fill();
        row();
        Table buttonContainer = new Table(skin);
        add(buttonContainer);

        Table sceneScroller = new Table(skin);
		// Buttons are 1.3 times taller than wide: a unit of 10 gives 85 wide and Math.round(110.5)
		// = 111 high.
		float itemSize = Math.round(pref * 8.5f);
        float itemSizeH = Math.round(itemSize * 1.3f);

        // Uses three columns when the screen is wider than tall, otherwise two.
        int colCount = Gdx.graphics.getWidth() > Gdx.graphics.getHeight() ? 3 : 2;
        for (int i = 0; i < regionNames.length; i++) {
            // Starts a row before every colCount-th item, so five names in portrait fill rows of
            // 2, 2 and 1.
            if (i % colCount == 0) {
                sceneScroller.row().colspan(colCount);
            }
            // Each pass has its own regionName, so each handler reports the name of its own
            // button.
            String regionName = regionNames[i];
            TextureAtlas.AtlasRegion regionImg = atlas.findRegion(regionName);
            ImageButton item = new ImageButton(new TextureRegionDrawable(regionImg));
            item.pad(pref / 2);
            item.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // select
                    if (listener != null)
                        listener.onSelected(regionName);
                    hide();
                }
            });
            sceneScroller.add(item).size(itemSize, itemSizeH);
            // Lets the image stretch to fill the fixed-size button cell instead of keeping its
            // atlas size.
            item.getImageCell().expand().fill();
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
        // Scales the button's default size to get the cell size, as in the font size dialog.
        float w = btnClose.getWidth();
        float h = btnClose.getHeight();
        buttonContainer.add(btnClose).size(w * 1.5f, h * 1.3f).padTop(pref);
    }


}

/*
 * Shows a scrolling list of countries from CountryNames, each row with a flag and a name, plus a
 * Close button. One constructor loads the names itself, and the other takes a CountryNames the
 * caller already filled. buildContent makes one ItemCell per entry and looks up the flag region by
 * the entry's code. Tapping a row passes that code to the EntryListener and hides the dialog.
 */
package app.ui.dialog;

import app.ui.AppContext;
import app.ui.CountryNames;
import app.ui.Strings;
import app.ui2.Drawables;
import app.ui2.PopupDialog;
import app.ui2.SkinUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

/**
 * Scrollable list of country rows, each with a flag and a name. A pick reports the entry's code,
 * not its displayed name.
 */
public class CountryPickerDialog extends PopupDialog {
    public interface EntryListener {
        void onSelected(String item);
    }

    EntryListener listener = null;
    AppContext game;

    CountryNames countries;

    public CountryPickerDialog(AppContext game, EntryListener listener) {
        super(Strings.localize(game, Strings.country), game.getSkin(), "dialog");
        this.game = game;
        this.listener = listener;
        // This constructor fills the list itself when the dialog is created, before any stage
        // exists.
        countries = new CountryNames();
        countries.load(game, true);
    }

    @Override
    public Bounds createBounds(Stage stage) {
		// The first pair is fixed at 40 × 4 = 160 per axis. The second follows the stage at 99% of
		// its width and height.
		return new Bounds(40f * 4f, 40f * 4f, stage.getWidth() * 0.99f, stage.getHeight() * 0.99f);
	}

    @Override
    public void buildContent(Stage stage) {
		TextureAtlas items = game.getAssets().getFlagAtlas();
		float pref = game.getAssets().getSettings().unitLarge;
		float pad = pref / 2f;
		float padS = pref / 4f;

        pad(pref);
        padTop(3 * pref);

        // add content
        Skin skin = getSkin();

        Table scrollerContainer = new Table(skin);
        // The scroll area expands and fills, so the Close button keeps its own size at the bottom.
        add(scrollerContainer).expand().fill();
        row();
        Table buttonContainer = new Table(skin);
        add(buttonContainer);

        Table itemContainer = new Table(skin);

		boolean isLand = stage.getWidth() > stage.getHeight();
		// Row width is 80% of the stage in landscape and 99% in portrait, less 4 units. A
		// 1000-wide landscape stage with a unit of 10 gives 760.
		float scrollW = stage.getWidth() * (isLand ? 0.8f : 0.99f) - 4f * pref;
		// Each row is twice the default font height.
		float itemH = SkinUtils.getFontHeight(skin, "default") * 2f;
		// Rows follow the order of countries.entries.
		for (int i = 0; i < countries.entries.size(); i++) {
			String title = countries.entries.get(i).name;
			String code = countries.entries.get(i).code;
			TextureRegion imgR = null;
			// With no country atlas every row is built without a flag, because layoutItem skips
			// the image when the region is null.
			if (items != null) {
				// Flags are keyed by the country code, not the name. A code with no region returns
				// null and leaves the flag column empty.
				imgR = items.findRegion(code);
			}

			ItemCell cell = new ItemCell(skin);
			cell.pad(pref);
			cell.layoutItem(scrollW, itemH, imgR, title, null);
			cell.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// A null listener still lets the row close the dialog.
					if (listener != null) {
						// code is effectively final on each pass, so every row reports its own
						// entry's code.
						listener.onSelected(code);
					}
					hide();
				}
			});

			itemContainer.row();
			// Grey separator stretched to the row width. Its height is at least 1: with a font
			// height of 20, itemH is 40 and 40/100 = 0.4, so it becomes 1.
			itemContainer.add(Drawables.solidRect(Color.GRAY, 0, 0, 1, 1)).size(scrollW - pad, Math.max(1f, itemH / 100f)).pad(padS);
			itemContainer.row();
			// The row height is fixed at itemH however the name wraps.
			itemContainer.add(cell).height(itemH).padLeft(pad / 2f).padRight(pad / 2f);
		}

        // This pane uses the skin's default scroll style and leaves scrolling enabled in both
        // directions.
        ScrollPane pane = new ScrollPane(itemContainer, skin);
        pane.setScrollbarsOnTop(true);
        scrollerContainer.add(pane);


        TextButton btnClose = new TextButton(Strings.localize(game, Strings.close), skin, "button_big");
        btnClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        float w = btnClose.getWidth();
        float h = btnClose.getHeight();
        // Close is 1.5 times its natural width and 1.3 times its natural height. For example, 200
        // by 60 becomes 300 by 78.
        buttonContainer.add(btnClose).size(w * 1.5f, h * 1.3f).padTop(pref);
    }

    /**
     * A row with a flag column at 14% of the width and a caption column at 82%.
     */
    public class ItemCell extends Table {
        Skin skin;

        public ItemCell(Skin skin) {
            super(skin);
            this.skin = skin;
        }

        /**
         * Adds the flag and caption columns and fills them. bg is optional, and buildContent
         * passes null, so rows get no background of their own.
         */
        public void layoutItem(float width, float height, TextureRegion imgR, String label, Drawable bg) {
            if (bg != null)
                setBackground(bg);

            float pref = game.getAssets().getSettings().unitLarge;
            float padding = pref / 2;
            float paddingS = padding / 2;

            float avatarW = 0.82f * width;
            // The flag is a square 1.33 times the default font height.
            float imgWH = 1.33f * SkinUtils.getFontHeight(skin, "default");

            Table imgAvatar = new Table();
            Table captionLabelC = new Table();
            add(imgAvatar).width(0.14f * width);
            add(captionLabelC).width(avatarW);
            if (imgR != null) {
                Image img = new Image(new TextureRegionDrawable(imgR));
                img.setSize(imgWH, imgWH);
                img.setScaling(Scaling.fill);
                imgAvatar.add(img).height(imgWH);
            }

            Label sublabel = new Label(label, skin, "default");
            sublabel.setWidth(avatarW);
            sublabel.setWrap(true);
            // The text is fitted to 90% of the caption width, which is less than the 95% cell it
            // is placed in.
            SkinUtils.fitText(sublabel, avatarW * 0.9f);
            captionLabelC.add(sublabel).width(avatarW * 0.95f).pad(pref);
            // Table defaults to passing touches only to children, so enabling touch here lets a
            // click anywhere on the row reach the listener.
            setTouchable(Touchable.enabled);
            pad(paddingS);
        }
    }

    /**
     * Uses names the caller already loaded and does no loading of its own.
     */
    public CountryPickerDialog(AppContext game, CountryNames items, EntryListener listener) {
        super(Strings.localize(game, Strings.country), game.getSkin(), "dialog");
        this.game = game;
        this.listener = listener;
        this.countries = items;
    }


}

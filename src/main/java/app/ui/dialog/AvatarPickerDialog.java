/*
 * Shows a scrolling grid of avatar image buttons, one per entry in Avatars.NAMES, each looked up
 * by that name in the avatar atlas. Clicking a button passes its name to the IconSelectListener
 * and then hides the dialog. The footer close button only hides it, without calling the listener.
 * buildContent lays out the grid above the footer row and sizes everything from the large unit
 * setting.
 */
package app.ui.dialog;

import app.Avatars;
import app.ui.AppContext;
import app.ui.Strings;
import app.ui2.PopupDialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class AvatarPickerDialog extends PopupDialog {
	AppContext context;
	IconSelectListener listener = null;

	public static interface IconSelectListener {
		public void onSelect (String iconName);
	}

	public AvatarPickerDialog (AppContext context, IconSelectListener listener) {
		super(Strings.localize(context, Strings.avatarSelector), context.getSkin(), "dialog");

		this.context = context;
		this.listener = listener;
	}


	@Override
	public void buildContent(final Stage stage) {
		//-- devise sizes
		final float unit = context.getAssets().getSettings().unitLarge;
		pad((int)unit);
		padTop((int)(unit * 3f));
		final Skin uiSkin = getSkin();

		//-- create container
		final Table container = new Table(uiSkin);
		add(container).expand().fill();
		row();

		final Table footerControlsTable = new Table(uiSkin); 
		add(footerControlsTable);

		final Table iconsTable = new Table(uiSkin); 
		//-- icons per row
		final int max = Gdx.graphics.getWidth() > Gdx.graphics.getHeight() ? 6 : 4;
		// Buttons are square and five units wide, so a unit of 20 gives 100 by 100 buttons.
		final float buttonWidth = Math.round(unit * 5);
		final float buttonHeight = Math.round(buttonWidth);

		for (int i = 0; i < Avatars.NAMES.length; i++) {
			// A new row opens at every multiple of max; with max 4, rows start at indices 0, 4, 8
			// and so on.
			if (i % max == 0) iconsTable.row().colspan(max);
			// Copied into a final local so each click listener keeps its own avatar name.
			final String name = Avatars.NAMES[i];
			TextureAtlas.AtlasRegion region = context.getAssets().getAvatarAtlas().findRegion(name);
 			ImageButton imageButton = new ImageButton(new TextureRegionDrawable(region));
 			imageButton.pad((int)(unit / 2));
			imageButton.addListener(new ClickListener() { 
				public void clicked(InputEvent e, float x, float y) {
					// The listener is called before hide, so it runs while the dialog is still
					// shown.
					listener.onSelect(name);
					hide();
				}
			});
			iconsTable.add(imageButton).size((int)buttonWidth, (int)buttonHeight);
 			imageButton.getImageCell().expand().fill();
		}

		ScrollPane gridScroll = new ScrollPane(iconsTable, uiSkin);
		gridScroll.setScrollbarsOnTop(true);
		container.add(gridScroll);

		//-- Row 1
		Actor closeButton = new TextButton(Strings.localize(context, Strings.close), uiSkin, "button_normal");
		closeButton.addListener( new ClickListener() {
			public void clicked (InputEvent e, float x, float y) {
				hide();
			}
		});
		footerControlsTable.add(closeButton).size(closeButton.getWidth() * 1.5f, closeButton.getHeight() * 1.3f).padTop(unit);
	}



}

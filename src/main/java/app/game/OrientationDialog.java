/*
 * Shows a popup with three orientation image buttons in a scroll pane, with a close button below
 * them. Picking a button calls context.setOrientation with that button's index, tells the optional
 * listener with the "orientation" action, then hides the dialog. The close button only hides it.
 */
package app.game;

import app.ui2.ActionCallback;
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

/**
 * Dialog with list of all orientations
 */
public class OrientationDialog extends PopupDialog {
	
	GameContext context;
	/**
	 * May be null; the click handler checks for that before calling it.
	 */
	ActionCallback listener;

	public OrientationDialog (GameContext context, ActionCallback listener) {
		// Title and skin are read from context before the fields are set, so context must already
		// be non-null here.
		super(context.getString("window_orientation_title"), context.getSkin(), "dialog");
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Builds the orientation buttons and the close button
	 */
	@Override
	public void buildContent (Stage stage) {
		pad(context.unitLarge);
		padTop(context.unitLarge * 3);
		Skin skin = getSkin();
		Table table = new Table(skin);
		// expand().fill() lets the list row take the spare space; row() then puts the close-button
		// group on its own row below.
		add(table).expand().fill();
		row();
		Table group2 = new Table(skin);
		add(group2);
		
		Table list = new Table(skin);
		// One button per orientation
		final float unit1 = Math.round(context.unitLarge * 6);
		for (int i=0; i < 3; i++) {
			// A new row for every button stacks the three buttons vertically.
			list.row().colspan(3);
			String name = "orientation" + i;
			// Regions "orientation0" to "orientation2" match indexes 0..2 passed to setOrientation.
			TextureAtlas.AtlasRegion region = context.getAssets().uiControlsAtlas.findRegion(name);
			ImageButton button = new ImageButton(new TextureRegionDrawable(region));
			button.pad(context.unitLarge);
			final int index = i;
			button.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					// Orientation is set before the listener runs, so the listener already sees
					// the new value; hide() comes last.
					context.setOrientation (index);
					if (listener != null) listener.onAction("orientation");
					hide();
				}
			});
			list.add(button).size(unit1, unit1);
		}
		ScrollPane scroll = new ScrollPane(list, skin);
		scroll.setScrollbarsOnTop(true);
		table.add(scroll);
		// Close button
		TextButton closeBut = new TextButton(context.getString("but_label_close"), skin, "button_big");
		closeBut.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				hide();
			}
		});
		// The close button is sized from its own preferred size: 1.5 times as wide and 1.3 times
		// as tall.
		group2.add(closeBut).size(closeBut.getWidth() * 1.5f, closeBut.getHeight() * 1.3f).padTop(context.unitLarge);
	}
}

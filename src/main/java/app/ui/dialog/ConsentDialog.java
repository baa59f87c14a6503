/*
 * Builds a popup with a wrapped message and a smaller detail line in a vertically scrolling area,
 * and three stacked buttons below it. The dialog's text is fixed in the constructor, and
 * buildContent lays everything out once from the stage size. Tapping the detail line opens the
 * stored url through the platform and leaves the dialog open. Each button reports its own number
 * to the ChoiceListener before the dialog closes.
 */
package app.ui.dialog;

import app.ui.AppContext;
import app.ui2.ButtonStyles;
import app.ui2.PopupDialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Popup with a message, a tappable detail line and three stacked option buttons. The listener gets
 * the button number, then the dialog hides.
 */
public class ConsentDialog extends PopupDialog {
	
	/**
	 * The index is 1, 2 or 3 in button order, not zero-based.
	 */
	public static interface ChoiceListener {
		void onChoose(int i);
	}
	
	ChoiceListener listener = null;
	
	String message, detail, url, option1Text, option2Text, option3Text;
	AppContext game;
	TextureAtlas atlas;
	
	public ConsentDialog(AppContext game, String title, String message, String detail, String url, String option1Text, String option2Text, String option3Text, ChoiceListener listener) {
		super(title, game.getSkin(), "dialog");
		this.game = game;
		// The atlas is passed to ButtonStyles when the three buttons are given their custom style.
		this.atlas = game.getAssets().getUiAtlas();
		this.message = message;
		this.detail = detail;
		this.url = url;
		this.option1Text = option1Text; 
		this.option2Text = option2Text;
		this.option3Text = option3Text;
		this.listener = listener;
	}
	
	@Override
	public void buildContent(Stage stage) {
		final float sw = stage.getWidth();
		final float sh = stage.getHeight();
		
		final float baseSize = game.getAssets().getSettings().unitLarge;
		
		pad(baseSize);
		padTop(baseSize * 2);
		
		final Skin skin = getSkin();
		
		//scrollable label/hint area.
		Table labelTable = new Table(skin);
		// The text area expands to take the leftover height, so the button bar keeps its own size
		// below it.
		add(labelTable).expand().fill();
		row();
		
		//Button bar
		Table addButtonRow = new Table(skin);
		add(addButtonRow);
		
		//button and label width.
		final float barButtonW = Math.round(sw * (sw > sh ? 0.65f : 0.85f));
		
		//message and link labels
		final Label label = new Label(message, skin, "default");
		// Wrapping only works because the cell width is fixed below; without a width, the label
		// would grow to one long line.
		label.setWrap(true);
		
		final Label hint = new Label(detail, skin, "label_small");
		hint.setWrap(true);
		
		final Table rowTable = new Table(skin);
		rowTable.add(label).pad(baseSize / 4).width(barButtonW);
		rowTable.row();
		rowTable.add(hint).pad(baseSize / 4).width(barButtonW);
		
		hint.setTouchable(Touchable.enabled);
		hint.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Hands url to the platform's URI handler. The dialog stays open afterwards.
				Gdx.net.openURI(url);
			}

		});
		
		ScrollPane scrollPane = new ScrollPane(rowTable, skin, "scrollpane_transparent");
		scrollPane.setScrollbarsOnTop(true);
		labelTable.add(scrollPane);
		// Only vertical scrolling is allowed, so wrapped text stays inside barButtonW and long
		// messages scroll down.
		scrollPane.setScrollingDisabled(true, false);
		
		//add buttons
		final float addButtonHeight = Math.max(game.getAssets().getSettings().unitLarge * 3.1f, 72);
		for (int i = 1; i <= 3; i++) {
			final String text = (i == 1) ? option1Text : (i == 2) ? option2Text : option3Text; 
			TextButton but = new TextButton(text, skin, "button_normal");
			// Copied to a final local so each listener keeps its own number rather than the loop
			// variable.
			final int index = i;
			but.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					
					// The listener is read once into a local before the null check. A null
					// listener still closes the dialog.
					ChoiceListener list = listener;
					if (list != null)
						list.onChoose(index);
					hide();
				}
			});
			
			
			// Each button is followed by row(), so the three stack vertically at barButtonW wide.
			addButtonRow.add(but).size(barButtonW, addButtonHeight).padTop(baseSize / 4).expand().padLeft(baseSize / 2).padRight(baseSize / 2);
			addButtonRow.row();
			ButtonStyles.applyFont(but, "fontsmall");
			// Options 1 and 2 share one colour pair, and option 3 gets another.
			if(i == 1 || i == 2) {
				// The colours are packed RGBA values, passed to the custom style as the fill and
				// both border colours.
				Color color = new  Color(0x00BA42DF);
				Color borderColor = new Color(0x00FF59DF);
				
				ButtonStyles.applyStyle(but, ButtonStyles.ButtonStyle.STYLE_CUSTOM, atlas, color, borderColor,borderColor);				
			}
			else {
				Color color = new  Color(0x606080DF);
				Color borderColor = new Color(0x8080A0DF);
				
				ButtonStyles.applyStyle(but, ButtonStyles.ButtonStyle.STYLE_CUSTOM, atlas, color, borderColor,borderColor);
			}
		}
	}
}

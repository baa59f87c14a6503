/*
 * Shows a title above an animated row of 17 colored dots, with no buttons, as a passive busy
 * indicator. buildContent starts a repeating action that calls advanceWave every 0.05 seconds;
 * that method moves the bright dot back and forth and redraws the label through renderWave. After
 * the dialog is shown, the optional ShownListener receives the dialog itself, so the caller can
 * start its work and later call hide on that instance.
 */
package app.ui.dialog;

import app.ui.AppContext;
import app.ui2.PopupDialog;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

public class WaveTextDialog extends PopupDialog {
	//-- UI context
	final AppContext context;

	private Label waveLabel;
	private final ShownListener listener;
	final String title;

	private final String[] waveColors = new String[] { "[#000000].[]", "[#404040].[]", "[#808080].[]", "[#A0A0A0].[]", "[#FFFFFF].[]" };
	private final int waveLength = 17;
	private int wavePos = 8;
	private int waveStep = 1;
	
	public interface ShownListener {
		void onShown(WaveTextDialog dlg);
	}

	public WaveTextDialog (AppContext context, String title, ShownListener listener) {
		super("", context.getSkin(), "dialog");

		this.context = context;
		this.title = title;
		this.listener = listener;
	}


	//-------------------------------------------------------------------------
	// UI setup
	//-------------------------------------------------------------------------

	@Override
	public Bounds createBounds(Stage stage) {
		return new Bounds(160, 160, stage.getWidth() * 0.99f, stage.getHeight() * 0.99f);
	}

	@Override
	public void buildContent(final Stage stage) {
		final float width = stage.getWidth();
		final float height = stage.getHeight();
		//-- refs
		final float contentX = Math.round(width * ((width > height) ? 0.65f : 0.85f));
		final float unit = (int)context.getAssets().getSettings().unitLarge;
		pad(unit).padTop(unit);
		//-- style
		final Skin uiSkin = getSkin();
		Table container = new Table(uiSkin);
		add(container).expand().fill();

		Label statusLabel = new Label(title, uiSkin, "label_outline");
		statusLabel.setFontScale(0.75f);
		statusLabel.pack();
		container.add(statusLabel).align(Align.center).padLeft(unit * 2).padRight(unit * 2);
		container.row();

		container.add(waveLabel = new Label(renderWave(), uiSkin, "label_outline")).align(Align.center);
		// 99999 ticks at 0.05 seconds keep the animation running for about 5000 seconds.
		waveLabel.addAction(Actions.repeat(99999, Actions.sequence(Actions.delay(0.05f), Actions.run(new Runnable() {
			public void run() {
				advanceWave();
			} }))));
 	}

	public void onShown(Stage stage) {
		// The listener is optional; without one, nothing happens when the dialog appears.
		if (listener != null) listener.onShown(this);
	}

	//-- builds the animated dot row, brightest at the current position
	public String renderWave () {
		int[] sequence = new int[waveLength];
		int weights = waveColors.length - 1;
		int pos = wavePos;
		sequence[pos] = weights;
		for (int i = 1; i < weights; i++) {
			if (pos - i >= 0) sequence[pos - i] = weights - i - 1;
		}
		for (int i = 1; i < weights; i++) {
			if (pos + i < waveLength) sequence[pos + i] = weights - i - 1;
		}
		com.badlogic.gdx.utils.StringBuilder builder = new com.badlogic.gdx.utils.StringBuilder();
		for (int i = 0; i < waveLength; i++) {
			builder.append(waveColors[sequence[i]]);
		}
		return builder.toString(); 
	}

	public void hide () {
		super.hide();
	}

	/**
	 * Moves one step per tick. Past the last index it jumps to waveLength - 2 and reverses; below
	 * zero it jumps to 1 and goes forward again.
	 */
	public void advanceWave () {
		int move = waveStep;
		wavePos = wavePos + move;
		if (wavePos >= waveLength) {
			wavePos = waveLength - 2;
			waveStep = -1;
		} else if (wavePos < 0) {
			wavePos = 1;
			waveStep = 1;
		}
		waveLabel.setText(renderWave());
	}
}

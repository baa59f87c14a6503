/*
 * A Table row holding a slider and a label that shows its value as a percentage. createSlider must
 * run before setPercent or updateLabel, because both fields stay null until then. updateLabel is
 * separate, so a change listener can refresh the text from the slider's value without setting that
 * value again.
 */
package app.ui2;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

/**
 * A 0..100 slider with its value shown as a percentage beside it.
 */
public class VolumeSlider extends Table {
    Slider slider;
    Label label;

    public VolumeSlider(Skin skin) {
        super(skin);
    }

    /**
     * Fills the row: the slider, over background, with a white knob of the given height, and the
     * percentage label. Returns the slider for the caller's listeners.
     */
    public Slider createSlider(float w, float h, Drawable background, float knob) {
        SpriteDrawable knobDrawable = new SpriteDrawable(new Sprite(Drawables.pixel()));
        // The knob is half as wide as it is high.
        knobDrawable.setMinWidth(knob / 2);
        knobDrawable.setMinHeight(knob);
        // A horizontal slider from 0 to 100 in steps of 1.
        slider = new Slider(0, 100, 1, false, new Slider.SliderStyle(background, knobDrawable));
        label = new Label("", getSkin());
        add(slider).expandX().fillX().height(h);
        // The label takes 15% of w after a 3% gap, and the slider's expandX gives it the rest of
        // the row.
        add(label).width(w * 0.15f).padLeft(w * 0.03f);
        return slider;
    }

    public void setPercent(float percent) {
        slider.setValue(percent);
        updateLabel(percent);
    }

    public void updateLabel(float percent) {
        // The percentage is rounded to a whole number, so 49.5 shows as "50%".
        label.setText(Math.round(percent) + "%");
    }
}

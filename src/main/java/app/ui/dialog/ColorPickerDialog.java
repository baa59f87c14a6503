/*
 * Shows a modal HSV color picker with a palette image sampled by touch, a preview swatch, and
 * saturation and brightness sliders whose tracks show gradients for the current hue. The
 * constructor converts the seed color to HSV. buildContent builds the widgets and ends with
 * refreshPreview, which then runs after each pick or slider change, redraws the track gradients
 * and reports the color to the listener. hide releases the palette pixmap, the textures and the
 * strips, then calls the listener's onClose.
 */
package app.ui.dialog;

import app.ui.AppContext;
import app.ui.ResultListener;
import app.ui.Strings;
import app.ui2.ColorUtil;
import app.ui2.Drawables;
import app.ui2.PopupDialog;
import app.ui2.SkinUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class ColorPickerDialog extends PopupDialog {

    private AppContext owner;
    private ResultListener host;
    ColorListener listener;
    /**
     * Current color as hue, saturation and brightness in slots 0, 1 and 2; every change is stored
     * here before refreshPreview runs.
     */
    float[] hsv;
    Texture texture;
    /**
     * CPU copy of the palette image, read pixel by pixel in pickColorAt.
     */
    Pixmap pixmap;
    Image preview;
    Slider saturationSlider, brightnessSlider;
    GradientStrip saturationStrip, brightnessStrip;
    private Stage stage;

    /**
     * onColorChanged fires on every refreshPreview, including the one at the end of buildContent;
     * onClose fires from hide.
     */
    public interface ColorListener {
        void onColorChanged (Color c);
        void onClose ();
    }

    /**
     * A texture two pixels wide and steps rows tall, with a start color in the left column and an
     * end color in the right. Linear filtering blends the two columns into a horizontal gradient
     * when the texture is stretched over a slider track.
     */
    class GradientStrip {

        private Texture texture;
        private Pixmap pixmap;

        GradientStrip (int steps) {
            pixmap = new Pixmap(2, steps, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.setFilter(Pixmap.Filter.BiLinear);
            texture = new Texture(pixmap);
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        Texture getTexture () {
            return texture;
        }

        void setColors (int startRGBA, int endRGBA) {
            for ( int y = 0; y < pixmap.getHeight(); ++y ) {
                pixmap.drawPixel (0, y, startRGBA);
                pixmap.drawPixel (1, y, endRGBA);
            }
            // A new Texture is built each call, so callers must fetch getTexture() again
            // afterwards, as refreshPreview does. The previous one is released.
            texture.dispose();
            texture = new Texture(pixmap);
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        void dispose () {
            texture.dispose();
            pixmap.dispose();
        }

    }

    public ColorPickerDialog (AppContext owner,
                              String title,
                              ResultListener host,
                              Color seed,
                              ColorListener listener)
    {
        super(title, owner.getSkin(), "dialog");
        this.owner = owner;
        this.hsv = new float[3];
        this.listener = null;
        this.saturationSlider = this.brightnessSlider = null;
        this.saturationStrip = this.brightnessStrip = null;
        this.preview = null;
        this.host = host;
        this.listener = listener;

        this.texture = new Texture(Gdx.files.internal("images/colorpicker.png"));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // consumePixmap needs prepared texture data, so preparing here makes the palette pixels
        // readable.
        if (!texture.getTextureData().isPrepared()) {
            texture.getTextureData().prepare();
        }

        pixmap = texture.getTextureData().consumePixmap();

        // Only hsv is set here; the widgets that refreshPreview touches do not exist until
        // buildContent.
        ColorUtil.toHsv ( seed, hsv );
    }

    private void setSaturation (float value) {
        hsv[1] = value;
        refreshPreview();
    }

    private void setBrightness (float value) {
        hsv[2] = value;
        refreshPreview();
    }

    /**
     * Maps a touch in the palette actor to a palette pixel and adopts that pixel's color if it is
     * mostly opaque. Touch y grows upward while pixmap rows grow downward, hence iheight-y; e.g. a
     * 256-pixel pixmap on a 512-unit actor maps x=128 to px 64 and y=512 to row 0. Touches past an
     * edge are clamped to the last pixel.
     */
    private void pickColorAt(Actor owner, float x, float y) {

        int twidth = pixmap.getWidth();
        int theight = pixmap.getHeight();

        float iwidth = owner.getWidth();
        float iheight= owner.getHeight();

        int px = Math.round (twidth * (x/iwidth));
        int py = Math.round (theight * ((iheight-y)/iheight));
        if ( px < 0 )
            px = 0;
        else if ( px >= twidth )
            px = twidth-1;
        if ( py < 0 )
            py = 0;
        else if ( py >= theight )
            py = theight-1;

        int rgba = pixmap.getPixel(px, py);
        Color color = new Color(rgba);

        // Pixels with alpha at or below 0.75 are ignored, so touching transparent parts of the
        // image leaves the color unchanged.
        if ( color.a > 0.75f ) {
            ColorUtil.toHsv (color, hsv);
            refreshPreview();
        }

    }

    private void refreshPreview () {
        Color c = ColorUtil.toColor (hsv);
        // Setting a slider can fire its change listener, which writes the slider value back into
        // hsv and re-enters this method. The nested call sets the same value, so no further event
        // follows.
        saturationSlider.setValue (hsv[1]);
        brightnessSlider.setValue (hsv[2]);

        // Preview
        preview.setColor (c);

        // Strips
        Color sc0 = ColorUtil.fromHsv(hsv[0], 0, hsv[2]);
        // The saturation track runs from grey (saturation 0) to full saturation at the current hue
        // and brightness. The brightness track below runs from black to full brightness.
        Color sc1 = ColorUtil.fromHsv(hsv[0], 1, hsv[2]);
        saturationStrip.setColors (Color.rgba8888(sc0), Color.rgba8888(sc1));
        saturationSlider.getStyle().background = new TextureRegionDrawable(saturationStrip.getTexture());
        Color bc0 = ColorUtil.fromHsv(hsv[0], hsv[1], 0);
        Color bc1 = ColorUtil.fromHsv(hsv[0], hsv[1], 1);
        brightnessStrip.setColors (Color.rgba8888(bc0), Color.rgba8888(bc1));
        brightnessSlider.getStyle().background = new TextureRegionDrawable(brightnessStrip.getTexture());

        // Notify listener
        if ( listener != null )
            listener.onColorChanged(ColorUtil.fromHsv (hsv[0], hsv[1], hsv[2]));
    }

    public static void show (AppContext owner, Stage parent, ResultListener host, Color c, ColorListener listener) {
        new ColorPickerDialog(owner, Strings.localize(owner, Strings.colorPicker), host, c, listener).show(parent);
    }

    @Override
    public void buildContent (Stage parent) {

        this.stage = parent;

        owner.getAssets().getSettings().refresh();

        // Density
        float SD = owner.getAssets().getSettings().unitLarge;
        float lx = parent.getWidth();
        float ly = parent.getHeight();

        int orientation = lx > ly ? 1 : (lx == ly ? 0 : -1);
        // The box edge is 75% of the height in landscape and 92% of the width otherwise; e.g. an
        // 800x600 stage gives 450.
        float boxSize = Math.round (lx > ly ? ly * 0.75f : lx * 0.92f);

        // The cast truncates, so a unitLarge of 10 gives 2.0.
        float hpu = (int) (SD/4);
        // Gradient rows scale with unitLarge and are clamped to 1..20; e.g. 30 gives round(12.0) =
        // 12.
        int sliderDetail = Math.round (owner.getAssets().getSettings().unitLarge * 0.4f);
        if ( sliderDetail <= 1 )
            sliderDetail = 1;
        else if ( sliderDetail >= 20 )
            sliderDetail = 20;
        this.saturationStrip = new GradientStrip (sliderDetail);
        this.brightnessStrip = new GradientStrip (sliderDetail);

        // Layout
        this.pad (SD); this.padTop (SD * 3);
        Skin s = getSkin();

        Table body = new Table(s);
        add(body).expand().fill();
        row();

        Table other = new Table(s);
        add(other);

        Table content = new Table(s);
        // cw is the content width, 95% of the box; ch, four font heights, is the row height of
        // each slider.
        float cw = 0.95f * boxSize, ch = SkinUtils.getFontHeight(s, "default") * 4.0f;
        ScrollPane pane = new ScrollPane(content, s, "scrollpane_transparent");
        body.add(pane).width(cw);
        // Horizontal scrolling is off; vertical scrolling stays on unless the height check below
        // turns it off too.
        pane.setScrollingDisabled(true, false);

        // Picker
        Actor area = new Image(this.texture);
        content.add(area).size(cw, cw).padTop(hpu).expand().padLeft(SD).padRight(SD);
        content.row();
        // Handling both touchDown and touchDragged lets a press and a drag across the palette
        // update the color continuously.
        area.addListener(new ClickListener() {

            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                pickColorAt (event.getListenerActor(), x, y);
                return true;
            }

            @Override
            public void touchDragged (InputEvent event, float x, float y, int pointer) {
                pickColorAt (event.getListenerActor(), x, y);
            }

        });
        content.row();

        // Preview
        preview = Drawables
                .solidRect(Color.WHITE, 0, 0, cw/4, cw /4);
        content.add (preview).size (cw * 0.20f, cw * 0.20f).padTop(hpu).expand().padLeft(SD).padRight(SD);
        content.row();

        // Slider focus
        InputListener sliderFocus = new InputListener () {
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                // While a slider is pressed, the scroll pane is told not to cancel child touch
                // focus, so dragging a knob is not taken over as a scroll; release restores this.
                pane.setCancelTouchFocus(false);
                return true;
            }
            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                pane.setCancelTouchFocus(true);
            }
        };

        // Saturation slider
        saturationSlider = new Slider (0, 1, 0.01f, false, getSkin());
        // The style and its knob are copied so knob sizes and the backgrounds swapped in
        // refreshPreview do not change the skin's shared slider style.
        saturationSlider.setStyle(new Slider.SliderStyle(saturationSlider.getStyle()));
        saturationSlider.getStyle().knob = s.newDrawable(saturationSlider.getStyle().knob);
        saturationSlider.getStyle().knob.setMinHeight(ch/2);
        saturationSlider.getStyle().knob.setMinWidth(ch*0.5f * 0.7f);
        content.add (saturationSlider).align(Align.center).width(cw * 0.80f).height(ch).expand();
        content.row();
        saturationSlider.addListener (new ChangeListener () {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                setSaturation (saturationSlider.getValue());
            }
        });
        saturationSlider.addListener (sliderFocus);

        // Brightness slider
        brightnessSlider = new Slider (0, 1, 0.01f, false, getSkin());
        brightnessSlider.setStyle(new Slider.SliderStyle(brightnessSlider.getStyle()));
        brightnessSlider.getStyle().knob = s.newDrawable(brightnessSlider.getStyle().knob);
        brightnessSlider.getStyle().knob.setMinHeight(ch/2);
        brightnessSlider.getStyle().knob.setMinWidth(ch*0.5f * 0.7f);
        content.add (brightnessSlider).align(Align.center).width(cw * 0.80f).height(ch).expand();
        content.row();
        brightnessSlider.addListener (new ChangeListener () {
            @Override
            public void changed (ChangeEvent event, Actor actor) {
                setBrightness (brightnessSlider.getValue());
            }
        });
        brightnessSlider.addListener (sliderFocus);

        // If enough height
        if ( ly * 0.90f > (cw * 0.20f) + cw + SD + ch*2 ) {
            // The needed height is the palette, the swatch, the padding and two slider rows; when
            // 90% of the stage height covers it, vertical scrolling is switched off as well.
            pane.setScrollingDisabled(true, true);
        }

        // Close button
        Actor button = new TextButton(Strings.localize(owner, Strings.close), s, "button_big");
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ColorPickerDialog.this.hide();
            }
        });
        other.add(button).size(cw, button.getHeight() * 1.1f).padTop(hpu).expand()
                .padLeft(SD).padRight(SD);
        other.row();

        // Runs after every widget exists, to set slider positions, track gradients and the swatch
        // from the seed and report the color to the listener.
        refreshPreview();
    }

    @Override
    public void onShown (Stage parent) {

    }

    @Override
    public void hide() {
        super.hide();
        // After this the pixmap, the picker texture and the strips are released, so pickColorAt
        // must not run again. onClose is called after release; its rebuild replaces the stage, so
        // the fading window is not drawn again.
        if (texture.getTextureData().disposePixmap())
            pixmap.dispose();
        texture.dispose();
        saturationStrip.dispose();
        brightnessStrip.dispose();
        if ( listener != null )
            listener.onClose();
    }

}

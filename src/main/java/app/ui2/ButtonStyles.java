/*
 * Turns skin TextButtons into flat outlined boxes, drawn at runtime by tinting one white pixel,
 * and adds font and press tweaks. applyStyle picks the colours (fixed ones for STYLE_TRANSPARENT),
 * copies the button's current style and swaps its up and down backgrounds for box drawables. The
 * other helpers change the font or its scale, or make the button shrink while it is held.
 */
package app.ui2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

/**
 * Restyles skin buttons as outlined boxes drawn from the white pixel. Each button gets its own
 * copy of its style, so the skin's shared styles stay as they are.
 */
public class ButtonStyles {

    public enum ButtonStyle {
        /** See-through dark box with a light outline, darker while pressed: light text reads on any theme. */
        STYLE_TRANSPARENT,
        /** Box in the caller's fill, pressed fill and outline colours. */
        STYLE_CUSTOM
    }

    static final Color TRANSPARENT_FILL = new Color(0, 0, 0, 0.55f);
    static final Color TRANSPARENT_PRESSED = new Color(0, 0, 0, 0.75f);
    static final Color TRANSPARENT_OUTLINE = new Color(1, 1, 1, 0.5f);

    public static void apply(TextButton button, ButtonStyle style, TextureAtlas atlas) {
        applyStyle(button, style, atlas, null, null, null);
    }

    /**
     * The colours are used by STYLE_CUSTOM only. The boxes are drawn, so the atlas is not read.
     */
    public static void applyStyle(TextButton button, ButtonStyle style, TextureAtlas atlas, Color fill, Color fillPressed, Color outline) {
        if (style == ButtonStyle.STYLE_TRANSPARENT) {
            fill = TRANSPARENT_FILL;
            fillPressed = TRANSPARENT_PRESSED;
            outline = TRANSPARENT_OUTLINE;
        }
        // Nulling over and checked keeps the skin's own hover and checked images from showing over
        // the boxes; those states fall back to up.
        TextButton.TextButtonStyle s = new TextButton.TextButtonStyle(button.getStyle());
        s.up = box(fill, outline);
        s.down = box(fillPressed, outline);
        s.over = null;
        s.checked = null;
        button.setStyle(s);
    }

    /**
     * Sets the button's font to the skin font of that name.
     */
    public static void applyFont(TextButton button, String fontName) {
        button.setStyle(SkinUtils.styleOf(button, button.getSkin().getFont(fontName)));
    }

    public static void setFontScale(TextButton button, float scale) {
        button.getLabel().setFontScale(scale);
    }

    /**
     * The button shrinks to scale about its centre while it is held down.
     */
    public static void setPressScale(final Button button, final float scale) {
        // Scale only affects drawing when the group is transformed, so transform is turned on
        // first.
        button.setTransform(true);
        button.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int b) {
                // The origin is set at each press, so a button that was resized since still
                // shrinks about its centre.
                button.setOrigin(Align.center);
                button.setScale(scale);
                // Returning true claims the touch, which is what makes touchUp arrive here to
                // restore full size.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int b) {
                button.setScale(1);
            }
        });
    }

    /**
     * A fill with an outline about a twentieth of the smaller side thick, both tinted by the
     * colour the button draws with.
     */
    static Drawable box(final Color fill, final Color outline) {
        return new BaseDrawable() {
            @Override
            public void draw(Batch batch, float x, float y, float width, float height) {
                Color c = batch.getColor();
                float r = c.r, g = c.g, b = c.b, a = c.a;
                // A 200 by 60 box gives an outline 60/20 = 3 pixels thick, and any box whose short
                // side is under 30 gets 1.
                float t = Math.max(1, Math.round(Math.min(width, height) / 20));
                batch.setColor(outline.r * r, outline.g * g, outline.b * b, outline.a * a);
                // The top and bottom strips span the full width and the side strips fit between
                // them. No corner is drawn twice, since that would darken a translucent outline.
                batch.draw(Drawables.pixel(), x, y, width, t);
                batch.draw(Drawables.pixel(), x, y + height - t, width, t);
                batch.draw(Drawables.pixel(), x, y + t, t, height - 2 * t);
                batch.draw(Drawables.pixel(), x + width - t, y + t, t, height - 2 * t);
                batch.setColor(fill.r * r, fill.g * g, fill.b * b, fill.a * a);
                batch.draw(Drawables.pixel(), x + t, y + t, width - 2 * t, height - 2 * t);
                // Restoring the batch colour keeps this tint from leaking into later draws.
                batch.setColor(r, g, b, a);
            }
        };
    }
}

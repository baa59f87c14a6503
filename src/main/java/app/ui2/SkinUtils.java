/*
 * Static helpers that measure text in the skin's label fonts and size or place scene2d actors.
 * Each text measurement builds a fresh GlyphLayout, so the helpers share no state and can be
 * called in any order. The placement helpers work in the parent's coordinates, which is why actor
 * and reference must share a parent.
 */
package app.ui2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

/**
 * Measuring and fitting helpers for skin fonts, labels and images.
 */
public class SkinUtils {

    /**
     * Line height of the font of the named label style; the dialogs size their rows in it.
     */
    public static float getFontHeight(Skin skin, String style) {
        return skin.get(style, Label.LabelStyle.class).font.getLineHeight();
    }

    /**
     * Shrinks the label's font scale so its text fits in maxWidth on one line; it never grows.
     * A label that is shrunk is packed to its new size.
     */
    public static void fitText(Label label, float maxWidth) {
        BitmapFont font = label.getStyle().font;
        // The GlyphLayout measures at the font's current scale. Dividing by font.getScaleX gives
        // the width at scale 1, and multiplying by the label's own font scale gives the width as
        // the label draws it.
        float width = new GlyphLayout(font, label.getText()).width / font.getScaleX() * label.getFontScaleX();
        if (width > maxWidth) {
            // Example: text drawn 200 wide at label scale 1 with maxWidth 150 gives a new scale of
            // 1 * 150 / 200 = 0.75, so the text is exactly 150 wide.
            label.setFontScale(label.getFontScaleX() * maxWidth / width);
            // Without pack the label would keep its old, wider bounds around the smaller text.
            label.pack();
        }
    }

    /**
     * Height the label's text takes when wrapped at wrapWidth (0: no wrapping). MenuScreen's ad
     * banner adds the title's and the body's as its content height.
     */
    public static float textHeight(Label label, float wrapWidth) {
        BitmapFont font = label.getStyle().font;
        GlyphLayout layout = new GlyphLayout(font, label.getText(), Color.WHITE, wrapWidth, Align.left, wrapWidth > 0);
        // The layout height is corrected by twice the font's descent. It is then brought back to
        // scale 1 and on to the label's scale, the same way fitText does it.
        return (layout.height - font.getDescent() * 2) / font.getScaleY() * label.getFontScaleY();
    }

    /**
     * Width of text in the font of the named label style.
     */
    public static float textWidth(Skin skin, String style, String text) {
        return new GlyphLayout(skin.get(style, Label.LabelStyle.class).font, text).width;
    }

    /**
     * Wraps and centres a message label; its cell is as wide as the text, at most 70% of the
     * screen.
     */
    public static void styleLabel(Label label, Cell cell) {
        // The preferred width must be read before setWrap(true), because a wrapping label no
        // longer reports its one-line width. Example: text 900 wide on a 1000-pixel screen gives
        // min(900, 700) = 700.
        float width = Math.min(label.getPrefWidth(), Gdx.graphics.getWidth() * 0.7f);
        label.setWrap(true);
        label.setAlignment(Align.center);
        cell.width(width);
    }

    /**
     * A copy of the button's style with another font, so the skin's shared style is untouched.
     */
    public static TextButton.TextButtonStyle styleOf(TextButton button, BitmapFont font) {
        // Copying the button's current style keeps its drawables and colours; only the font
        // differs.
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(button.getStyle());
        style.font = font;
        return style;
    }

    /**
     * Moves actor vertically so its middle is level with the middle of ref (same parent).
     */
    public static void alignVertically(Actor actor, Actor ref) {
        // Example: ref at y 100 with height 60 and actor height 20 puts the actor at 100 + 30 - 10
        // = 120.
        actor.setY(ref.getY() + ref.getHeight() / 2 - actor.getHeight() / 2);
    }

    /**
     * Centres actor on ref (same parent).
     */
    public static void centerOn(Actor actor, Actor ref) {
        // With Align.center, the given point becomes the actor's centre rather than its lower-left
        // corner.
        actor.setPosition(ref.getX() + ref.getWidth() / 2, ref.getY() + ref.getHeight() / 2, Align.center);
    }

    /**
     * Scales actor, keeping its aspect, to the largest size inside rect less padX of its width
     * and padY of its height on each side, and centres it there.
     */
    public static void fitActor(Actor actor, Rectangle rect, float padX, float padY) {
        // The smaller of the two ratios wins, so the actor fits both ways. Example: rect 100x50,
        // pads 0.1, actor 20x10 gives min(80/20, 40/10) = 4, so the actor becomes 80x40.
        float scale = Math.min(rect.width * (1 - 2 * padX) / actor.getWidth(),
                rect.height * (1 - 2 * padY) / actor.getHeight());
        actor.setSize(actor.getWidth() * scale, actor.getHeight() * scale);
        // The size itself is changed, not the actor's scale, so layout and hit tests see the new
        // bounds; the actor is then centred on the middle of rect.
        actor.setPosition(rect.x + rect.width / 2, rect.y + rect.height / 2, Align.center);
    }
}

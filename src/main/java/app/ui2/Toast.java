/*
 * A toast is created by a Factory that holds the look shared by its toasts, while each Toast keeps
 * only its own text, length and clock. Every frame, update advances the clock and asks the factory
 * to draw at the opacity alpha() gives. The factory draws straight to the screen in pixels through
 * one static SpriteBatch, outside any stage. A faded toast simply draws nothing, so the caller can
 * drop it.
 */
package app.ui2;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

/**
 * A toast: a short message in a box near the bottom of the screen that stays for its length and
 * then fades out. The screen calls update every frame after drawing its stage.
 */
public class Toast {

    public enum Length {
        LONG(3.5f);

        /**
         * Seconds the toast stays fully visible before it starts fading.
         */
        final float seconds;

        Length(float seconds) {
            this.seconds = seconds;
        }
    }

    final Factory factory;
    final String text;
    final float duration;
    /**
     * Seconds since the first update; it grows only through update.
     */
    float time;

    Toast(Factory factory, String text, float duration) {
        this.factory = factory;
        this.text = text;
        this.duration = duration;
    }

    /**
     * Advances the clock by delta seconds and draws the toast, unless it has faded out.
     */
    public void update(float delta) {
        time += delta;
        float alpha = alpha();
        if (alpha > 0) factory.draw(text, alpha);
    }

    /**
     * 1 while the toast's length lasts, then falling to 0 over the fading duration.
     */
    float alpha() {
        if (time <= duration) return 1;
        // Example: duration 3.5 and fadingDuration 0.5 give alpha 1 - 0.25 / 0.5 = 0.5 at time
        // 3.75 and 0 from time 4 on. A fadingDuration of 0 ends the toast at once.
        return Math.max(0, 1 - (time - duration) / factory.fadingDuration);
    }

    /**
     * Makes toasts of one look. All draw with one batch, made on the first draw (again for a new
     * application instance).
     */
    public static class Factory {
        /**
         * Static, so all factories draw with the same batch.
         */
        private static SpriteBatch batch;
        /**
         * When Gdx.app differs from this, draw makes a new batch rather than reuse the one made
         * under the earlier application instance.
         */
        private static Application batchOwner;

        /**
         * Set only through Builder. A setting the builder leaves out keeps the Java default of
         * null or 0.
         */
        BitmapFont font;
        Color backgroundColor;
        float fadingDuration;
        Color fontColor;
        int padding;
        float opacity;
        int maxWidth;

        /**
         * Made from font on the first draw and reused after that.
         */
        private BitmapFontCache cache;
        private final GlyphLayout layout = new GlyphLayout();

        public Toast create(String text, Length length) {
            return new Toast(this, text, length.seconds);
        }

        /**
         * The text is wrapped at maxWidth percent of the screen width less the padding and may
         * hold colour markup such as "[#CCFFCC]".
         */
        void draw(String text, float alpha) {
            if (batch == null || batchOwner != Gdx.app) {
                batch = new SpriteBatch();
                batchOwner = Gdx.app;
            }
            if (cache == null) cache = font.newFontCache();
            float sw = Gdx.graphics.getWidth(), sh = Gdx.graphics.getHeight();
            // Example: a 1000-pixel screen, maxWidth 80 and padding 20 give a wrap width of 800 -
            // 40 = 760.
            float wrap = sw * maxWidth / 100f - 2 * padding;
            boolean markup = font.getData().markupEnabled;
            // Markup is switched on only for this layout and then put back, so other users of the
            // shared font keep their setting.
            font.getData().markupEnabled = true;
            layout.setText(font, text, fontColor, wrap, Align.center, true);
            font.getData().markupEnabled = markup;

            float w = layout.width + 2 * padding, h = layout.height + 2 * padding;
            // The box is centred horizontally, with its bottom at 12% of the screen height; on a
            // 1000-pixel-high screen that is y 120.
            float x = (sw - w) / 2, y = sh * 0.12f;
            // The projection is set on every draw, so a screen resize is followed at once.
            batch.getProjectionMatrix().setToOrtho2D(0, 0, sw, sh);
            batch.begin();
            // The background's alpha is the colour's alpha times the factory opacity times the
            // fade.
            batch.setColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a * opacity * alpha);
            batch.draw(Drawables.pixel(), x, y, w, h);
            batch.setColor(Color.WHITE);
            // The layout centres each line within the wrap width, so x is the wrap area's left
            // edge. The text's top sits padding below the box top (y + h).
            cache.setText(layout, (sw - wrap) / 2, y + padding + layout.height);
            // The glyphs' alpha is set to the opacity times the fade, the same factors the
            // background uses.
            cache.setAlphas(opacity * alpha);
            cache.draw(batch);
            batch.end();
        }

        /**
         * Every setter writes into the one Factory, and build returns that same instance, so later
         * setter calls still change it.
         */
        public static class Builder {
            private final Factory factory = new Factory();

            public Builder font(BitmapFont font) {
                factory.font = font;
                return this;
            }

            public Builder backgroundColor(Color color) {
                factory.backgroundColor = color;
                return this;
            }

            public Builder fadingDuration(float seconds) {
                factory.fadingDuration = seconds;
                return this;
            }

            public Builder fontColor(Color color) {
                factory.fontColor = color;
                return this;
            }

            public Builder padding(int pixels) {
                factory.padding = pixels;
                return this;
            }

            public Builder opacity(float opacity) {
                factory.opacity = opacity;
                return this;
            }

            /** Percent of the screen width. */
            public Builder maxWidth(int percent) {
                factory.maxWidth = percent;
                return this;
            }

            public Factory build() {
                return factory;
            }
        }
    }
}

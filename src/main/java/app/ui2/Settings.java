/*
 * Holds the UI sizing units and the pieces that draw text. refresh derives the units from the
 * window size. init refreshes them and, once a skin exists, takes its default font and builds the
 * FontRegistry if an emoji atlas was set beforehand. expand rewrites emoji through that atlas.
 */
package app.ui2;

import app.game.GameContext;
import app.ui.EmojiAtlas;
import app.ui.FontRegistry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * The UI style: units that follow the screen size, the text font and the emoji glyphs that chat
 * text may contain.
 */
public class Settings extends UiStyle {
    public BitmapFont font;
    /** Null until init runs with the skin and the emoji atlas loaded. */
    public FontRegistry fontRegistry;
    public EmojiAtlas emojiAtlas;
    /** Gap between a corner control and the screen edge. */
    public float margin;
    /** Units that follow the screen width and the screen height. */
    public float buttonWidthUnit, buttonHeightUnit;

    /**
     * Runs before the skin exists, which gives the units only, and again after it, which also
     * gives the font and the emoji glyphs.
     */
    public void init(GameContext context) {
        refresh();
        // On the call before the skin exists, this returns with only the units set and leaves font
        // as it was.
        if (context.getSkin() == null) return;
        font = context.getSkin().getFont("default-font");
        if (emojiAtlas != null) fontRegistry = new FontRegistry(emojiAtlas);
    }

    /**
     * Recomputes the units from the screen size. They follow the shorter side, so a layout keeps
     * its proportions when the screen turns: 480 pixels give 15, about 18.5 and 20.
     */
    public void refresh() {
        int width = Gdx.graphics.getWidth(), height = Gdx.graphics.getHeight();
        float side = Math.min(width, height);
        unitSmall = side / 32f;
        unitMedium = side / 26f;
        unitLarge = side / 24f;
        // An 800 by 480 screen gives margin 10, buttonWidthUnit 20 and buttonHeightUnit 12.
        margin = unitLarge / 2f;
        buttonWidthUnit = width / 40f;
        buttonHeightUnit = height / 40f;
    }

    /** The chat text with each emoji written as the font glyph that draws it. */
    public String expand(String text) {
        // Without an atlas the text passes through unchanged.
        return emojiAtlas == null ? text : emojiAtlas.expand(text);
    }
}

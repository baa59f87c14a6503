/*
 * A Table showing one wrapped label over a drawable background; each setText call rebuilds the
 * content from scratch.
 */
package app.ui2;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * A block of wrapped text over a background.
 */
public class TextBlock extends Table {

    public TextBlock(Skin skin) {
        super(skin);
    }

    /**
     * Replaces the content with text wrapped to width w, at least h high.
     */
    public void setText(float w, float h, String text, Drawable background) {
        // Removing the old label and its cell keeps repeated calls from stacking rows.
        clearChildren();
        setBackground(background);
        Label label = new Label(text, getSkin());
        label.setWrap(true);
        // A fixed width gives the wrap a width to break at; minHeight keeps short text at least h
        // high.
        add(label).width(w).minHeight(h);
    }
}

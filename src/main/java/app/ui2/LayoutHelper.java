/*
 * Turns stage fractions into pixel rectangles and reads the display's safe-area insets for the
 * menu layouts.
 */
package app.ui2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * Screen rectangles from stage fractions, and the display's safe-area insets (0 where the
 * display has no cut-outs, as on the desktop).
 */
public class LayoutHelper {

    /**
     * The rectangle from left to right of the stage width and from bottom to top of its height,
     * measured up from the bottom edge.
     */
    public static Rectangle rect(Stage stage, float left, float right, float bottom, float top) {
        float w = stage.getWidth(), h = stage.getHeight();
        // On an 800 by 480 stage, (0.1, 0.9, 0.25, 0.75) gives x 80, y 120, width 640 and height
        // 240.
        return new Rectangle(left * w, bottom * h, (right - left) * w, (top - bottom) * h);
    }

    /**
     * Left and right insets together; layouts shift right by half of it.
     */
    public static float getHorizontalInset() {
        return Gdx.graphics.getSafeInsetLeft() + Gdx.graphics.getSafeInsetRight();
    }

    /**
     * The top inset (status bar, notch) that layouts keep clear.
     */
    public static float getVerticalInset() {
        return Gdx.graphics.getSafeInsetTop();
    }

    /**
     * Keys other than back and escape, which BaseScreen handles itself; no layout reacts to
     * them.
     */
    public static void forwardKey(InputEvent event) {
    }
}

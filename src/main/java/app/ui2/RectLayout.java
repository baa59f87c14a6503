/*
 * Rescales menu rectangles in place. Vertically they are fitted to the height left under the top
 * inset, and for the landscape menu they are also drawn in horizontally from the side insets. The
 * results overwrite the inputs, so a second call on the same rectangles scales them again.
 */
package app.ui2;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * Re-flows the main menu's rectangles, laid out as fractions of the whole stage, into the part
 * of the screen that the top inset leaves free.
 */
public class RectLayout {

    /**
     * The rectangles span the band bottom..top of the full height. They are squeezed into the
     * same band of height h, less a margin (fraction of h) under its top, and never stretched
     * beyond maxScale. Widths stay.
     */
    public static void layoutButtons(float h, float bottom, float top, float margin, float maxScale, Rectangle title, Rectangle... rects) {
        float full = h + LayoutHelper.getVerticalInset();
        // With h 900 and a 100 inset, full is 1000; with bottom 0.1, top 0.9 and margin 0.05 the
        // scale is (0.85 - 0.1) * 900 / (0.8 * 1000) = 0.84375. top must exceed bottom.
        float scale = Math.min(maxScale, ((top - margin) * h - bottom * h) / ((top - bottom) * full));
        squeeze(title, bottom * full, bottom * h, scale);
        for (Rectangle r : rects) squeeze(r, bottom * full, bottom * h, scale);
    }

    /**
     * The landscape menu, whose buttons stand on the right: as layoutButtons, and the rectangles
     * are also drawn in from the side insets.
     */
    public static void layoutButtonsRight(Stage stage, float bottom, float top, float margin, float maxScale, Rectangle title, Rectangle... rects) {
        layoutButtons(stage.getHeight() - LayoutHelper.getVerticalInset(), bottom, top, margin, maxScale, title, rects);
        float w = stage.getWidth(), inset = LayoutHelper.getHorizontalInset();
        // Width 1000 and inset 80 give scale 0.92, so x 0 moves to 40 and x 1000 moves to 960.
        float scale = (w - inset) / w;
        title.set(inset / 2 + title.x * scale, title.y, title.width * scale, title.height);
        for (Rectangle r : rects) r.set(inset / 2 + r.x * scale, r.y, r.width * scale, r.height);
    }

    private static void squeeze(Rectangle r, float from, float to, float scale) {
        // The band's bottom edge stays fixed: y 500, with from 100, to 90 and scale 0.84375,
        // becomes 90 + 400 * 0.84375 = 427.5.
        r.set(r.x, to + (r.y - from) * scale, r.width, r.height * scale);
    }
}

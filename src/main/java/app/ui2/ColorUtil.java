/*
 * Small helpers that convert between RGB and HSV and make adjusted copies of colours, leaving the
 * inputs unchanged.
 */
package app.ui2;

import com.badlogic.gdx.graphics.Color;

/**
 * Colour conversions for the colour picker and themes. Hue is in degrees (0..360), saturation
 * and value in 0..1; results are new colours.
 */
public class ColorUtil {

    public static void toHsv(Color color, float[] hsv) {
        color.toHsv(hsv);
    }

    public static Color toColor(float[] hsv) {
        // Alpha starts at 1 and fromHsv leaves it alone, so the results are opaque.
        return new Color(1, 1, 1, 1).fromHsv(hsv);
    }

    public static Color fromHsv(float h, float s, float v) {
        return new Color(1, 1, 1, 1).fromHsv(h, s, v);
    }

    public static Color withAlpha(Color color, float alpha) {
        return new Color(color.r, color.g, color.b, alpha);
    }

    /**
     * A darker copy: red, green and blue times factor, alpha kept.
     */
    public static Color shade(Color color, float factor) {
        // The Color constructor clamps, so a factor above 1 lightens, with each channel capped at
        // 1.
        return new Color(color.r * factor, color.g * factor, color.b * factor, color.a);
    }

    /**
     * True when the colour's perceived brightness (Rec. 601 luma) is below one half.
     */
    public static boolean isDark(Color color) {
        // Pure blue (0.114) counts as dark and pure green (0.587) does not.
        return 0.299f * color.r + 0.587f * color.g + 0.114f * color.b < 0.5f;
    }
}

/*
 * Checks the HSV conversions behind the colour picker, and the dark-or-light test, against known
 * colours.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;

import org.junit.Test;

public class ColorUtilTest {

    private static void assertColor(float r, float g, float b, float a, Color c) {
        assertEquals(r, c.r, 1e-5f);
        assertEquals(g, c.g, 1e-5f);
        assertEquals(b, c.b, 1e-5f);
        assertEquals(a, c.a, 1e-5f);
    }

    @Test
    public void pickerHsvRoundTripAndStrips() {
        float[] hsv = new float[3];
        ColorUtil.toHsv(new Color(0.2f, 0.6f, 0.4f, 1f), hsv);
        // For (0.2, 0.6, 0.4) the maximum 0.6 is green and the spread is 0.4, so hue is 60 × (2 +
        // (0.4 − 0.2) / 0.4) = 150, value is 0.6 and saturation is 0.4 / 0.6.
        assertEquals(150f, hsv[0], 1e-3f);
        assertColor(0.2f, 0.6f, 0.4f, 1f, ColorUtil.toColor(hsv));
        // The strips' ends: no saturation is grey at the value, zero value is black.
        assertColor(0.6f, 0.6f, 0.6f, 1f, ColorUtil.fromHsv(hsv[0], 0, hsv[2]));
        assertColor(0f, 0f, 0f, 1f, ColorUtil.fromHsv(hsv[0], hsv[1], 0));
    }

    @Test
    public void darknessFollowsPerceivedBrightness() {
        assertTrue(ColorUtil.isDark(new Color(0x1A4D4DFF)));
        // Pure blue counts as dark and pure green as light, which fits a brightness weighting that
        // counts green far more than blue.
        assertTrue(ColorUtil.isDark(Color.BLUE));
        assertFalse(ColorUtil.isDark(new Color(0xBFD9F2FF)));
        assertFalse(ColorUtil.isDark(Color.GREEN));
    }
}

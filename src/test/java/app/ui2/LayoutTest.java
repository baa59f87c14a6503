/*
 * Checks menu layout maths on a real scene2d Stage with no display. The stage runs on mock
 * graphics with inert GL and batch proxies and is sized to 480 by 800, and then fractional
 * rectangles and their squeezing are measured. A separate test covers how RangeList reads its
 * weights.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

public class LayoutTest {

    @SuppressWarnings("unchecked")
    private static <T> T inert(Class<T> type) {
        // Every proxied call returns null, which serves void and object-returning methods; a
        // method returning a primitive would throw on unboxing.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method m, Object[] args) {
                return null;
            }
        });
    }

    private static void assertRect(float x, float y, float w, float h, Rectangle r) {
        assertEquals(x, r.x, 1e-3f);
        assertEquals(y, r.y, 1e-3f);
        assertEquals(w, r.width, 1e-3f);
        assertEquals(h, r.height, 1e-3f);
    }

    @Test
    public void menuRectanglesAreStageFractionsFromTheBottomSqueezedUnderTheTop() {
        GdxNativesLoader.load();
        // The globals are saved before being replaced and are restored in finally, so later tests
        // see the real values even when an assertion fails.
        Graphics graphics = Gdx.graphics;
        GL20 gl = Gdx.gl;
        Gdx.graphics = new MockGraphics();
        Gdx.gl = inert(GL20.class);
        try {
            Stage stage = new Stage(new ScreenViewport(), inert(Batch.class));
            stage.getViewport().update(480, 800, true);

            Rectangle title = LayoutHelper.rect(stage, 0.15f, 0.85f, 0.85f, 1.0f);
            Rectangle footer = LayoutHelper.rect(stage, 0.05f, 0.95f, 0.15f, 0.25f);
            // The arguments read as left, right, bottom and top fractions: 0.15 × 480 = 72, (0.85
            // − 0.15) × 480 = 336, 0.85 × 800 = 680 and (1.0 − 0.85) × 800 = 120.
            assertRect(72, 680, 336, 120, title);
            assertRect(24, 120, 432, 80, footer);

            // MockGraphics has no top inset: only the 1% margin under the top is made, and the
            // footer's bottom stays.
            RectLayout.layoutButtons(800, 0.15f, 1.0f, 0.01f, 1.0f, title, footer);
            // The title's top drops from 800 to 800 − 0.01 × 800 = 792.
            assertEquals(792, title.y + title.height, 1e-3f);
            assertEquals(120, footer.y, 1e-3f);
        } finally {
            Gdx.graphics = graphics;
            Gdx.gl = gl;
        }
    }

    @Test
    public void rangeListStopsAtAWeightThatIsNoNumber() {
        RangeList rl = new RangeList("1,x,3", 0, 100);
        // Only the first weight is read, so its range runs to the end value 100, and an index
        // beyond the read weights also ends at 100.
        assertEquals(100, rl.getEnd(0), 1e-3f);
        assertEquals(100, rl.getEnd(2), 1e-3f);
    }
}

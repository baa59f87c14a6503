/*
 * Builds scene2d Images: solid rectangles tinted from a lazily made 1x1 white texture, which other
 * drawing code also tints, and atlas-region images placed by their corner or their centre.
 */
package app.ui2;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

/**
 * Placed images, and the one white pixel that solid shapes are tinted from.
 */
public class Drawables {
    private static Texture pixel;
    private static Application pixelOwner;

    /**
     * The 1x1 white texture, made on first use on the render thread, and again for a new
     * application instance, whose GL context does not know the old one.
     */
    static Texture pixel() {
        if (pixel == null || pixelOwner != Gdx.app) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            pixel = new Texture(pixmap);
            // The pixel is uploaded when the texture is made, so the pixmap is no longer needed.
            pixmap.dispose();
            pixelOwner = Gdx.app;
        }
        return pixel;
    }

    /**
     * A rectangle of the given colour; its colour can be changed later with setColor.
     */
    public static Image solidRect(Color color, float x, float y, float width, float height) {
        Image image = new Image(pixel());
        // Tinting white gives exactly the requested colour, alpha included.
        image.setColor(color);
        image.setBounds(x, y, width, height);
        return image;
    }

    public static Image regionImage(TextureRegion region, float x, float y, float width, float height) {
        Image image = new Image(region);
        image.setBounds(x, y, width, height);
        return image;
    }

    /**
     * An image of the given size centred on (cx, cy).
     */
    public static Image positionedImage(TextureRegion region, float cx, float cy, float width, float height) {
        Image image = new Image(region);
        image.setSize(width, height);
        // The size is set first because centring uses the current size: a 40 by 20 image centred
        // on (100, 50) ends up at (80, 40).
        image.setPosition(cx, cy, Align.center);
        return image;
    }
}

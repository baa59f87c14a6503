/*
 * Hands out one shared tinted drawable per packed colour, building it lazily from the white pixel
 * on the first request.
 */
package app.ui2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.IntMap;

/**
 * Solid-colour drawables by RGBA8888 value, each made once.
 */
public class DrawableCache {
    private final IntMap<SpriteDrawable> drawables = new IntMap<SpriteDrawable>();

    public SpriteDrawable get(int rgba8888) {
        SpriteDrawable drawable = drawables.get(rgba8888);
        if (drawable == null) {
            Sprite sprite = new Sprite(Drawables.pixel());
            // The packed int is decoded as RGBA8888 and tints the sprite, so the white pixel shows
            // exactly that colour.
            sprite.setColor(new Color(rgba8888));
            drawable = new SpriteDrawable(sprite);
            drawables.put(rgba8888, drawable);
        }
        return drawable;
    }
}

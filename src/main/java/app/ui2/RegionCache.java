/*
 * Remembers atlas region lookups by name.
 */
package app.ui2;

import java.util.HashMap;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Atlas regions by name, each looked up once; null for a name the atlas lacks.
 */
public class RegionCache {
    private final TextureAtlas atlas;
    private final HashMap<String, TextureRegion> regions = new HashMap<String, TextureRegion>();

    public RegionCache(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public TextureRegion get(String name) {
        // Testing containsKey rather than null also caches misses, so a missing name is searched
        // only once.
        if (!regions.containsKey(name)) regions.put(name, atlas.findRegion(name));
        return regions.get(name);
    }
}

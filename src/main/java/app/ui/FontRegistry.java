package app.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/**
 * Gives fonts the glyphs of an emoji atlas. Fonts must be registered before the labels that use
 * them are made, since a label sizes its cache to the font's pages.
 */
public class FontRegistry {
	private final EmojiAtlas emojis;

	public FontRegistry(EmojiAtlas emojis) {
		this.emojis = emojis;
	}

	/** Registering a font again changes nothing. */
	public void register(BitmapFont font) {
		BitmapFont.BitmapFontData data = font.getData();
		// An emoji stands on the baseline, like a capital letter.
		int baseline = data.getGlyph('M').yoffset;
		for (int i = 0; i < emojis.regions.size; i++) {
			AtlasRegion region = emojis.regions.get(i);
			BitmapFont.Glyph glyph = new BitmapFont.Glyph();
			glyph.id = EmojiAtlas.FIRST_CHAR + i;
			glyph.width = region.getRegionWidth();
			glyph.height = region.getRegionHeight();
			glyph.xadvance = glyph.width + 1;
			glyph.yoffset = baseline;
			glyph.page = pageOf(font, region.getTexture());
			data.setGlyphRegion(glyph, region);
			data.setGlyph(glyph.id, glyph);
		}
	}

	/** The index of the font page that holds the texture; a new page when none does. */
	private static int pageOf(BitmapFont font, Texture texture) {
		Array<TextureRegion> pages = font.getRegions();
		for (int i = 0; i < pages.size; i++) {
			if (pages.get(i).getTexture() == texture) return i;
		}
		pages.add(new TextureRegion(texture));
		return pages.size - 1;
	}
}

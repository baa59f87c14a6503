/*
 * Adds one glyph per emoji atlas region to a BitmapFont, sized from the font's M glyph. Each glyph
 * is placed on the font page that holds the region's texture, and that texture is added as a new
 * page when no page holds it.
 */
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
		// An emoji is a quarter taller than a capital letter and centred on it.
		BitmapFont.Glyph letter = data.getGlyph('M');
		// A 20-pixel letter gives 25-pixel emoji.
		int size = Math.round(letter.height * 1.25f);
		for (int i = 0; i < emojis.regions.size; i++) {
			AtlasRegion region = emojis.regions.get(i);
			BitmapFont.Glyph glyph = new BitmapFont.Glyph();
			glyph.id = EmojiAtlas.FIRST_CHAR + i;
			glyph.width = region.getRegionWidth();
			glyph.height = region.getRegionHeight();
			glyph.page = pageOf(font, region.getTexture());
			// setGlyphRegion takes its texture coordinates from width and height, so these hold
			// the image size until it has run.
			data.setGlyphRegion(glyph, region);
			// drawn at the letter's size, whatever the image size
			glyph.width = glyph.height = size;
			glyph.xadvance = size + 1;
			// Integer halves: size 25 over a 20-pixel letter changes the offset by (25 - 20) / 2 =
			// 2.
			glyph.yoffset = letter.yoffset - (size - letter.height) / 2;
			data.setGlyph(glyph.id, glyph);
		}
	}

	/** The index of the font page that holds the texture; a new page when none does. */
	private static int pageOf(BitmapFont font, Texture texture) {
		Array<TextureRegion> pages = font.getRegions();
		for (int i = 0; i < pages.size; i++) {
			if (pages.get(i).getTexture() == texture) return i;
		}
		// The new page goes into the font's own region list, so the glyph's page index points at
		// it.
		pages.add(new TextureRegion(texture));
		return pages.size - 1;
	}
}

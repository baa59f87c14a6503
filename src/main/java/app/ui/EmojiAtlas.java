/*
 * Loads an emoji texture atlas and maps each region's code point to a private use char. expand
 * then rewrites chat text into those chars. FontRegistry reads regions in the same order to give
 * fonts a glyph for each char.
 */
package app.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;

/**
 * The emoji images that chat text may contain. Each region is named by the emoji's code point in
 * hex ("1f600"); the fonts draw emoji n as the private use char FIRST_CHAR + n.
 */
public class EmojiAtlas {
	public static final char FIRST_CHAR = '\uE000';

	/**
	 * Region i has char FIRST_CHAR + i, and FontRegistry builds glyph i from it.
	 */
	final Array<AtlasRegion> regions = new Array<AtlasRegion>();
	/** Code point to the char of its glyph. */
	final IntIntMap chars = new IntIntMap();

	public void load(FileHandle file, Texture.TextureFilter filter) {
		TextureAtlas atlas = new TextureAtlas(file);
		for (Texture texture : atlas.getTextures()) texture.setFilter(filter, filter);
		for (AtlasRegion region : atlas.getRegions()) {
			// A region name that is not hex throws NumberFormatException.
			chars.put(Integer.parseInt(region.name, 16), FIRST_CHAR + regions.size);
			regions.add(region);
		}
	}

	/** The text with every emoji of the atlas replaced by the char of its glyph. */
	public String expand(String text) {
		StringBuilder out = new StringBuilder(text.length());
		// Steps by code point, so an emoji outside the Basic Multilingual Plane, two chars long,
		// is looked up whole.
		for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
			// -1 marks a code point with no glyph.
			int c = chars.get(text.codePointAt(i), -1);
			if (c < 0) out.appendCodePoint(text.codePointAt(i));
			else out.append((char) c);
		}
		return out.toString();
	}
}

package app.ui;

import app.ui2.Settings;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Supplies the texture atlases and settings that the UI draws from.
 */
public interface AssetProvider  {
	public TextureAtlas getUiAtlas();
	public TextureAtlas getIconAtlas();
	public TextureAtlas getAvatarAtlas();
	public TextureAtlas getFlagAtlas();
	/** The emoticon icons of the chat (emo01...). */
	public TextureAtlas getEmoticonAtlas();
	/** The size units and the emoji font of the UI. */
	public Settings getSettings();
}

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
	public TextureAtlas getSkinAtlas();
	public Settings getSettings();
}

/*
 * Declares accessors only; CountryNames builds a Locale from getLanguage, and the dialogs read
 * layout units and the UI atlas through getAssets.
 */
package app.ui;

import app.PlatformInput;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * What the dialogs and the online code need from the running game: skin, texts, preferences,
 * the platform and the assets.
 */
public interface AppContext {
	/** Null when the game runs without a host platform. */
	public PlatformInput getPlatform();
	public String getLocale();
	/** Text of a bundle key, "@" + key when it is missing. */
	public String getString(String id);
	/**
	 * A language code that CountryNames turns into a Locale for both names and sorting.
	 */
	public String getLanguage();
	public int getFontSize();
	public AssetProvider getUiContext();
	public AssetProvider getAssets();
	public Preferences getPreferences();
	public Skin getSkin();
}

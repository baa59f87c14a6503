/*
 * Keeps the user's preferences as public fields with defaults. load() reads most of them from
 * Preferences under "config_" keys, using the same defaults. Each setter or toggle updates its
 * field, writes the same key and flushes at once. The theme number drives the colour lookups,
 * usesDarkText and addBackground: 1 to 3 are plain colours, 10 to 98 use background images and 99
 * uses the custom backColor. The language helpers map the context locale to an index, a code or a
 * suffix, with English as the fallback.
 */
package app.game;

import app.ui2.ColorUtil;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Configuración del usuario, guardada en las preferencias
 */
public class Settings {
	
	public String langDefault = "";
	
	public boolean	sounds = true;
	public float	soundsVolume = 1;
	public boolean	hintsEnabled = true;
	public int		orientation = 0;
	public boolean	notifications = true;
		
	/**
	 * The default theme 2 gives a lightGrey background with darkBlue text, and usesDarkText
	 * returns true for it.
	 */
	public int		theme = 2;
	public int		boardSet = 1;
	public boolean	boardSetInverted = false;	// Invertir colores
	public int		numWins = 5;
	public int		whoStarts = 1;
	public int		aiLevel = 1;	
	public String	player0Name = "";
	public String	player0Avatar = "0";
	public String	player1Name = "David";
	public String	player1Avatar = "A04";
	public String	player2Name = "Maria";
	public String	player2Avatar = "FE04";
	
	public float	uiScale = 1;
	public int		fontSize = 3;
	public int		fullscreen = 1;
	
	/**
	 * ultramarine is static, so it is already set when this runs. The copy keeps later set() calls on
	 * backColor from changing the shared constant.
	 */
	public Color	backColor = new Color(ultramarine);	// Color de fondo cuando es custom
	
	/**
	 * The getters return these shared objects directly, without copying them.
	 */
	private static final Color	ultramarine	= new Color(0x4200E9FF),
								mediumBlue = new Color(0x2861AFFF),
								lightGrey	= new Color(0xF2F2F2FF),
								charcoal		= new Color(0x252525FF),
								darkGrey	= new Color(0x404040FF),
								paleBlue	= new Color(0xCDE7F2FF),
								darkBlue	= new Color(0x1A288AFF),
								cream		= new Color(0xFFFDFFFF),
								olive	= new Color(0x5D573DFF),
								white		= new Color (0xFFFFFFFF),
								black	= new Color (0x000000FF),
								snow		= new Color (0xFFFFFFFF),
								ivory		= new Color (0xFFFFFFFF),
								grey	= new Color (0x5A5A5AFF),
								navy		= new Color (0x202080FF),
								violet		= new Color (0xB108CCFF),
								deepNavy	= new Color (0x202080FF);
	
	private final GameContext context;
	private final Preferences prefs;

	public Settings (GameContext context, Preferences preferences) {
		this.context = context;
		this.prefs = preferences;
	}
	
	public void toggleSounds () {
		sounds = !sounds;
		prefs.putBoolean("config_sounds", sounds);
		// flush() stores the change right away, so a toggle survives even if the app closes before
		// any other save.
		prefs.flush();
	}
	
	public final GameContext getContext() {
		return context;
	}

	public String getAvatarRegionName () {
		// For example, aiLevel 3 gives "avataria3". Any level outside 1..10 gives "0", the same
		// value as the player0Avatar default.
		return aiLevel >= 1 && aiLevel <= 10 ? "avataria" + aiLevel : "0";
	}
	
	/**
	 * Theme 99 uses the user's backColor. Any unlisted theme, including 10..98, falls back to
	 * mediumBlue.
	 */
	public Color getThemeColor () {
		switch (theme) {
		case 1: return mediumBlue;
		case 2: return lightGrey;
		case 3: return charcoal;
		// Returns the live backColor object, so later setBackColor calls change what callers
		// already hold.
		case 99: return backColor;
		default: return mediumBlue;
		}
	}
	
	public Color getTextColor () {
		switch (theme) {
		case 1: return paleBlue;
		case 2: return darkBlue;
		case 3: return cream;
		case 10: return olive;
		case 11: return white;
		case 12: return black;
		case 13: return snow;
		case 14: return ivory;
		case 15: return grey;
		case 16: return navy;
		case 17: return violet;
		case 18: return deepNavy;
		case 99: 
			// For the custom theme the text contrasts with backColor: a dark background gets white
			// text, otherwise dark grey.
			if (usesDarkText()) return Color.DARK_GRAY;
			else return Color.WHITE;
		default: return mediumBlue;
		}
	}
	
	/**
	 * 
	 * @return 1:english, 2:spanish, 3:portuguese
	 */
	public int getLangIndex () {
		String lang = context.getLocale();
		// Only "es", "en" and "pt" are recognised; any other locale falls through to English. The
		// next two helpers follow the same mapping.
		if (lang.equals("es")) return 2;
		else if (lang.equals("en")) return 1;
		else if (lang.equals("pt")) return 3;
		return 1;
	}
	public String getLangCode () {
		String lang = context.getLocale();
		if (lang.equals("es")) return "es";
		else if (lang.equals("en")) return "en";
		else if (lang.equals("pt")) return "pt";
		return "en";
	}
	public String getLangSuffix () {
		String lang = context.getLocale();
		if (lang.equals("es")) return "_es";
		else if (lang.equals("en")) return "_en";
		else if (lang.equals("pt")) return "_pt";
		return "_en";
	}
	public boolean isCustomTheme () {
		return theme == 99;
	}
	
	public boolean usesDarkText() {
		boolean dark = false;
		// For the custom theme, text is dark when ColorUtil judges the background not dark.
		if (isCustomTheme()) dark = !ColorUtil.isDark (backColor);
		else {
			// The switch has no default, so themes 1, 3 and 11 to 14 and every unlisted number
			// keep dark = false.
			switch (theme) {
			case 2:
			case 10:
			case 15:
			case 16:
			case 17:
			case 18:
				dark = true;
			}
		}
		return dark;
	}
	
	/**
	 * Cargar configuración básica desde las preferencias
	 */
	public void load () {
		// Each key's default matches the field initializer, so missing keys leave the same values
		// a fresh instance has.
		langDefault = prefs.getString("config_langDefault", "");
		sounds = prefs.getBoolean("config_sounds", true);
		soundsVolume = prefs.getFloat("config_sounds_volume", 1);
		orientation = prefs.getInteger("config_orientation", 0);
		notifications = prefs.getBoolean("config_notifications", true);
		theme = prefs.getInteger("config_theme", 2);
		// The custom colour is stored as a packed RGBA8888 int under the same key setBackColor
		// writes. The default packs ultramarine.
		backColor.set(prefs.getInteger("config_colorbackCustom", Color.rgba8888(ultramarine)));
		boardSet = prefs.getInteger("config_boardset", 1);
		boardSetInverted = prefs.getBoolean("config_boardset_colorInv", false);
		numWins = prefs.getInteger("config_game_numwins", 5);
		whoStarts = prefs.getInteger("config_game_whostarts", 1);
		aiLevel = prefs.getInteger("config_game_ialevel", 1);
		player0Name = prefs.getString("config_game_name0", "");
		player0Avatar = prefs.getString("config_game_avatar0", "0");
		player1Name = prefs.getString("config_game_name1", "David");
		player1Avatar = prefs.getString("config_game_avatar1", "A04");
		player2Name = prefs.getString("config_game_name2", "Maria");
		player2Avatar = prefs.getString("config_game_avatar2", "FE04");
		fullscreen = prefs.getInteger("config_fullscreen", 1);
		fontSize = prefs.getInteger("config_fontSize", 3);
	}
	
	public void setBoardSet (int value, boolean invert) {
		// Out-of-range values are reset rather than rejected, e.g. 0 or 8 becomes 1.
		if (value < 1 || value > 7) value = 1;
		boardSet = value;
		boardSetInverted = invert;
		prefs.putInteger("config_boardset", boardSet);
		prefs.putBoolean("config_boardset_colorInv", boardSetInverted);
		prefs.flush();
	}
	
	public void setBackColor (Color back) {
		// Copies the components into the existing backColor instead of replacing the reference, so
		// anyone holding it sees the change.
		backColor.set(back);
		// Stored as a packed RGBA8888 int, the form load() reads back.
		prefs.putInteger("config_colorbackCustom", Color.rgba8888(backColor));
		prefs.flush();
	}
	
	public void setFontSize (int value) {
		fontSize = value;
		prefs.putInteger("config_fontSize", value);
		prefs.flush();
	}
	
	/**
	 * Player numbers other than 0, 1 or 2 change nothing, but prefs are still flushed.
	 */
	public void setPlayerAvatar(String value, int player) {
		if (player == 0) {
			player0Avatar = value;
			prefs.putString("config_game_avatar0", value);
		} else if (player == 1) {
			player1Avatar = value;
			prefs.putString("config_game_avatar1", value);
		} else if (player == 2) {
			player2Avatar = value;
			prefs.putString("config_game_avatar2", value);
		}
		prefs.flush();
	}
	
	public void setAiLevel(int value) {
		aiLevel = value;
		prefs.putInteger("config_game_ialevel", value);
		prefs.flush();
	}
	
	public void setPlayerName(String value, int player) {
		if (player == 0) {
			player0Name = value;
			prefs.putString("config_game_name0", value);
		} else if (player == 1) {
			player1Name = value;
			prefs.putString("config_game_name1", value);
		} else if (player == 2) {
			player2Name = value;
			prefs.putString("config_game_name2", value);
		}
		prefs.flush();
	}
	
	public void setNumWins(int value) {
		numWins = value;
		prefs.putInteger("config_game_numwins", value);
		prefs.flush();
	}
	
	public void setWhoStarts(int value) {
		whoStarts = value;
		prefs.putInteger("config_game_whostarts", value);
		prefs.flush();
	}

	/**
	 * Añade la imagen de fondo del tema (temas 10 a 98) al contenedor
	 */
	public void addBackground (Stage stage, Table parent) {
		// Only themes 10 through 98 have image backgrounds; all others return without adding
		// anything.
		if (theme < 10 || theme >= 99) return;
		boolean vertical = stage.getWidth() < stage.getHeight();
		// In landscape, pattern themes load their own "h" image. Other themes reuse the vertical
		// image and rotate it.
		boolean rotate = !vertical && !isPatternTheme(theme);
		Image imageBack = new Image ();
		imageBack.setName("IMA_background");
		if (rotate) {
			imageBack.setDrawable (new TextureRegionDrawable(getContext().getAssets().loadBackground("back" + theme + "v")));
			// Rotating 90 degrees about the bottom-left origin swaps the axes, so the size is
			// swapped and x is shifted by the stage width. On an 800x480 stage the 480x800 image
			// would otherwise span x -800..0; placed at x=800 it covers 0..800.
			imageBack.setRotation(90);
			imageBack.setSize(stage.getHeight(), stage.getWidth());
			imageBack.setPosition(stage.getWidth(), 0);
		} else {
			String suffix = "v";
			if (!vertical) suffix = "h";
			imageBack.setDrawable (new TextureRegionDrawable(getContext().getAssets().loadBackground("back" + theme + suffix)));
			imageBack.setSize(stage.getWidth(), stage.getHeight());
			imageBack.setPosition(0, 0);
		}
		parent.addActor(imageBack);
	}
	
	// --------------------------------------------------- SETTERS
	
	public void setLangDefault(String value) {
		langDefault = value;
		prefs.putString("config_langDefault", langDefault);
		prefs.flush();
	}
	public void setOrientation(int value) {
		orientation = value;
		prefs.putInteger("config_orientation", orientation);
		prefs.flush();
	}
	public void setSoundsVolume(float value) {
		soundsVolume = value;
		prefs.putFloat("config_sounds_volume", soundsVolume);
		prefs.flush();
	}
	public void setTheme(int value) {
		theme = value;
		prefs.putInteger("config_theme", theme);
		prefs.flush();
	}
	
	public void toggleFullscreen () {
		// Any value other than 1 becomes 1, so a stored odd value switches fullscreen on.
		fullscreen = fullscreen == 1 ? 0 : 1;
		// putInteger returns the Preferences object, which allows the flush to be chained.
		prefs.putInteger("config_fullscreen", fullscreen).flush();
	}
	
	public void toggleNotifications () {
		notifications = !notifications;
		prefs.putBoolean("config_notifications", notifications);
		prefs.flush();
	}
	
	public static boolean isPatternTheme (int theme) {
		// Themes 10 and 18 are the pattern themes, which addBackground never rotates.
		return theme == 10 || theme == 18;
	}
}

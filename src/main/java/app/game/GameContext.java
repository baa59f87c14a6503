/*
 * Central application context that owns preferences, settings, assets, the UI skin, the string
 * bundle, level navigation and progress, and an optional platform bridge. init must run first: it
 * builds these in a fixed order, each step reading what earlier steps created, and calls
 * notifyPlatform between steps so the platform can report loading progress. After init, screens
 * reach everything through getters; sounds, text input, analytics events and premium queries go
 * through the platform when one is set and fall back to Gdx or to default values when it is null.
 * Getters for the fields set in init return null before it runs.
 */
package app.game;

import app.PlatformInput;
import app.ui.AppContext;
import app.ui.AssetProvider;
import app.ui.FontRegistry;
import app.ui2.UiStyle;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.I18NBundle;
import app.util.StringUtils;

import java.util.Locale;
import java.util.Random;

/**
 * Main application context.
 */
public class GameContext implements AppContext
  {
  /** The preferences file name prefix. */
  private final String prefsName;

  private Preferences prefs = null;

  private Assets assets = null;

  private Skin skin = null;

  /**
   * Kept so loadBundle can rebuild the bundle from the same base file whenever the language
   * changes.
   */
  private FileHandle bundleFile = null;

  private I18NBundle bundle = null;

  private Settings settings = null;

  private LevelNavigation levelNavigation = null;

  private LevelProgress levelProgress = null;

  private PlatformInput platform = null;

  private Random random = null;

  /**
   * Default of 20 each until loadSkin copies the real sizes from the UI style; dialogs use them
   * for padding and sizing.
   */
  public float unitSmall = 20f;
  public float unitMedium = 20f;
  public float unitLarge = 20f;

  /** TRUE: demo application. FALSE is full application. */
  public boolean isDemo = false;

  public boolean isIos = false;

  public GameContext(String prefsName)
    {
    this.prefsName = prefsName;
    }

  /**
   * Needs assets with atlases loaded, since the controls atlas is added to the skin and the UI
   * style is initialized from this context. The font registry, when the asset provider has one,
   * gets both the settings font and the skin's default font.
   */
  private void loadSkin()
    {
    // create general skin
    skin = new Skin(Gdx.files.internal("images/uiskin.json"));
    skin.addRegions(assets.uiControlsAtlas);

    // arrange settings
    assets.uiStyle.init(this);
    UiStyle s = assets.uiStyle;
    unitSmall = s.unitSmall;
    unitMedium = s.unitMedium;
    unitLarge = s.unitLarge;

    // refresh application font
    FontRegistry fb = getUiContext().getSettings().fontRegistry;
    if (fb != null)
      {
      fb.register(getUiContext().getSettings().font);
      fb.register(getSkin().getFont("default-font"));
      }
    }

  public void setOrientation(int orientation)
    {
    settings.setOrientation(orientation);
    // Reports event 11 with the orientation as text; for example orientation 2 sends "2".
    trackEventWith(11, "" + orientation);
    }

  /**
   * Plays a sound effect.
   */
  public void playSound(final int sound)
    {
    // When the sounds setting is off nothing plays. An id with no mapping, such as 0 or 14, leaves
    // playSound null and plays nothing; for example id 5 plays buttonSound at the settings volume.
    if(!settings.sounds) return;

    Sound playSound = null;

    if (sound == 1) playSound = assets.applauseSound;
    else
    if (sound == 2) playSound = assets.bad1Sound;
    else
    if (sound == 3) playSound = assets.bad2Sound;
    else
    if (sound == 4) playSound = assets.bellSound;
    else
    if (sound == 5) playSound = assets.buttonSound;
    else
    if (sound == 6) playSound = assets.changeSound;
    else
    if (sound == 7) playSound = assets.chatSound;
    else
    if (sound == 8) playSound = assets.coinAddSound;
    else
    if (sound == 9) playSound = assets.hintSound;
    else
    if (sound == 10) playSound = assets.noSound;
    else
    if (sound == 11) playSound = assets.ok0Sound;
    else
    if (sound == 12) playSound = assets.ok1Sound;
    else
    if (sound == 13) playSound = assets.tickSound;
    else
    if (sound == 20) playSound = assets.fall1Sound;
    else
    if (sound == 21) playSound = assets.fall2Sound;
    else
    if (sound == 22) playSound = assets.fall3Sound;
    else
    if (sound == 30) playSound = assets.wheelSound;
    else
    if (sound == 31) playSound = assets.wheelOkSound;

    if (playSound != null) playSound.play(settings.soundsVolume);
    }

  /**
   * Plays a sound effect. Respects the sound toggle.
   */
  public void playSoundLater(final Actor actor, final int sound, float delay)
    {
    // The call runs as an action of the actor after delay seconds, so it fires during the actor's
    // act updates; the sound toggle is checked when it fires, not when scheduled.
    actor.addAction(
        Actions.sequence(
            Actions.delay(delay)
          , Actions.run(new Runnable()
            {
            public void run()
              {
              playSound(sound);
              }
            })));
    }

  /** Can be used to try an provide text input using a native, platform specific interface. */
  public void getTextInput(Input.TextInputListener listener
      , String title, String text, String hint)
    {
    // Without a platform bridge the libGDX built-in text input dialog is used.
    if (platform == null)
      Gdx.input.getTextInput(listener, title, text, hint);
    else
      platform.showTextInput(listener, title, text, hint);
    }


  @Override
  public PlatformInput getPlatform() {return platform;}

  @Override
  public String getLocale() {return bundle.getLocale().toString();}

  @Override
  public String getString(String id)
    {
    String result;
    // A missing key, or a bundle not yet loaded, yields "@" plus the key, for example
    // "@quit_game_tit", instead of an exception.
    try {result = bundle.get(id);}
    catch (Exception ex) {result = "@" + id;}
    return result;
    }

  @Override
  public String getLanguage() {return settings.getLangCode();}

  @Override
  public int getFontSize() {return settings.fontSize;}

  @Override
  public AssetProvider getUiContext() {return assets;}

  @Override
  public Preferences getPreferences() {return prefs;}

  @Override
  public final Skin getSkin() {return skin;}

  public void notifyReady() {if (platform != null) platform.onReady();}

  public int trackEvent(int eventId) {return trackEventWith(eventId, null);}

  public int trackEventWith(int eventId, String details)
    {
    // Returns 0 without a platform; otherwise whatever the platform's handleAction returns.
    if (platform == null) return 0;
    return platform.handleAction(eventId, details);
    }

  public final String getName() {return prefsName;}

  /** Returns assets controller. */
  public final Assets getAssets() {return assets;}

  public Settings getSettings() {return settings;}

  public String loadHelpText()
    {
    String lang = getLocale();
    // Picks the help file for the bundle's locale: locale "de" reads languages/help_de.txt, an
    // empty locale reads languages/help.txt.
    String filename = "languages/help" + (StringUtils.isEmpty(lang) ? "" : "_" + lang) + ".txt";
    FileHandle txt = Gdx.files.internal(filename);
    if (txt != null) return txt.readString("UTF-8");
    else return "";
    }

  public boolean isPremium()
    {
    if (platform == null) return false;
    else return platform.isPremium();
    }

  public LevelProgress getLevelProgress() {return levelProgress;}

  public LevelNavigation getLevelNavigation() {return levelNavigation;}

  public final Random getRandom() {return random;}

  public void grantPremium()
    {
    if (platform != null) platform.purchase("prem01");
    }

  /**
   * True only when a platform is set and its active flag is on.
   */
  public boolean isPlatformActive() {return ((platform != null) && platform.active);}

  public void setLanguage(String newLocale)
    {
    settings.setLangDefault(newLocale);
    loadBundle();
    }

  /**
   * An empty langDefault lets the bundle use the JVM default locale; "en" maps to the root locale
   * so the base strings file is used; any other code, such as "fr", is passed as the locale and
   * libGDX falls back through its usual parent chain.
   */
  public void loadBundle()
    {
    if (StringUtils.isEmpty(settings.langDefault))
      bundle = I18NBundle.createBundle(bundleFile);
    else
    if (settings.langDefault.equals("en"))
      bundle = I18NBundle.createBundle(bundleFile, new Locale(""));
    else
      bundle = I18NBundle.createBundle(bundleFile, new Locale(settings.langDefault));
    }

  public void init(PlatformInput platform)
    {
    notifyPlatform();

    this.platform = platform;
    // Demo mode is taken from the platform and is false without one.
    isDemo = (platform != null) ? platform.demo : false;

    isIos = Gdx.app.getType() == Application.ApplicationType.iOS;
    notifyPlatform();

    // preferences
    prefs = Gdx.app.getPreferences(prefsName + "" + "_prefs");
    notifyPlatform();

    // load settings
    settings = new Settings(this, prefs);
    settings.load();
    notifyPlatform();

    // load assets (textures etc.)
    assets = new Assets(this);
    assets.loadAtlases();
    notifyPlatform();

    assets.loadBoardSet();
    notifyPlatform();

    // create skin
    loadSkin();
    notifyPlatform();

    // locale strings
    bundleFile = Gdx.files.internal("languages/strings");
    loadBundle();
    notifyPlatform();

    levelNavigation = new LevelNavigation(this);
    levelNavigation.load();
    notifyPlatform();

    levelProgress = new LevelProgress(this);
    levelProgress.load();

    // random
    random = new Random();

    // Tells the platform that startup finished, once every field above exists.
    onStart();
    }

  public void onStart()
    {
    if (platform != null) platform.onStart();
    }

  public void notifyPlatform() {if (platform != null) platform.onProgress();}
  }

/*
 * Loads and hands out the game's graphics and sounds through the AssetProvider getters and the
 * region lookups. loadAtlases fills the fixed atlases, the UI style and all sound fields in one
 * pass. loadBoardSet and loadBackground load the swappable board-set atlas and background texture,
 * each freeing the one it replaces. The lookups read the atlas fields directly, so loadAtlases
 * must run first, and loadBoardSet too for discs; several lookups fall back to a default region
 * name when the requested one is missing.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.ui.AssetProvider;
import app.ui.EmojiAtlas;
import app.ui2.Settings;
import app.util.StringUtils;

public class Assets implements AssetProvider
{
    public TextureAtlas uiControlsAtlas = null;
    public TextureAtlas uiMenuAtlas = null;
    public TextureAtlas langsAtlas = null;
    public TextureAtlas particlesAtlas = null;
    public TextureAtlas lorveraAppsAtlas = null;
    public TextureAtlas helpAtlas = null;
    public TextureAtlas avatarsAtlas = null;
    public TextureAtlas reactionsAtlas = null;
    public TextureAtlas flagsAtlas = null;
    public TextureAtlas boardAtlas = null;
    public TextureAtlas boardSetAtlas = null;
    public TextureAtlas imageIconsAtlas = null;
    public TextureAtlas backsAtlas = null;
    public Settings uiStyle = null;
    /**
     * Owned here: loadBackground disposes it before loading a replacement texture.
     */
    private Texture backgroundTexture = null;
    private TextureRegion backgroundRegion = null;
    public Sound applauseSound;
    public Sound bad1Sound;
    public Sound bad2Sound;
    public Sound bellSound;
    public Sound buttonSound;
    public Sound changeSound;
    public Sound chatSound;
    public Sound coinAddSound;
    public Sound hintSound;
    public Sound noSound;
    public Sound ok0Sound;
    public Sound ok1Sound;
    public Sound tickSound;
    public Sound fall1Sound;
    public Sound fall2Sound;
    public Sound fall3Sound;
    public Sound wheelSound;
    public Sound wheelOkSound;
    /**
     * Compared with the requested name so that loadBackground can skip reloading the image it
     * already holds.
     */
    private String lastImageName = "";
    private Pixmap pixmap = null;
    /**
     * Supplies the settings read by getDiscRegion and loadBoardSet, and is used for the
     * notifyPlatform calls and the UI style's init.
     */
    private final GameContext context;

    public Assets(GameContext context)
    {
        this.context = context;
    }

    /**
     * Both helpers read from libGDX's internal (packaged) file area.
     */
    private Sound newSound(String fileName) {
        return Gdx.audio.newSound(Gdx.files.internal(fileName));
    }
    private Texture newTexture(String path) {
        return new Texture(Gdx.files.internal(path));
    }

    @Override
    public TextureAtlas getUiAtlas() {
        return uiControlsAtlas;
    }

    @Override
    public TextureAtlas getIconAtlas() {
        return avatarsAtlas;
    }

    @Override
    public TextureAtlas getAvatarAtlas() {
        return avatarsAtlas;
    }

    @Override
    public TextureAtlas getFlagAtlas() {
        return flagsAtlas;
    }

    @Override
    public TextureAtlas getEmoticonAtlas() {
        return reactionsAtlas;
    }

    @Override
    public Settings getSettings() {
        return uiStyle;
    }
    /**
     * Falls back to the region named "0" when the name is not in the atlas, so an unknown avatar
     * returns the "0" region; the result is still null if "0" is missing too. avatarsAtlas starts
     * null, so this needs loadAtlases first.
     */
    public TextureRegion getAvatarRegion(String avatar)
    {
        TextureRegion region = avatarsAtlas.findRegion(avatar);
        if (region == null)
        {
            region = avatarsAtlas.findRegion("0");
        }
        return region;
    }
    /**
     * Reuses the cached region only when the name matches the previous call and a region exists.
     * Otherwise it frees the previous texture and loads "images/<name>.jpg"; for example, "wood"
     * loads "images/wood.jpg".
     */
    public TextureRegion loadBackground(String name)
    {
        if (lastImageName != null)
        {
            if (lastImageName.equals(name))
            {
                if (backgroundRegion != null)
                {
                    return backgroundRegion;
                }
            }
        }
        // Freeing the old texture invalidates any region returned by an earlier call, so callers
        // must not keep drawing an old background after switching to a new name.
        if (backgroundTexture != null) backgroundTexture.dispose();
        backgroundTexture = newTexture("images/" + name + ".jpg");
        // Linear filtering smooths the image when it is scaled to the screen.
        backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        backgroundRegion = new TextureRegion(backgroundTexture);
        lastImageName = name;

        return backgroundRegion;
    }
    /**
     * Any number other than 1 or 2 is treated as 1. For example, with boardSetInverted on, 5
     * becomes 1 and then 2, returning "disc2". It reads boardSetAtlas, which only loadBoardSet
     * fills.
     */
    public TextureRegion getDiscRegion(int number)
    {
        if (number < 1 || number > 2) number = 1;
        // swap the two discs when the board set is inverted
        if (context.getSettings().boardSetInverted)
        {
            number = (number == 1) ? 2 : 1;
        }
        return boardSetAtlas.findRegion("disc" + number);
    }
    /**
     * An empty code and a code with no region both resolve to the "en" region; for example, "xx"
     * returns the same region as "en".
     */
    public TextureRegion getLangRegion(String lang)
    {
        if (StringUtils.isEmpty(lang))
        {
            lang = "en";
        }
        TextureRegion region = langsAtlas.findRegion(lang);
        if (region == null)
        {
            region = langsAtlas.findRegion("en");
        }
        return region;
    }
    public TextureRegion getParticleRegion(int kind)
    {
        // Kind 0 gives the circle; every other value, negatives included, gives the star.
        String name = kind == 0 ? "particlecircle" : "particlestar";
        return particlesAtlas.findRegion(name);
    }
    public TextureRegion getUiControlRegion(String name)
    {
        return uiControlsAtlas.findRegion(name);
    }
    public TextureRegion getUiMenuRegion(String name)
    {
        return uiMenuAtlas.findRegion(name);
    }
    /**
     * notifyPlatform is called between the loading steps: before every atlas, before the UI style
     * and after the emoji atlas. The board-set atlas and the background are not loaded here; they
     * come from loadBoardSet and loadBackground.
     */
    public void loadAtlases()
    {
        context.notifyPlatform();
        uiControlsAtlas = new TextureAtlas(Gdx.files.internal("images/uicontrols.atlas"));
        context.notifyPlatform();
        uiMenuAtlas = new TextureAtlas(Gdx.files.internal("images/uimenu.atlas"));
        context.notifyPlatform();
        langsAtlas = new TextureAtlas(Gdx.files.internal("images/langs.atlas"));
        context.notifyPlatform();
        particlesAtlas = new TextureAtlas(Gdx.files.internal("images/particles.atlas"));
        context.notifyPlatform();
        lorveraAppsAtlas = new TextureAtlas(Gdx.files.internal("images/quarzoapps.atlas"));
        context.notifyPlatform();
        helpAtlas = new TextureAtlas(Gdx.files.internal("images/help.atlas"));
        context.notifyPlatform();
        avatarsAtlas = new TextureAtlas(Gdx.files.internal("images/avatars.atlas"));
        context.notifyPlatform();
        reactionsAtlas = new TextureAtlas(Gdx.files.internal("images/reactions.atlas"));
        context.notifyPlatform();
        flagsAtlas = new TextureAtlas(Gdx.files.internal("images/flags.atlas"));
        context.notifyPlatform();
        boardAtlas = new TextureAtlas(Gdx.files.internal("images/board.atlas"));
        context.notifyPlatform();
        imageIconsAtlas = new TextureAtlas(Gdx.files.internal("images/imaico.atlas"));
        context.notifyPlatform();
        backsAtlas = new TextureAtlas(Gdx.files.internal("images/backs.atlas"));

        context.notifyPlatform();
        // The UI style is created only after every atlas above is assigned, and its emoji atlas is
        // attached after init.
        uiStyle = new Settings();
        uiStyle.init(context);

        uiStyle.emojiAtlas = new EmojiAtlas();
        // Nearest filtering keeps the emoji pixels sharp instead of blending neighbouring texels.
        uiStyle.emojiAtlas.load(Gdx.files.internal("images/emojis25.atlas"),
                               Texture.TextureFilter.Nearest);
        context.notifyPlatform();


        // The sounds load last, and each field stays null until its line runs, so playing a sound
        // before loadAtlases finishes hits a null field.
        applauseSound = newSound("sounds/applause.wav");
        bad1Sound = newSound("sounds/bad1.wav");
        bad2Sound = newSound("sounds/bad2.wav");
        bellSound = newSound("sounds/bell.wav");
        buttonSound = newSound("sounds/button.wav");
        changeSound = newSound("sounds/change01.wav");
        chatSound = newSound("sounds/chat.wav");
        coinAddSound = newSound("sounds/coinadd.wav");
        hintSound = newSound("sounds/hint.wav");
        noSound = newSound("sounds/no.wav");
        ok0Sound = newSound("sounds/ok0.wav");
        ok1Sound = newSound("sounds/ok1.wav");
        tickSound = newSound("sounds/tick.wav");
        fall1Sound = newSound("sounds/fall1.wav");
        fall2Sound = newSound("sounds/fall2.wav");
        fall3Sound = newSound("sounds/fall3.wav");
        wheelSound = newSound("sounds/wheel.wav");
        wheelOkSound = newSound("sounds/wheelok.wav");
    }
    /**
     * Any board set outside 1..7 falls back to 1. For example, 3 loads "images/boardset3.atlas",
     * and 0 or 8 loads boardset1. This replaces boardSetAtlas, which getDiscRegion reads, and frees
     * the old one.
     */
    public void loadBoardSet()
    {
        int num = context.getSettings().boardSet;
        if (num <= 0 || num > 7) num = 1;
        // Disposing first frees the previous atlas's textures, so disc regions fetched from it
        // before this call can no longer be used.
        if (boardSetAtlas != null) boardSetAtlas.dispose();
        boardSetAtlas = new TextureAtlas(Gdx.files.internal("images/" + "boardset" + num + ".atlas"));
    }
}

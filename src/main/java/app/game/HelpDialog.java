/*
 * Popup that shows the localized help text followed by a name and version line, under a small
 * picture that cycles through help atlas images, all inside a scroll pane with a close button
 * below. Building the dialog also records in preferences that help has been shown. The placeholder
 * tags [TITLE] and [BOLD] in the text are rewritten into libGDX color markup before the label gets
 * the text.
 */
package app.game;

import app.ui2.PopupDialog;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

public class HelpDialog extends PopupDialog
  {
  GameContext app;
  /**
   * Index of the current help image, from 1 to 7, advanced by the repeating animation.
   */
  int page = 1;

  public HelpDialog(GameContext app)
    {
    // create
    super(app.getString("window_help_title"), app.getSkin(), "dialog");

    // adjust
    this.app = app;
    Preferences prefs = app.getPreferences();
    boolean shown = prefs.getBoolean("shown_help", false);
    // Written and flushed only the first time, so later openings cause no preference write.
    if (!shown)
      {
      prefs.putBoolean("shown_help", true);
      prefs.flush();
      }
    }

  @Override
  public Bounds createBounds(Stage stage)
    {
    return new Bounds(160f, 160f, stage.getWidth() * 0.99f, stage.getHeight() * 0.99f);
    }

  @Override
  public void buildContent(Stage stage)
    {
    String txt1 = app.loadHelpText();
    String txt2 = "\"" + app.getString("NAME") + "\" v." + app.getString("VERSION") + "\nExample Studio \u00A9 2017-2022";
    String text = txt1 + txt2;
    text = text.replace("[TITLE]", "[#00AEFF]");
    text = text.replace("[BOLD]", "[#73D2D5]");

    // set window sizes
    final float windowWidth = stage.getWidth();
    final float windowHeight = stage.getHeight();

    // Landscape stages use 65% of the width for the text column, portrait 85%; a 1000 px landscape
    // stage gives 650.
    float kw = (windowWidth > windowHeight) ? 0.65f : 0.85f;
    float xWidth = Math.round(windowWidth * kw);

    pad(app.unitLarge);
    padTop(app.unitLarge * 3f);

    Skin skin = getSkin();

    // content table (for scroller)
    Table contentTable = new Table(skin);
    add(contentTable).expand().fill();

    // button table
    row();
    Table buttons = new Table(skin);
    add(buttons);

    TextureAtlas.AtlasRegion icon1 = app.getAssets().helpAtlas.findRegion("help" + 1);
    float u2 = app.unitLarge * 0.5f;

    Table textTable = new Table();
    // Landscape divides 90% of the width by 2.5, portrait by 1.2; for a 1000 px landscape stage
    // width is 360 and height round(342) * 0.75 = 256.5.
    float k = (windowWidth > windowHeight) ? 2.5f : 1.2f;
    float width = Math.round(windowWidth * 0.9f / k);
    float height = Math.round(width * 0.95f) * 0.75f;
    final Image image = new Image(new TextureRegionDrawable(icon1));
    image.setScaling(Scaling.fit);
    image.setName("image" + 2);
    textTable.add(image).size(width, height).pad(u2 / 2).padBottom(u2 * 2);

    // animation
    Action animation1 = Actions.sequence(Actions.delay(0.8f), Actions.run(new Runnable() {
      public void run()
      {
      // change demo image
      page++;
      // Pages cycle 1 to 7, and pages 5, 6 and 7 all show help5, so the last image stays for three
      // steps of 0.8 s before the cycle returns to help1.
      if (page > 7) page = 1;

      // change image
      TextureAtlas atlas = app.getAssets().helpAtlas;
      TextureAtlas.AtlasRegion icon = atlas.findRegion("help" + ((page >= 5) ? 5 : page));
      image.setDrawable(new TextureRegionDrawable(icon));
    }}));
    // 9999 repeats of 0.8 s keep the pictures changing for about 2.2 hours.
    image.addAction(Actions.repeat(9999, animation1));

    Label label = new Label(text, skin);
    label.setWrap(true);

    Table tbl1 = new Table(skin);
    tbl1.add(textTable);
    tbl1.row().pad(app.unitLarge / 2f);
    // Wrapping needs a fixed width, so the label gets the text column width less one large unit.
    tbl1.add(label).pad(app.unitLarge / 2f).width(xWidth - app.unitLarge);

    // scroller
    ScrollPane sp = new ScrollPane(tbl1, skin);
    sp.setScrollbarsOnTop(true);
    contentTable.add(sp);

    // Add "close" button
    TextButton ok = new TextButton(app.getString("but_label_close"), skin, "button_big");
    ok.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent e, float x, float y)
        {
        hide(); // hide THIS dialog
        }
      });
    // The close button is enlarged to 1.5 times its preferred width and 1.3 times its height.
    buttons.add(ok).size(ok.getWidth() * 1.5f, ok.getHeight() * 1.3f).padTop(app.unitLarge);
    }
  }

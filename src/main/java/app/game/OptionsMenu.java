/*
 * Popup menu of large text buttons that call actions of the owning screen and then close.
 * buildContent creates the buttons and names each by its string id; onShown later finds them by
 * name in the stage and lays an icon over each, so it depends on the buttons already being on the
 * stage with their positions set. Each click runs the mapped screen action first and hides the
 * menu afterwards.
 */
package app.game;

import app.ui2.PopupDialog;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.util.StringUtils;

public class OptionsMenu extends PopupDialog
  {
  final GameContext app;
  final BaseScreen screen;

  public OptionsMenu(BaseScreen screen)
    {
    super(screen.getApp().getString("optionsmenu_title"),
          screen.getApp().getSkin(), "dialog");
    this.app = screen.getApp();
    this.screen = screen;
    }

  /**
   * Returns quietly for an empty name, a missing region or no actor with that name. The icon is
   * 75% of the button height, set a quarter small unit in from the button's left edge and centred
   * at 52% of its height; a button 80 high gets a 60 icon at y + 11.6. It goes into the button's
   * parent and ignores touches, so clicks still reach the button.
   */
  private void attachIcon(String buttonName, TextureRegion icon)
    {
    if (StringUtils.isEmpty(buttonName) || (icon == null)) return;

    // locate button
    Actor button = getStage().getRoot().findActor(buttonName);
    if (button == null) return;

    TextButton tbutton = (TextButton) button;
    float iconSize = tbutton.getHeight() * 0.75f;

    // icon position
    CharSequence text = tbutton.getText();
    GlyphLayout layout = new GlyphLayout(tbutton.getStyle().font, text);
    float x = tbutton.getX() + app.unitSmall * 0.25f;
    float y = tbutton.getY() + tbutton.getHeight() * 0.52f - iconSize / 2f;

    // create icon
   Image image = new Image(icon);
   image.setPosition(x, y);
   image.setSize(iconSize, iconSize);
   image.setTouchable(Touchable.disabled);

   // attach
   button.getParent().addActor(image);
   }

  @Override
  public void buildContent(Stage stage)
    {
    // pads from borders
    pad(app.unitLarge);
    padTop(app.unitLarge * 2.5f);

    // content
    Skin skin = getSkin();
    Table buttons = new Table(skin);
    add(buttons).expand().fill();

    // add item buttons
    for (int k = 1; k <= 7; k++)
      {
      // Item 1 is skipped, so no button named optionsmenu_but1 exists and its attachIcon call in
      // onShown finds nothing and returns.
      if (k == 1) continue;
      final int index = k;
      String id = "optionsmenu_but" + k;
      // The padding spaces keep the label text clear of the icon laid over the left edge.
      Actor button = new TextButton("        " + app.getString(id) + "      ", skin, "button_big");
      button.setName(id);
      button.addListener(new ClickListener()
        {
        @Override
        public void clicked(InputEvent event, float x, float y)
          {
          // select
          switch(index)
            {
            case 1: ((GameScreen) screen).retry();  break;
            case 2: screen.exitToMenu(); break;
            case 3: screen.showHelp();  break;
            case 4: screen.showSettingsMenu();  break;
            case 5: screen.showStats();  break;
            case 6: screen.share(); break;
            }

          // hide menu
          hide();
          }
        });

      // add buttons in table
      buttons.row();
      // A new row per button stacks them vertically, each filling the table's width.
      buttons.add(button).padTop(app.unitLarge / 2f).expand().fill();
      }
    }

  @Override
  public void onShown(Stage stage)
    {
    attachIcon("optionsmenu_but1", app.getAssets().uiControlsAtlas.findRegion("butgame"));
    attachIcon("optionsmenu_but2", app.getAssets().uiControlsAtlas.findRegion("buthome"));
    attachIcon("optionsmenu_but3", app.getAssets().uiControlsAtlas.findRegion("buthelp"));
    attachIcon("optionsmenu_but4", app.getAssets().uiControlsAtlas.findRegion("butsettings"));
    attachIcon("optionsmenu_but5", app.getAssets().uiControlsAtlas.findRegion("buttrophy2"));
    attachIcon("optionsmenu_but6", app.getAssets().uiControlsAtlas.findRegion("butshare"));
    }
  }

/*
 * Builds a modal pick-one-item dialog. The constructor only stores the context, listener, items
 * and selected index, and all layout happens in buildContent. buildContent makes a scrollable
 * column of OptionRow entries separated by grey rules, with a close button below. Clicking a row
 * reports that row's index to the listener and hides the dialog, while the close button hides it
 * without reporting.
 */
package app.ui2;

import app.ui.AppContext;
import app.ui.Strings;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * A dialog that allows choosing an option from a list, given a title and an array of strings.
 */
public class ChoiceDialog extends PopupDialog {

  public interface ChoiceListener
  {
    void onChoose(int index);
  }

  AppContext app;
  String[] items;
  ChoiceListener listener;
  /**
   * Row that shows the tick icon. An index matching no item, such as -1, leaves every row with the
   * plain circle.
   */
  int selectedIndex;

  /**
   * Constructor that takes an App context, a listener, a title, a set of items and the one that's currently selected.
   */
  public ChoiceDialog(AppContext app, ChoiceListener listener, String title, String[] items, int selectedIndex)
  {
    super(title, app.getSkin(), "dialog");
    this.app = app;
    this.listener = listener;
    this.items = items;
    this.selectedIndex = selectedIndex;
  }

  @Override
  public void buildContent(Stage stage) {

    // k is the layout unit, giving three units of top padding and one unit on the other sides.
    final float k = app.getAssets().getSettings().unitLarge;
    pad(k);
    padTop(3 * k);

    Skin skin = getSkin();
    Table content = new Table(skin);
    add(content).expand().fill();
    row();

    // Build dialog
    Table buttonTable = new Table(skin);
    add(buttonTable);

    // Add choices in a scroll list
    Table table = new Table(skin);
    // Rows are 25 small units wide and 2.2 medium units tall, both rounded to whole pixels.
    final float w = Math.round(25 * app.getAssets().getSettings().unitSmall);
    final float h = Math.round(2.2f * app.getAssets().getSettings().unitMedium);

    TextureAtlas.AtlasRegion greyChoiceRegion = app.getAssets().getUiAtlas().findRegion("grey_circle");
    TextureAtlas.AtlasRegion greyTickRegion = app.getAssets().getUiAtlas().findRegion("blue_boxTick");

    for (int i = 0 ; i < items.length ; ++i)
    {
      // Copied into a final local so each click listener captures its own row's index rather than
      // the shared loop counter.
      final int index = i;
      String item = items[index];
      OptionRow row = new OptionRow(skin);
      row.pad(k);
      TextureAtlas.AtlasRegion region = (index == selectedIndex) ? greyTickRegion : greyChoiceRegion;
      // The null background leaves the row's background unset, and the icon height is three
      // quarters of the row height.
      row.setItem(w, h, item, region, null, h * 0.75f);

      row.addListener(new ClickListener() {
          public void clicked(InputEvent event, float x, float y) {
            // The listener is optional, and the dialog hides after a row click either way.
            if (listener != null)
            {
              listener.onChoose(index);
            }
            hide();
          }
      });
      table.row();
      Image mHorizontalRule = Drawables.solidRect(Color.GRAY, 0, 0, 1, 1);
      // Rule thickness is h/100 but never below one pixel, so for h = 88 it is 1.
      table.add(mHorizontalRule).size(w, Math.max(1f, h / 100)).pad(k/4);
      table.row();
      table.add(row).size(w, h).padLeft(k/4).padRight(k/4);
    }
    // A closing rule after the last row means every row has a rule above and below it. With no
    // items, this rule is the only content.
    table.row();
    Image mHorizontalRule = Drawables.solidRect(Color.GRAY, 0, 0, 1, 1);
    table.add(mHorizontalRule).size(w, Math.max(1f, h / 100)).pad(k/4);

    ScrollPane scrollPane = new ScrollPane(table, skin, "scrollpane_transparent");
    // Horizontal scrolling is disabled, so the list scrolls vertically only.
    scrollPane.setScrollingDisabled(true, false);
    content.add(scrollPane);

    // Bottom bar
    TextButton btn;
    btn = new TextButton(Strings.localize(app, Strings.close), skin, "button_normal");
    btn.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
          hide();
      }
    }); 
    // The close button is enlarged to 1.5 times its width and 1.3 times its height.
    buttonTable.add(btn).size(btn.getWidth() * 1.5f, btn.getHeight() * 1.3f).padTop(k);
  }
}

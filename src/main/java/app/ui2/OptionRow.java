package app.ui2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

/**
 * A table row with text on the left and an icon on the right.
 */
public class OptionRow extends Table {

  Skin skin;

  public OptionRow(final Skin skin) {
    super(skin);
    this.skin = skin;
  }

  /**
   * Sets the item for this row : an icon, text, and a background.
   * For use with lines with checkboxes on the right side.
   *
   * @param w Overall row width.
   * @param h Overall row height.
   * @param text Item's text.
   * @param rightImage icon shown on the right.
   * @param background background image of the row.
   * @param rightImageHeight height of the right icon.
   */
  public void setItem(float w, float h, String text, TextureRegion rightImage, 
    Drawable background, float rightImageHeight)
  {
    // If the text or the icon is null, the row is left unchanged.
    if (rightImage == null || text == null)
      return;

    if (background != null)
      setBackground(background);

    // Padding is 2% of the row width, e.g. w = 500 gives 10.
    final float pad =  w / 50;

    setTouchable(Touchable.enabled);
    {
      Label lbl = new Label(text, skin);
      lbl.setColor(Color.WHITE);
      lbl.setName("label1");
      this.add(lbl).align(Align.left).padLeft(pad).expandX().height(h);

      // The label is fitted into 78% of the width minus both side paddings, e.g. 390 - 20 = 370
      // for w = 500.
      SkinUtils.fitText(lbl, w*0.78f - pad*2);
    }
    {
      Image img = new Image(new TextureRegionDrawable(rightImage));
      img.setScaling(Scaling.fillY);
      img.setName("image2");
      // The icon cell takes 20% of the row width. A height of 0 or less keeps the image's own
      // height.
      Cell cell = this.add(img).pad(pad/2).padRight(pad).width(w * 0.2f);
      if (rightImageHeight > 0f)
        cell.height(rightImageHeight);
    }    
    this.row();
  }

  /**
   * Updates the row's icon and text.
   */
  public void update(String text, TextureRegion rightImage)
  {
    // This depends on the names "label1" and "image2" set in setItem. A null argument leaves that
    // part unchanged, so update(null, icon) swaps only the icon.
    Label lbl = findActor("label1");
    if (lbl != null && text != null)
    {
      lbl.setText(text);
    }

    Image img = findActor("image2");
    if (img != null && rightImage != null)
    {
      img.setDrawable(new TextureRegionDrawable(rightImage));
    }
  }
}

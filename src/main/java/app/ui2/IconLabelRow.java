/*
 * Lays out a touchable one-row table holding a left icon, a white label that takes the spare
 * width, and a right icon. setItem appends these cells and then ends the row, so calling it again
 * adds another row below.
 */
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
 * A table row with an image and text.
 */

public class IconLabelRow extends Table {

  Skin skin;

  public IconLabelRow(final Skin skin) {
    super(skin);
    this.skin = skin;
  }

  /**
   * Sets the item for this row : an icon, text, another icon and a background.
   */
  public void setItem(float w, float h, TextureRegion leftImage, String text, TextureRegion rightImage, 
    Drawable background, float leftImageHeight, float rightImageHeight)
  {
    // A null left image, text or right image adds nothing, and the row stays empty. The background
    // is optional.
    if (leftImage == null || text == null || rightImage == null)
      return;

    if (background != null)
      setBackground(background);

    // Padding scales with width at one fiftieth, so w = 500 gives 10.
    final float pad =  w / 50;

    setTouchable(Touchable.enabled);
    {
      Image img = new Image(new TextureRegionDrawable(leftImage));
      img.setScaling(Scaling.fillY);
      img.setName("image2");
      // The left icon column is 10% of w. Its height is fixed only when leftImageHeight is
      // positive.
      Cell cell = this.add(img).padLeft(pad).width(w * 0.1f);
      if (leftImageHeight > 0f)
        cell.height(leftImageHeight);
    }
    {
      Label lbl = new Label(text, skin);
      lbl.setColor(Color.WHITE);
      lbl.setName("label1");
      this.add(lbl).align(Align.left).padLeft(pad).expandX().height(h);
    }
    {
      Image img = new Image(new TextureRegionDrawable(rightImage));
      img.setScaling(Scaling.fillY);
      img.setName("image2"); // warning - non-unique name
      // The right icon column is 15% of w, with half padding around it and full padding on the
      // right edge.
      Cell cell = this.add(img).pad(pad/2).padRight(pad).width(w * 0.15f);
      if (rightImageHeight > 0f)
        cell.height(rightImageHeight);
    }    
    this.row();
  }
}

/*
 * Lays out an icon beside a text block made of a white title above a wrapped small-style
 * description. setContent forwards to layoutContent with an image height of 0, which selects the
 * default size. setIcon later swaps the icon by finding the actor named image2, so it only has an
 * effect after layoutContent has run.
 */
package app.ui2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

/**
 * A table row with an image and text on the left.
 */
public class ImageTextRow extends Table {

  Skin skin;

  public ImageTextRow(final Skin skin) {
    super(skin);
    this.skin = skin;
  }

  /**
   * Sets the content for this row - an icon, title and description with the row's background.
   */
  public void setContent(float w, float h, TextureRegion image, String title, String message, 
    Drawable background)
  {
    layoutContent(w, h, image, title, message, background, 0f);
  }

  /**
   * Sets the content for this row - an icon, title and description with the row's background.
   */
  public void layoutContent(float w, float h, TextureRegion image, String title, String message, 
    Drawable background, float imageHeight)
  {
    // Title and message are required, but a null image is allowed.
    if (title == null || message == null)
      return;

    if (background != null)
      setBackground(background);

    // All spacing derives from w. For w = 500, unit is 10, pad is 5 and pad1 is round(2.5) = 3.
    float unit = Math.round(w / 50);
    float pad  = Math.round(unit / 2);
    float pad1 = Math.round(unit / 4);

    // The default icon size is 13% of the width, so w = 500 gives 65.
    imageHeight = Math.round((imageHeight > 0f) ? imageHeight : (w * 0.13f));

    setTouchable(Touchable.enabled);

    Image img;
    if (image == null)
    {
      // A missing image is replaced by a drawable of the transparent colour, so the icon cell
      // still occupies its space.
      img = new Image(new DrawableCache().get(Color.rgba8888(Color.CLEAR)));
    }
    else
    {
      img = new Image(new TextureRegionDrawable(image));
    }
    img.setSize(imageHeight, imageHeight);
    img.setScaling(Scaling.fillX);
    img.setName("image2");

    Table textTable = new Table();

    {
      Label lbl = new Label(title, skin);
      lbl.setColor(Color.WHITE);
      lbl.setName("label1");
      lbl.setAlignment(Align.left);
      textTable.add(lbl).align(Align.left);
      textTable.row();
    }

    {
      Label lbl = new Label(message, skin, "label_small");
      lbl.setColor(Color.WHITE);
      lbl.setName("label2");
      lbl.setWrap(true);
      lbl.setAlignment(Align.left);
      // Wrapping needs a fixed width, which here is the text column's width: w minus the icon size
      // minus two units.
      textTable.add(lbl).align(Align.left).width(w - imageHeight - unit - unit).padTop(pad);
    }    
    // The icon gets unit + pad of padding on every side.
    this.add(img).width(imageHeight).height(imageHeight).align(Align.center).pad(unit + pad);
    this.add(textTable).width(w - imageHeight - unit - unit).padTop(pad1).padBottom(pad);
    this.pad(pad1);
  }

  /**
   * Sets the image shown on the left side of the row.
   */
  public void setIcon(TextureRegion image)
  {
    Image img = findActor("image2");
    if (img != null)
      img.setDrawable(new TextureRegionDrawable(image));
  }
}

/*
 * Image of the particle region for a tile type, placed at a given position, sized as a square and
 * tinted with the given color.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class IconImage extends Image
  {
  final GameContext app;

  /**
   * Creates a new icon image.
   */
  IconImage(GameContext app, int tileType, Color color, float size, float x, float y)
    {
    super(app.getAssets().getParticleRegion(tileType));
    this.app = app;
    setPosition(x, y);
    setSize(size, size);
    setColor(color);
    }
  }

/*
 * Overlays captions and icons on a button after it has been sized and placed, positioning them by
 * fractions of its width and height.
 */
package app.ui2;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

/**
 * Extra captions and icons laid over a sized and placed button. They take no touches, so the
 * button under them still gets the clicks.
 */
public class LabelFactory {

    /**
     * Adds a label to target (a group, usually a button), vertically centred at yFrac of its
     * height. With Align.left, x is the label's left edge in pixels; with Align.center, x is the
     * fraction of the target's width where the label is centred.
     */
    public static Label addLabel(Actor target, String text, Skin skin, String style, float x, float yFrac, int align) {
        Label label = new Label(text, skin, style);
        // Packing gives the label its text size, which the aligned setPosition below needs.
        label.pack();
        label.setTouchable(Touchable.disabled);
        // Any align without the left bit, such as right, reads x as a fraction. On a target 200
        // wide, 0.5 with Align.center centres the label at 100.
        float px = (align & Align.left) != 0 ? x : x * target.getWidth();
        label.setPosition(px, yFrac * target.getHeight(), align);
        ((Group) target).addActor(label);
        return label;
    }

    /**
     * Adds a square image, sizeFrac of the target's height on a side, centred at (xFrac, yFrac)
     * of the target. It goes into the target's parent, in the parent's coordinates, so it can be
     * shown and hidden apart from the target.
     */
    public static Image addIcon(Actor target, TextureRegion region, float sizeFrac, float xFrac, float yFrac) {
        float size = sizeFrac * target.getHeight();
        Image icon = new Image(region);
        icon.setScaling(Scaling.fit);
        icon.setTouchable(Touchable.disabled);
        icon.setSize(size, size);
        // Adding the target's own x and y puts the icon in parent coordinates. On a 100 by 50
        // target at (20, 30), xFrac 1 and yFrac 0.5 centre it at (120, 55). The target must
        // already have a parent.
        icon.setPosition(target.getX() + xFrac * target.getWidth(), target.getY() + yFrac * target.getHeight(), Align.center);
        target.getParent().addActor(icon);
        return icon;
    }
}

/*
 * Drops a shower of confetti over a table. Each piece starts at a random x above the top of the
 * screen, falls to just below the bottom while drifting sideways, spins or flips as it goes, and
 * removes itself once its fall is over. Every size, timing and offset comes from the context's
 * shared Random.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.Random;

import app.ui2.ConfettiColors;

public class Confetti {
    public static void spawnConfetti(GameContext context, Table table)
    {
        if (table == null) return;
        Random random = context.getRandom();
        float scrWidth = Gdx.graphics.getWidth();
        float scrHeight = Gdx.graphics.getHeight();
        // Counts down from 200 to 0, so exactly 200 pieces are made.
        for (int piece = 200; piece-- != 0;)
        {
            int iconKind = random.nextInt(2);
            // Size ranges from 0.8 to 1.2 times unitMedium; for example, a unitMedium of 10 gives
            // 8 to 12.
            float size =
                2 * context.unitMedium *
                (0.4f + 0.2f * random.nextFloat());
            float rotTime = 1 + 1 * random.nextFloat();
            float scaleTime = 1 + 1.0f * random.nextFloat();
            float fallTime = 5 * (0.5f + 1.0f * random.nextFloat());
            // The start height is scrHeight plus up to 50 times size, which staggers the arrivals.
            // The sideways drift dx stays within plus or minus 2 times size.
            float dy = 2 * size * 5 * 5 * random.nextFloat();
            float dx = 4 * size * (random.nextFloat() - 0.5f);
            int scaleDirection = random.nextInt(2);
            float x = scrWidth * random.nextFloat();
            IconImage image = new IconImage(context, iconKind, ConfettiColors.pick(random), size, x, scrHeight + dy);
            image.setOrigin(size / 2, size / 2);
            image.addAction(Actions.moveTo(x + dx, -2 * size, fallTime));
            if (iconKind == 1)
            {
                image.setRotation(random.nextInt(360));
                // 99 turns at 1 to 2 seconds each outlast the longest fall of 7.5 seconds.
                image.addAction(Actions.repeat(99, Actions.rotateBy(360, rotTime)));
            }
            if (scaleDirection == 0)
            {
                // Squashing one axis to 0 and back makes the piece look as if it is flipping over.
                image.addAction(Actions.repeat(
                    99,
                    Actions.sequence(
                        Actions.scaleTo(0, 1, scaleTime / 2),
                        Actions.scaleTo(1, 1, scaleTime / 2))));
            }
            else
            {
                image.addAction(Actions.repeat(
                    99,
                    Actions.sequence(
                        Actions.scaleTo(1, 0, scaleTime / 2),
                        Actions.scaleTo(1, 1, scaleTime / 2))));
            }
            // Removal waits 1.1 times fallTime, so it happens after the move to -2 times size has
            // finished.
            image.addAction(Actions.sequence(
                Actions.delay(1.1f * fallTime),
                Actions.removeActor()));
            table.addActor(image);
        }
    }

    private static final Color confettiColor = new Color(0xb9dae8ff);
}

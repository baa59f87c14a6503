/*
 * Builds a popup that offers every avatar as an image button in a scrollable grid, with a close
 * button underneath. Clicking an avatar stores its name for the player at playerIndex in the game
 * settings. It then tells the optional ActionCallback with the action "avatarName" and hides the
 * dialog. The close button only hides it. All layout happens in buildContent, which reads the unit
 * size from the GameContext passed to the constructor.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.ui2.ActionCallback;
import app.ui2.PopupDialog;
import app.Avatars;

public class AvatarDialog extends PopupDialog {
    GameContext game;
    ActionCallback listener;
    /**
     * Which player's avatar a click changes; passed unchanged to setPlayerAvatar.
     */
    int playerIndex;

    public AvatarDialog(GameContext game, ActionCallback listener, int playerIndex) {
        super(game.getString("window_avatar_title"), game.getSkin(), "dialog");

        this.game = game;
        this.listener = listener;
        this.playerIndex = playerIndex;
    }

    @Override
    public void buildContent(Stage stage) {
        // Sides get one large unit of padding and the top gets three.
        pad((int) game.unitLarge);
        padTop((int) (game.unitLarge * 3));

        final Skin skin = getSkin();

        //Main table
        final Table content = new Table(skin);
        // The content cell expands and fills so the scroll pane takes the free space, and row()
        // places the buttons table below it.
        add(content).expand().fill();
        row();

        //Buttons table
        final Table buttons = new Table(skin);
        add(buttons);

        //Grid of avatar buttons
        final Table grid = new Table(skin);

        //Items layout
        final int columns =
                Gdx.graphics.getWidth() > (Gdx.graphics.getHeight()) ? 6 : 4;

        // Every button cell is five large units square, rounded to a whole number; landscape
        // screens get 6 columns and others 4.
        float cellSize = Math.round(game.unitLarge * 5);

        // A new grid row starts at each index divisible by the column count; with 4 columns,
        // buttons 0, 4 and 8 open rows.
        for(int i = 0; i < Avatars.NAMES.length; i++) {
            if(i % columns == 0) {
                grid.row().colspan(columns);
            }

            final String avatar = Avatars.NAMES[i];
            TextureRegion region = game.getAssets().getAvatarRegion(avatar);

            ImageButton button = new ImageButton(new TextureRegionDrawable(region));
            button.pad((int) (game.unitLarge / 2f));

            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The listener captures this iteration's final avatar name, so each button
                    // stores its own avatar.
                    game.getSettings().setPlayerAvatar(avatar, playerIndex);
                    if (listener != null) {
                        listener.onAction("avatarName");
                    }
                    hide();
                }
            });

            grid.add(button).size(cellSize, cellSize);
            // The image cell expands and fills so the avatar stretches over the padded button
            // area.
            button.getImageCell().expand().fill();

        }

        //Scrollable grid
        final ScrollPane scrollPane = new ScrollPane(grid, skin);
        // Scrollbars are drawn over the grid instead of taking layout space.
        scrollPane.setScrollbarsOnTop(true);
        content.add(scrollPane);

        //Create bottom buttons
        final Button close = new TextButton(game.getString("but_label_close"),
                skin, "button_normal");
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        // The close button is sized to 1.5 times its preferred width and 1.3 times its preferred
        // height.
        buttons.add(close).size(close.getWidth() * 1.5f, close.getHeight() * 1.3f).padTop(game.unitLarge);
    }
}

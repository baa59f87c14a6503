package app.game;

import app.ui2.OptionRow;
import app.ui2.PopupDialog;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Lists the AI levels of OnePlayerSetupScreen.aiLevels, each with its avatar, label and a tick on
 * the selected one, and tells the listener the index of the tapped row.
 */
public class PlayerSelectDialog extends PopupDialog {

    public interface PlayerPickListener {
        public void onSelect(int index);
    }

    GameContext context;
    PlayerPickListener listener;
    /**
     * Index into aiLevels of the ticked row; -1 ticks none.
     */
    int selected;

    public PlayerSelectDialog(GameContext context, PlayerPickListener listener, int selected) {
        super(context.getString("ia_label"), context.getSkin(), "dialog");
        this.context = context;
        this.listener = listener;
        this.selected = selected;
    }

    @Override
    public void buildContent(Stage stage) {
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.GRAY);
        pixmap.fill();

        pad(context.unitLarge);
        padTop(context.unitLarge * 3);

        Skin skin = getSkin();

        Table table = new Table(skin);
        add(table).expand().fill();
        row();

        Table buttonsTable = new Table(skin);
        add(buttonsTable);

        Table optionsTable = new Table(skin);
        float width = Math.round(context.unitSmall * 25);
        float height = Math.round(context.unitMedium * 2.2f);

        TextureRegion disRegion = context.getAssets().getUiControlRegion("grey_circle");
        TextureRegion selRegion = context.getAssets().getUiControlRegion("blue_boxTick");

        int[] levels = OnePlayerSetupScreen.aiLevels;
        for (int i = 0; i < levels.length; i++) {
            final int selection = i;

            // The avatar sits left of the row and takes its height.
            Table line = new Table(skin);
            line.add(new Image(context.getAssets().getAvatarRegion("avataria" + levels[i]))).size(height, height);
            OptionRow optionRow = new OptionRow(skin);
            optionRow.pad(context.unitLarge);
            optionRow.setItem(width - height, height, AiPlayer.aiLabel(levels[i], context),
                    i == selected ? selRegion : disRegion, null, height * 0.75f);
            line.add(optionRow).size(width - height, height);

            line.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (listener != null) listener.onSelect(selection);
                    hide();
                }
            });

            optionsTable.row();
            optionsTable.add(new Image(new Texture(pixmap))).size(width, Math.max(1, height / 100f)).pad(context.unitLarge / 4f);
            optionsTable.row();
            optionsTable.add(line).size(width, height).padLeft(context.unitLarge / 4f).padRight(context.unitLarge / 4f);
        }

        optionsTable.row();
        optionsTable.add(new Image(new Texture(pixmap))).size(width, Math.max(1, height / 100f)).pad(context.unitLarge / 4f);

        ScrollPane scrollPane = new ScrollPane(optionsTable, skin, "scrollpane_transparent");
        scrollPane.setScrollingDisabled(true, false);
        table.add(scrollPane);

        TextButton close = new TextButton(context.getString("but_label_close"), skin, "button_normal");
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        buttonsTable.add(close)
                .size(close.getWidth() * 1.5f, close.getHeight() * 1.3f)
                .padTop(context.unitLarge);
    }
}

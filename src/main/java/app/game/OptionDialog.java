/*
 * Shows a popup with one tappable row per string in options, separated by thin grey lines, inside
 * a pane that scrolls only vertically, plus a close button. The row whose index equals selected
 * gets a tick icon and every other row gets a grey circle; selected affects nothing else. Tapping
 * a row hands its index to the optional listener and hides the dialog, while close just hides it.
 */
package app.game;

import app.ui2.Drawables;
import app.ui2.OptionRow;
import app.ui2.PopupDialog;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Presents a scrollable list of choices with check icons and notifies a listener when a
 * row is tapped.
 */
public class OptionDialog extends PopupDialog {

    /**
     * Receives the zero-based index into the options array of the row that was tapped.
     */
    public interface OptionListener {
        public void onOptionSelected(int option);
    }

    GameContext context;
    OptionListener listener;
    String[] options;
    /**
     * Only chooses which row shows the tick; any value outside the array's range leaves every row
     * with the grey circle.
     */
    int selected;

    public OptionDialog(GameContext context, OptionListener listener, String title, String[] options, int selected) {
        super(title, context.getSkin(), "dialog");
        this.context = context;

        this.listener = listener;
        this.options = options;
        this.selected = selected;

    }

    @Override
    public void buildContent(Stage stage) {
        pad(context.unitLarge);
        padTop(context.unitLarge *3);

        Skin skin = getSkin();

        Table table = new Table(skin);
        add(table).expand().fill();
        row();

        Table buttonsTable = new Table(skin);
        add(buttonsTable);

        Table optionsTable = new Table(skin);
        // All rows share one size: 25 small units wide and 2.2 medium units tall, both rounded, so
        // a unitMedium of 10 gives a height of 22.
        float width = Math.round(context.unitSmall *25);
        float height = Math.round(context.unitMedium *2.2f);

        TextureRegion disRegion = context.getAssets().getUiControlRegion("grey_circle");
        TextureRegion selRegion = context.getAssets().getUiControlRegion("blue_boxTick");

        for (int i=0; i<options.length; i++) {

            String option = options[i];

            OptionRow optionRow = new OptionRow(skin);
            optionRow.pad(context.unitLarge);
            // Copy of the loop index, so each row's listener reports its own position.
            final int selection = i;

            TextureRegion region = disRegion;
            if (i == selected) region = selRegion;

            // The icon is drawn at three quarters of the row height.
            optionRow.setItem(width, height, option, region, null, height *0.75f);

            optionRow.addListener(new ClickListener(){
                @Override public void clicked(InputEvent event, float x, float y) {
                    if (listener != null) listener.onOptionSelected(selection);
                    hide();
                }
            });

            optionsTable.row();
            // A separator goes above each row. Its height is height/100 but at least 1, so a
            // 22-pixel row still gets a 1-pixel line rather than 0.22.
            optionsTable.add(Drawables.solidRect(Color.GRAY, 0, 0, 1, 1)).size(width, Math.max(1, height / 100f)).pad(context.unitLarge /4f);
            optionsTable.row();
            optionsTable.add(optionRow).size(width, height).padLeft(context.unitLarge /4f).padRight(context.unitLarge /4f);
        }

        // One last separator below the final row, so every row has a line above and below it.
        optionsTable.row();
        optionsTable.add(Drawables.solidRect(Color.GRAY, 0, 0, 1, 1)).size(width, Math.max(1, height / 100f)).pad(context.unitLarge /4f);

        ScrollPane scrollPane = new ScrollPane(optionsTable, skin,  "scrollpane_transparent");
        // Horizontal scrolling is turned off and vertical scrolling stays on, because every row
        // has the same fixed width.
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
                .size(close.getWidth()*1.5f, close.getHeight()*1.3f)
                .padTop(context.unitLarge);

    }

}

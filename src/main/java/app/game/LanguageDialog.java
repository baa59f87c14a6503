/*
 * Builds a popup that offers one square image button for each region in the languages atlas, laid
 * out in a scroll pane, with a close button below it. Tapping a flag passes that region's name to
 * the context as the new language, tells the optional callback with the action "language", and
 * then hides the dialog. The title text is looked up in the constructor, while buildContent lays
 * out the rest using the context's unit sizes.
 */
package app.game;

import app.ui2.ActionCallback;
import app.ui2.PopupDialog;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

public class LanguageDialog extends PopupDialog {

    GameContext context;
    /**
     * May be null, and the flag click handler checks for that before calling it.
     */
    ActionCallback listener;


    public LanguageDialog(GameContext context, ActionCallback listener) {
        super(context.getString("window_language_title"), context.getSkin(), "dialog");
        this.context = context;
        this.listener = listener;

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

        Table languageCellsTable = new Table(skin);
        // Each flag cell is a square of six large units, rounded to whole pixels, so a unitLarge
        // of 10.4 gives 62.
        float size = Math.round(context.unitLarge *6);

        Array<TextureAtlas.AtlasRegion> flags = context.getAssets().langsAtlas.getRegions();
        for (int i=0; i<flags.size; i++) {
            // A new row starts at every even index, so flags 0 and 1 share the first row and 2 and
            // 3 the next; the row defaults returned by row() also get a column span of 2.
            if (i%2==0) languageCellsTable.row().colspan(2);
            // A fresh local on each pass, so each button's listener keeps its own region name.
            String name =  flags.get(i).name;
            TextureRegion region = context.getAssets().getLangRegion(name);
            ImageButton languageButton = new ImageButton(new TextureRegionDrawable(region));
            languageButton.pad(context.unitLarge);
            languageButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    context.setLanguage(name);
                    // The language is set first, so the callback already sees the new language.
                    if (listener != null) listener.onAction("language");
                    hide();
                }
            });
            languageCellsTable.add(languageButton).size(size, size);
        }

        // The pane lets a long list of flags scroll inside the dialog.
        ScrollPane scrollPane = new ScrollPane(languageCellsTable, skin);
        scrollPane.setScrollbarsOnTop(true);
        table.add(scrollPane);

        TextButton close = new TextButton(context.getString("but_label_close"), skin, "button_big");
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
               hide();
            }
        });

        // The close button is sized from its own current size, 1.5 times as wide and 1.3 times as
        // tall.
        buttonsTable.add(close)
                .size(close.getWidth()*1.5f, close.getHeight()*1.3f)
                .padTop(context.unitLarge);

    }


}

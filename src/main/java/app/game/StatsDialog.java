/*
 * Shows a popup with one row per AI opponent level, from 1 to 10, listing the bronze, silver and
 * gold counts that a StatsTracker loads from the key "ia" plus the level. A header row and a white
 * separator come first, and all rows sit in a vertically scrolling pane above a close button.
 * StatRow lays out four labels at fixed fractions of a shared width, and formatStat turns each
 * count into text with a grey bracketed figure from formatScore.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import app.util.StringUtils;
import app.ui2.DrawableCache;
import app.ui2.Drawables;
import app.ui2.PopupDialog;

public class StatsDialog extends PopupDialog {

    GameContext game;

    public StatsDialog(GameContext game) {
        super(game.getString("window_stats_title"), game.getSkin(), "dialog");
        this.game = game;
    }

    @Override
    public Bounds createBounds(Stage stage) {
        // Fixed 160 values followed by 99% of the stage width and height.
        return new Bounds(
                160.0f,
                160.0f,
                stage.getWidth()*0.99f,
                stage.getHeight()*0.99f);
    }

    public class StatRow extends Table {

        Skin skin;

        public StatRow(Skin skin) {
            super(skin);
            this.skin = skin;
        }

        /**
         * Column widths are 21% plus three of 26%, so 99% of width; e.g. width 620 gives 130.2
         * then 161.2 each. The first column always uses "label_small", while the others use it
         * only for the header and "label_tiny" otherwise. Padding is width/200, e.g. 3.1 for 620.
         */
        public void populate(float width, String col1, String col2, String col3, String col4, Drawable background, boolean header) {

            if (background != null) setBackground(background);

            float PAD = width/50;
            final String labelStyleId = header ? "label_small" : "label_tiny";
            final float part = 0.21f;
            final float part2 = 0.26f;

            Label label = new Label(col1 != null ? col1 : "", skin, "label_small");
            label.setColor(Color.WHITE);
            label.setAlignment(Align.left);
            add(label).width(part*width);

            label = new Label(col2 != null ? col2 : "", skin, labelStyleId);
            label.setColor(Color.WHITE);
            label.setAlignment(Align.center);
            add(label).width(part2*width);

            label = new Label(col3 != null ? col3 : "", skin, labelStyleId);
            label.setColor(Color.WHITE);
            label.setAlignment(Align.center);
            add(label).width(part2*width);

            label = new Label(col4 != null ? col4 : "", skin, labelStyleId);
            label.setColor(Color.WHITE);
            label.setAlignment(Align.center);
            add(label).width(part2*width);

            pad(PAD/4);

        }
    }

    @Override
    public void buildContent(Stage stage) {

        final float w = stage.getWidth();
        final float h = stage.getHeight();
        // Landscape stages use 80% of the width and portrait stages use 92%.
        final float ratio = w > h ? 0.8f : 0.92f;

        final int dialogWidth = Math.round(w*ratio);
        final float ITEM_PAD = game.unitLarge*0.5f;

        pad(ITEM_PAD);
        // Top padding is five times the side padding.
        padTop(ITEM_PAD*5);

        Skin skin = getSkin();

        Table table = new Table(skin);
        add(table).expand().fill();
        row();

        Table buttons = new Table(skin);
        add(buttons);

        // Trophy

        Table logoTable = new Table();
        // The trophy box is four small units square, and Scaling.fit keeps the image's aspect
        // ratio inside it.
        float sz = game.unitSmall*4;
        Image trophy = new Image(game.getAssets().getUiControlRegion("trophy3"));
        trophy.setScaling(Scaling.fit);
        logoTable.add(trophy).size(sz, sz).pad(ITEM_PAD/2).padBottom(ITEM_PAD);

        SpriteDrawable darkBg = new DrawableCache().get(0x20202040);

        Table inner = new Table(skin);

        // Trophy logo
        inner.add(logoTable);
        inner.row().pad(ITEM_PAD/2);

        // The header and every stat row share this width, so their columns line up.
        float TABLE_W = game.unitSmall*31;

        // Header
        StatRow header = new StatRow(skin);
        header.populate(TABLE_W,
                game.getString("window_stats_label1"),
                game.getString("window_stats_label2"),
                game.getString("window_stats_label3"),
                game.getString("window_stats_label4"), null, true);
        inner.row();
        inner.add(header).width(TABLE_W).padLeft(ITEM_PAD/4).padRight(ITEM_PAD/4).padTop(ITEM_PAD/4);
        inner.row();
        // Separator height is unitMedium/10, but never less than 1.
        inner.add(Drawables.solidRect(Color.WHITE, 0, 0, 1, 1)).size(TABLE_W, Math.max(1, game.unitMedium/10f)).pad(ITEM_PAD/4);

        // Content

        for (int i=1; i<=10; i++) {

            final String col1 = AiPlayer.aiName(i);

            // Each level has its own stored record, loaded here before its counts are read.
            StatsTracker st = new StatsTracker(game, "ia"+i);
            st.load();
            final String col2 = formatStat(st.bronze, st.total());
            final String col3 = formatStat(st.silver, st.total());
            final String col4 = formatStat(st.gold, st.total());

            StatRow item = new StatRow(skin);
            item.populate(TABLE_W, col1, col2, col3, col4, darkBg, false);
            inner.row();
            inner.row();
            inner.add(item).width(TABLE_W).padLeft(ITEM_PAD/4).padRight(ITEM_PAD/4).padTop(ITEM_PAD);
        }

        ScrollPane scrollPane = new ScrollPane(inner, skin, "scrollpane_transparent");
        // Horizontal scrolling is disabled, so only vertical scrolling happens.
        scrollPane.setScrollingDisabled(true, false);
        table.add(scrollPane);

        // Buttons

        // Close button

        final TextButton button1 = new TextButton(game.getString("but_label_close"), skin, "button_big");
        button1.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });

        buttons.add(button1).size(button1.getWidth()*1.5f, button1.getHeight()*1.3f).padTop(ITEM_PAD);

    }

    /**
     * A cell stays blank when the count or the total is zero; otherwise it shows the formatted
     * count, then the formatScore figure in brackets, wrapped in libGDX colour markup that turns
     * the bracket grey and "[]" ends the colour.
     */
    String formatStat(int count, int total) {

        if (count == 0 || total == 0) return "";

        StringBuilder sb = new StringBuilder();

        sb.append(StringUtils.formatNumber(count));
        sb.append(" ").append("[#AAAAAA](");
        sb.append(StringUtils.formatScore(total, count, 0, true));
        sb.append(")").append("[]");

        return sb.toString();
    }
}

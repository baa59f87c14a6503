/*
 * Shows a scrollable two-column grid of board-set previews: seven sets, each offered with its own
 * disc colours and with the two disc colours swapped. Each preview is a BoardSetItem that draws a
 * small BoardView of the current game and a PlayerPanel, using regions from that set's own atlas.
 * A tap reports the 1-based set number and the swap flag to BoardSetListener, then hides the
 * dialog. buildContent loads the seven atlases into a list, and setStage disposes them when the
 * dialog is removed from its stage. The layout fields set in buildContent are read later by
 * BoardSetItem.setup, so items can only be built after those values exist.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Array;

import app.ui2.DrawableCache;
import app.ui2.PopupDialog;

public class BoardSetDialog extends PopupDialog {
    final GameContext game;
    final BoardSetListener listener;
    final GameState state;
    /**
     * Width over height of the default board region; setup uses it to turn a preview board's width
     * into its height.
     */
    final float aspectRatio;
    /**
     * These layout values are filled in by buildContent and read by BoardSetItem.setup.
     */
    float unit;
    float pad;
    float padLeft;
    float padBottom;
    float cellSize;
    // The previews' atlases, loaded on each show and freed once the dialog leaves the stage.
    final Array<TextureAtlas> atlases = new Array<TextureAtlas>();

    /**
     * setIndex runs from 1 to 7; swapColors is true for the right-hand preview in a row.
     */
    public static interface BoardSetListener {
        void onSelected(int setIndex, boolean swapColors);
    }
    
    public BoardSetDialog(GameContext game, GameState state, BoardSetListener listener) {
        super(game.getString("window_boardset_title"), game.getSkin(), "dialog");

        this.game = game;
        this.state = state;
        this.listener = listener;
        
        TextureRegion preview = game.getAssets().boardSetAtlas.findRegion("board");
        // For a 700 by 600 region, for example, the ratio is about 1.167.
        aspectRatio = (float)preview.getRegionWidth() / preview.getRegionHeight();
    }
    
    @Override
    public void buildContent(Stage stage) {
        // Paddings are half, a quarter and an eighth of the rounded unit; a unit of 40 gives 20,
        // 10 and 5.
        unit = Math.round(game.unitLarge);
        padBottom = Math.round(unit / 2f);
        padLeft = Math.round(unit / 4f);
        pad = Math.round(unit / 8f);
        
        pad(unit);
        padTop(unit * 3f);

        final Skin skin = getSkin();

        //Main table
        final Table content = new Table(skin);
        add(content).expand().fill();
        row();

        //Buttons table
        final Table buttons = new Table(skin);
        add(buttons);

        //Grid of board set previews
        final Table grid = new Table(skin);

        //Item size
        float width = (Math.min(stage.getWidth(), stage.getHeight()) * 0.88f - unit) / 2f;
               
        // Two items share 88% of the shorter stage side minus one unit; a 720x1280 stage with unit
        // 40 gives (633.6 - 40) / 2 = 296.8, rounded to 297 wide and 267.3 high.
        float initialWidth = Math.round(width);
        float initialHeight = initialWidth * 0.9f;
        
        // Base size of the preview board; setup scales it by a further 0.94.
        cellSize = initialWidth * 0.85f;
       
        // The same background drawable, taken from a DrawableCache by a fixed key, is given to
        // every item.
        SpriteDrawable back = new DrawableCache().get(538976384);
        
        // Loads images/boardset1.atlas through boardset7.atlas; each one stays in atlases so it
        // can be disposed later.
        for(int i = 0; i < 7; i++) {
            FileHandle file = Gdx.files.internal("images/boardset" + (i + 1) + ".atlas");
            TextureAtlas atlas = new TextureAtlas(file);
            atlases.add(atlas);
            
            // This order (board, back, first disc, second disc) is the index order that
            // BoardView.pickRegion expects.
            TextureRegion regions[] = new TextureRegion[4];
            
            regions[0] = atlas.findRegion("board");
            regions[1] = atlas.findRegion("back");
            regions[2] = atlas.findRegion("disc1");
            regions[3] = atlas.findRegion("disc2");
            
            grid.row().pad(pad);
            
            // Two items per row; before the second item, the two disc entries of the same array
            // are exchanged.
            for(int j = 0; j < 2; j++) {
                if(j == 1) {
                    TextureRegion region = regions[2];
                    regions[2] = regions[3];
                    regions[3] = region;
                }
                
                boolean swapColors = j == 1;
                //Board sets are numbered from 1
                int setId = i + 1;
                
                BoardSetItem item = new BoardSetItem(skin);
                item.setSize(initialWidth, initialHeight);
                // Empty strings get past setup's null check; a null description would leave the
                // item empty.
                item.setup(initialWidth, initialHeight, "", "", back, regions);

                item.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        if(listener != null) {
                            listener.onSelected(setId, swapColors);
                        }
                        
                        hide();
                    }
                });

                // The right-hand item gets extra left padding, which separates the two columns.
                Cell cell = grid.add(item).size(initialWidth, initialHeight).pad(pad).padBottom(padBottom);
                if(j == 1) {
                    cell.padLeft(padLeft);
                }
            }
        }

        //Scrollable grid
        final ScrollPane scrollPane = new ScrollPane(grid, skin, "scrollpane_transparent");
        // Only vertical scrolling is allowed.
        scrollPane.setScrollingDisabled(true, false);
        content.add(scrollPane);

        //Create bottom buttons
        final Button close = new TextButton(game.getString("but_label_close"),
                skin, "button_big");
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
        // Sized like the avatar dialog's close button: 1.5 times its preferred width and 1.3 times
        // its preferred height.
        buttons.add(close).size(close.getWidth() * 1.5f, close.getHeight() * 1.3f).padTop(game.unitLarge);
    }

    @Override
    protected void setStage(Stage stage) {
        // A null stage means the dialog has left the stage, so the atlases are freed and the list
        // is emptied; the next buildContent loads them again.
        super.setStage(stage);
        if (stage == null) {
            for (TextureAtlas atlas : atlases) atlas.dispose();
            atlases.clear();
        }
    }

    /**
     * Inner class, so it reads the dialog's cellSize, aspectRatio, paddings, game and state.
     */
    public class BoardSetItem extends Table {
        Skin skin;
        
        public BoardSetItem(Skin skin) {
            super(skin);
            
            this.skin = skin;
        }
        
        public void setup(float initialWidth, float initialHeight, String description,
                          String status, Drawable back, TextureRegion[] regions) {

            // With no regions or no description, it returns at once and leaves a blank table.
            if(regions == null || description == null) return;

            if(back != null) {
                setBackground(back);
            }
            
            // The board is 94% of cellSize wide, and its height follows from the aspect ratio;
            // cellSize 252.45 gives 237.3, and at a ratio of 1.2 that is 197.8 high.
            float cellWidth = cellSize * 0.94f;
            float cellHeight = cellWidth / aspectRatio;
            
            setTouchable(Touchable.enabled);
            
            // The board is centred horizontally and raised by padLeft from the item's bottom.
            Rectangle boardRect = new Rectangle((initialWidth - cellWidth) / 2f, padLeft, cellWidth, cellHeight);
            
            BoardView boardView = new BoardView();
            // Built with no MoveListener, so handleTouch ignores input on the preview; it draws
            // the discs in state.turns with this set's regions.
            boardView.initializeWithRegions(game, getStage(), this, boardRect, state.turns, regions);
            // Turns off the drop sound for any later animated placement.
            boardView.stopAnimating();
            
            // Panel height is the item width minus three units, divided by five; 297 wide with
            // unit 40 gives 35.4.
            float drawingHeight = (initialWidth - unit * 3f) / 5f;
            
            // The panel is inset by padBottom on both sides, and its top sits half of the leftover
            // vertical space below the item's top.
            Rectangle rect = new Rectangle(padBottom,
                    initialHeight - drawingHeight - (initialHeight - cellHeight - drawingHeight) / 2f,
                    initialWidth - padBottom * 2,
                    drawingHeight);
            
            PlayerPanel panel = new PlayerPanel();
            panel.setup(game, getSkin(), this, rect, false);

            if(state != null) {
                // Passes the disc regions after any swap, so the panel shows this variant's
                // colours.
                panel.buildPreview(state, regions[2], regions[3]);
            }
        }
    }
}

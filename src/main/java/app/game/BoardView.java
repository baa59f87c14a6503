/*
 * Draws a column-drop grid board into a supplied Table and handles taps on its columns. initialize
 * must run before anything else. It lays down a backing image, a shadow per cell, a disc layer,
 * the front board image and an invisible hit area. It then fills positions[col][row] with cell
 * centres, with row 0 lowest. If a PathTracker is given, it also places the existing discs,
 * highlights the last move and adds win marks. On the hit area, touch down and drag show a hover
 * disc over the touched column, and touch up reports the column to the MoveListener. Textures come
 * from a supplied region array, or from the default atlases when that array is null, always
 * through pickRegion.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import app.ui2.SkinUtils;

public class BoardView {
    GameContext context;
    Assets assets;
    Rectangle bounds;
    int rows;
    int cols;
    /**
     * Cell centres indexed [column][row]; y grows with row.
     */
    Vector2[][] positions;
    Table discLayer;
    Table rootGroup;
    Table hitArea;
    /**
     * One hitbox per column, from the board's bottom up to boardTop.
     */
    Rectangle[] cellRects;
    /**
     * Preview disc shown while touching; removed on touch up or on the next placeDisc.
     */
    Image hoverDisc = null;
    Image selectionImage = null;
    float discSize;
    /**
     * The y coordinate a quarter cell above the board's top edge; falling and hover discs start
     * from here.
     */
    float bottomY;
    MoveListener moveListener;
    /**
     * Only turns the drop sound on or off; discs still move when this is false.
     */
    private boolean animate = true;

    public static interface MoveListener {
        void onColumnPicked(int colIndex);
        int currentPlayer();
    }

    /**
     * When null, pickRegion uses the default atlases.
     */
    TextureRegion[] regions;

    public void placeDisc(int x, int y, int player, boolean animate) {
        //Texture type 3 is the disc; players other than 1 and 2 fall back to 1
        TextureRegion region = pickRegion(3,
                player == 1 || player == 2 ? player : 1);
        if(region != null) {
            Image disc = new Image(region);
            disc.setTouchable(Touchable.disabled);
            disc.setSize(discSize, discSize);
            disc.setOrigin(discSize/2f, discSize/2f);

            if(animate) {
                // Fall time is (1 / rows) * max(2, rows - y); with 6 rows, y 0 takes 1.0 s and y 5
                // takes about 0.333 s.
                float time = 1.0f / rows * Math.max(2, rows - y);

                // The disc starts above the board at bottomY and slides down to its cell.
                disc.setPosition(positions[x][y].x, bottomY, Align.center);
                disc.addAction(Actions.moveToAligned(positions[x][y].x, positions[x][y].y,
                        Align.center, time, Interpolation.smooth));

                if(this.animate) {
                    // The sound starts after 20% of the fall, with 20, 21 or 22 picked at random
                    // as its argument.
                    context.playSoundLater(disc, 20 + context.getRandom().nextInt(3), 0.20f * time);
                }

                // The highlight moves to this cell and fades in just before the disc lands.
                showSelection(x, y, time);
            }
            else {
                disc.setPosition(positions[x][y].x, positions[x][y].y, Align.center);
            }

            discLayer.addActor(disc);
        }

        // Any hover disc is dropped after a placement, even when no disc region was found.
        if(hoverDisc != null) {
            discLayer.removeActor(hoverDisc);
            hoverDisc = null;
        }
    }

    /**
     * A single highlight image is created once and reused; clearing its actions cancels an
     * unfinished fade.
     */
    private void showSelection(int x, int y, float delay) {
        if(selectionImage == null) {
            float size = discSize * 1.35f;
            TextureAtlas.AtlasRegion region = assets.boardAtlas.findRegion("sel");

            selectionImage = new Image(region);
            selectionImage.setTouchable(Touchable.disabled);
            selectionImage.setSize(size, size);
            selectionImage.setOrigin(size / 2f, size / 2f);

            rootGroup.addActor(selectionImage);
        }
        else {
            selectionImage.clearActions();
        }

        Color prevColor = selectionImage.getColor();
        // Alpha resets to 0, then fades to 0.75 over 0.5 s after 90% of the delay.
        selectionImage.setColor(prevColor.r, prevColor.g, prevColor.b, 0.0f);

        selectionImage.setPosition(positions[x][y].x,
                positions[x][y].y, Align.center);
        selectionImage.addAction(Actions.sequence(
                Actions.delay(delay * 0.9f),
                Actions.alpha(0.75f, 0.5f)));
    }

    public void initialize(GameContext context, Stage stage, Table rootGroup,
                           Rectangle bounds, PathTracker path, boolean expand, MoveListener listener) {
        // Convenience overload without custom regions, so the default atlases are used.
        initialize(context, stage, rootGroup, bounds, path, expand, null, listener);
    }

    public void initialize(GameContext context, Stage stage, Table rootGroup,
                           Rectangle bounds, PathTracker path, boolean expand,
                           TextureRegion[] textureRegions, MoveListener listener) {
        this.context = context;
        this.assets = context.getAssets();
        this.bounds = bounds;
        this.rootGroup = rootGroup;

        // With no grid, the board defaults to 7 columns by 6 rows.
        cols = path != null && path.grid != null ? path.grid.columns : 7;
        rows = path != null && path.grid != null ? path.grid.rows : 6;

        this.regions = textureRegions;
        this.moveListener = listener;

        positions = new Vector2[cols][rows];
        cellRects = new Rectangle[cols];

        Image backImage = new Image(pickRegion(2, 0));
        SkinUtils.fitActor(backImage, bounds, 0.01f, 0.05f);
        rootGroup.addActor(backImage);

        // When expand is set and the board is shorter than 90% of the bounds, it moves up by 36%
        // of the gap; bounds 1000 high and board 700 gives (900 - 700) * 0.36 = 72.
        if(expand && (bounds.height * 0.9f > backImage.getHeight())) {
            backImage.moveBy(0, (bounds.height * 0.9f - backImage.getHeight()) * 0.36f);
        }

        // Each side margin is 4.675% of the board width; a 700-wide board has margins of 32.7 and
        // cells of (700 - 65.45) / 7 = 90.65.
        float lrPadding = backImage.getWidth() * 0.0935f / 2f;
        float tbPadding = lrPadding;

        float cellWidth = (backImage.getWidth() - lrPadding - tbPadding) / cols;
        float cellHeight = cellWidth;

        TextureAtlas.AtlasRegion shadow = assets.boardAtlas.findRegion("shadow");

        // The grid of centres is centred on the backing image.
        float initX = backImage.getX() + backImage.getWidth() / 2f -
                cellWidth * (cols - 1) / 2f;
        float initY = backImage.getY() + backImage.getHeight() / 2f -
                cellHeight * (rows - 1) / 2f;

        float shadowSize = cellWidth * 1.01f;

        float x = initX;
        float y = initY;

        // Builds rows bottom-up, resetting x at the start of each row.
        for(int row = 0; row < rows; row++) {
            for(int col = 0; col < cols; col++) {
                Image image = new Image(shadow);
                image.setTouchable(Touchable.disabled);
                image.setSize(shadowSize, shadowSize);
                image.setOrigin(shadowSize / 2f, shadowSize / 2f);
                image.setPosition(x, y, Align.center);

                rootGroup.addActor(image);

                positions[col][row] = new Vector2(x, y);
                x += cellWidth;
            }

            x = initX;
            y += cellHeight;
        }


        // Added after the shadows and before the board image, so discs appear under the board's
        // front.
        discLayer = new Table();
        discLayer.setPosition(0, 0);
        discLayer.setSize(bounds.width, bounds.height);

        rootGroup.addActor(discLayer);

        discSize = cellWidth * 0.85f;

        //Add board image
        Image boardImage = new Image(pickRegion(1, 0));
        boardImage.setSize(backImage.getWidth(), backImage.getHeight());
        boardImage.setPosition(backImage.getX(), backImage.getY());

        rootGroup.addActor(boardImage);

        // Hitboxes reach rows + 2 cells above the board's bottom, capped at the bounds height, so
        // taps above the board still pick a column.
        float boardTop = Math.min(bounds.height,
                (boardImage.getY() + cellHeight * (rows + 2)));

        bottomY = boardImage.getY() + boardImage.getHeight() + cellHeight * 0.25f;

        //Create cell hitboxes
        x = -lrPadding * 0.5f;
        y = boardImage.getY();

        float height = boardTop - boardImage.getY();

        for(int col = 0; col < cols; col++) {
            float left = positions[col][0].x - cellWidth / 2f;
            float right = left + cellWidth;

            if(col == 0) {
                left += x;
            }
            if(col == cols - 1) {
                right -= x;
            }

            cellRects[col] = new Rectangle(left, y, right - left, height);
        }

        Rectangle rect1 = cellRects[0];
        Rectangle rect2 = cellRects[cellRects.length - 1];

        // Covers all columns and stays untouchable until setInputEnabled(true).
        hitArea = new Table();
        hitArea.setTouchable(Touchable.disabled);
        hitArea.setPosition(rect1.x, rect1.y);
        hitArea.setSize((rect2.x - rect1.x) + rect2.width, rect1.height);
        hitArea.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true claims the touch so drag and up events reach this listener; with
                // no MoveListener, handleTouch returns false.
                return handleTouch(x, y, 1);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                handleTouch(x, y, 2);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                handleTouch(x, y, 3);
            }
        });

        rootGroup.addActor(hitArea);

        //Place discs
        if(path != null && path.grid != null) {
            for(int col = 0; col < path.grid.columns; col++) {
                for(int row = 0; row < path.grid.rows; row++) {
                    int disc = path.grid.cells[col][row];

                    if(disc > 0) {
                        placeDisc(col, row, disc, false);
                    }
                }
            }

            // The last move's disc is the top one in its column, at columnHeight - 1.
            int move = path.getLastMove();
            if(move >= 0) {
                int depth = path.grid.columnHeight(move) - 1;
                showSelection(move, depth, 0.1f);
            }

            // Status 1 or 2 adds win marks at once, with the short delay.
            if(path.getStatus() == 1 ||
                    path.getStatus() == 2) {
                showWinMarks(path, false);
            }
        }
    }

    public void initializeWithRegions(GameContext context, Stage stage, Table rootGroup,
                                      Rectangle bounds, PathTracker path, TextureRegion[] textureRegions) {

        initialize(context, stage, rootGroup, bounds, path, false, textureRegions, null);
    }

    //type: 1 = board, 2 = back, 3 = disc of the given player
    TextureRegion pickRegion(int type, int player) {
        if(regions == null) {
            if(type == 1) {
                return assets.boardSetAtlas.findRegion("board");
            } else
            if(type == 2) {
                return assets.boardSetAtlas.findRegion("back");
            } else
            if(type == 3) {
                return assets.getDiscRegion(player);
            }
        }
        else {
            if(type == 1) {
                return regions[0];
            }
            else
            if(type == 2) {
                return regions[1];
            }
            else
            if(type == 3) {
                return regions[player == 1 ? 2 : 3];
            }
        }

        return null;
    }

    /**
     * Mutes later drop sounds only.
     */
    public void stopAnimating() {
        animate = false;
    }

    public void setInputEnabled(boolean enabled) {
        hitArea.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
    }

    /**
     * For each point it adds a small spinning win2 image and a larger win1 image, both fading in.
     * Their alphas come from WinMarks for the current board set, and the result is 1 for status 1
     * and 2 otherwise.
     */
    public void showWinMarks(PathTracker path, boolean includeSound) {
        if(path != null) {
            float delay = includeSound ? 0.6f : 0.1f;

            int result = path.getStatus() == 1 ?
                    1 : 2;

            float patternAlpha = WinMarks.patternAlpha(context.getSettings().boardSet, result);
            float columnAlpha = WinMarks.columnAlpha(context.getSettings().boardSet);

            for(GridPoint2 point : path.getPoints()) {
                float size = discSize  * 0.9f;
                TextureAtlas.AtlasRegion region = assets.boardAtlas.findRegion("win2");

                Image image = new Image(region);
                image.setTouchable(Touchable.disabled);
                image.setSize(size, size);
                image.setOrigin(size / 2f, size / 2f);
                image.setColor(image.getColor().r, image.getColor().g, image.getColor().g, 0.0f);
                image.setPosition(positions[point.x][point.y].x,
                        positions[point.x][point.y].y, Align.center);

                image.addAction(Actions.sequence(
                        Actions.delay(delay * 0.9f),
                        Actions.alpha(patternAlpha, 0.5f)));

                // Spins one full turn every 20 s, repeated 999 times.
                image.addAction(Actions.repeat(999, Actions.rotateBy(360.0f, 20.0f)));

                rootGroup.addActor(image);

                size = discSize * 1.35f;
                region = assets.boardAtlas.findRegion("win1");

                image = new Image(region);
                image.setTouchable(Touchable.disabled);
                image.setSize(size, size);
                image.setOrigin(size / 2f, size / 2f);
                image.setColor(image.getColor().r, image.getColor().g,
                        image.getColor().g, 0.0f);
                image.setPosition(positions[point.x][point.y].x,
                        positions[point.x][point.y].y,  Align.center);

                image.addAction(Actions.sequence(
                        Actions.delay(delay * 0.9f),
                        Actions.alpha(columnAlpha, 0.5f)));

                rootGroup.addActor(image);
            }
        }
    }

    //button: 1 = touch down, 2 = drag, 3 = touch up; a column is picked only on touch up
    public boolean handleTouch(float screenX, float screenY, int button) {
        if(moveListener == null) return false;

        // Converts hit-area coordinates to the rootGroup space used by cellRects by adding the
        // first hitbox's origin.
        float x = screenX + cellRects[0].x;
        float y = screenY + cellRects[0].y;

        int col = -1;
        for(int i = 0; i < cellRects.length; i++) {
            if(cellRects[i].contains(x, y)) {
                col = i;
                break;
            }
        }

        // The hover disc is hidden while the touch is outside every column.
        if(hoverDisc != null) {
            hoverDisc.setVisible(col != -1);
        }

        int picked = -1;

        // The first down or drag creates the hover disc, and each later event slides it over the
        // touched column in 0.1 s.
        if(button == 1 || button == 2) {
            if(hoverDisc == null) {
                int player = moveListener.currentPlayer();

                TextureRegion region = pickRegion(3,
                        player == 1 || player == 2 ? player : 1);

                if(region != null) {
                    hoverDisc = new Image(region);
                    hoverDisc.setTouchable(Touchable.disabled);
                    hoverDisc.setSize(discSize, discSize);
                    hoverDisc.setOrigin(discSize/2f, discSize/2f);
                    hoverDisc.setPosition(x, bottomY, Align.center);

                    discLayer.addActor(hoverDisc);
                }
            }

            if(col >= 0) {
                hoverDisc.addAction(Actions.moveToAligned(positions[col][0].x, bottomY,
                        Align.center, 0.1f));
            }
        }
        else if(button == 3) {
            // On release the hover disc is removed and the column is picked; -1 means the touch
            // ended outside, and nothing is reported.
            discLayer.removeActor(hoverDisc);
            hoverDisc = null;

            picked = col;
        }

        if(picked >= 0 && moveListener != null) {
            moveListener.onColumnPicked(picked);
        }

        return true;
    }
}

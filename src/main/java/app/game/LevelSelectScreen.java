/*
 * Builds one of two selection screens, chosen by the id that the constructor derives from its
 * level argument: a list of five worlds with their solved counts, or a scrollable grid of the 100
 * puzzles in the world held by LevelNavigation. A world click stores that world and opens the
 * puzzle grid. A puzzle click stores the level, copies world and level into LevelProgress, clears
 * the saved puzzle and opens the game screen. Each puzzle cell draws the board image with discs
 * for the level's move list, positioned with layout fields computed once per grid build. The whole
 * stage is rebuilt on resize and resume.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import app.ui2.DrawableCache;
import app.ui2.LayoutHelper;

import java.util.ArrayList;

/**
 * Screen listing the worlds or the puzzles of the selected world.
 */
public class LevelSelectScreen extends BaseScreen {

	Toolbar toolbar = null;

	Color bgColor = Color.LIGHT_GRAY;
	FPSLogger fpsLogger;
	int levelIndex;
	TextureRegionDrawable regions[];
	float aspectRatio;

	public LevelSelectScreen(MainGame app, int level) {
		// The screen id grows with level, so level 1 is SCREEN_PUZZLE_WORLDS, and the back target is one
		// id lower.
		super(app, MainGame.SCREEN_PUZZLE_WORLDS + level - 1, MainGame.SCREEN_PUZZLE_WORLDS + level - 2);// back navigation

		Gdx.input.setInputProcessor(stage);
		fpsLogger = new FPSLogger();
		this.levelIndex = level;
		// Fixed slots: 0 board, 1 back, 2 disc1, 3 disc2, 4 finished badge; PuzzleCell picks disc
		// slots by mark index and the badge by slot 4.
		regions = new TextureRegionDrawable[5];
		TextureAtlas atlas = app.session.getAssets().boardSetAtlas;

		regions[0] = new TextureRegionDrawable(atlas.findRegion("board"));
		regions[1] = new TextureRegionDrawable(atlas.findRegion("back"));
		regions[2] = new TextureRegionDrawable(atlas.findRegion("disc1"));
		regions[3] = new TextureRegionDrawable(atlas.findRegion("disc2"));
		regions[4] = new TextureRegionDrawable(atlas.findRegion("finished"));

		// Board width over height, used to derive each puzzle cell's height and the board image's
		// height.
		aspectRatio = (float) regions[0].getRegion().getRegionWidth() / (float) regions[0].getRegion().getRegionHeight();
	}

	/**
	 * Makes the background panel.
	 *
	 * @return table with the theme background
	 */
	private Table buildBackground() {
		Table panel = new Table();
		GameContext game = getApp();

		game.getSettings().addBackground(stage, panel);

		return panel;
	}

	/**
	 * Generates UI components for world or level selection
	 *
	 * @return panel with the toolbar and a scrollable list of cells
	 */
	private Table buildLevelGrid() {
		GameContext game = getApp();
		float width = stage.getWidth() - LayoutHelper.getHorizontalInset();
		float height = stage.getHeight();

		Table panel = new Table();
		toolbar = new Toolbar(this);
		toolbar.build(game, panel, Toolbar.computeBounds(getApp(), stage), getTitle(), false, false);

		// Only the relative rectangle's x, y and width are kept; the height is replaced so the
		// scroll area stops half a large unit below the toolbar's bottom edge.
		Rectangle bounds = screenRect(0.000f, 1, 0.005f, 0.925f);

		bounds.height = toolbar.bounds.y - bounds.y - game.unitLarge / 2f;
		Skin skin = getSkin();
		Table tab = new Table(skin);

		SpriteDrawable background, completedBackground;

		// Two cached tints: the first for unsolved cells, the second for completed worlds or
		// solved puzzles.
		background = new DrawableCache().get(0x20202080);

		completedBackground = new DrawableCache().get(0x50df50a0);

		game.getSettings().getLangIndex();

		if (screenId == MainGame.SCREEN_PUZZLE_WORLDS) {
			int levels = 5;
			float cellWidth = Math.round(0.90f * width);
			float cellHeight = Math.round(5f * game.unitMedium);

			tab.row();

			for (int i = 0; i < levels; i++) {
				final int level = i + 1;
				// The world score counts solved levels in that world, so a world shows as
				// completed once 100 are recorded, and the text reads for example "( 37 / 100 )"
				// inside the colour markup.
				LevelProgress.Score s = new LevelProgress(game, level).getWorldScore();
				String label = LevelInfo.getWorldName(game, level);

				boolean completed = s.reachesAtLeast(100);
				String value = "[#D9FFAA]( " + s.value + " / 100 )[]";

				TextureAtlas.AtlasRegion image = game.getAssets().boardSetAtlas.findRegion("level" + level);

				LevelCell cell = new LevelCell(skin);

				cell.populate(cellWidth, cellHeight * 1.5f, "1111", image, label, value, "", completed ? completedBackground : background);

				final GameContext captured = game;
				cell.addListener(new ClickListener() {

					@Override
					public void clicked(InputEvent event, float x, float y) {
						captured.getLevelNavigation().setWorld(level);// switch world
						LevelSelectScreen.this.game.showScreen(MainGame.SCREEN_PUZZLE, MainGame.SCREEN_PUZZLE_WORLDS);
					}
				});

				// Each cell starts hidden and shifted right by the full width, waits i*0.0125 s
				// (world 3 waits 0.025 s), then appears and slides back over 0.125 s, giving a
				// staggered entry.
				cell.addAction(Actions.sequence(Actions.fadeOut(0), Actions.moveBy(width, 0, 0.05f),
						Actions.delay((i) * 0.25f / 20f), Actions.fadeIn(0),
						Actions.moveBy(-width, 0, 0.125f, Interpolation.sine)));

				tab.add(cell).padBottom(game.unitLarge).row();
			}
		} else if (screenId == MainGame.SCREEN_PUZZLE) {
			String movesName = game.getString("puzzles_moves_label");

			LevelNavigation navigation = game.getLevelNavigation();
			// Indexed by level number 1..100; slot 0 is never read.
			boolean[] solved = LevelProgress.solvedLevels(game, navigation.getWorld());

			ArrayList<Mark> marks = new ArrayList<>();
			final int portraitColumns = 3;
			final int landscapeColumns = 5;
			// Landscape gets 5 columns, portrait or square 3.
			int columns = width > height ? landscapeColumns : portraitColumns;
			float cellWidth = Math.round(0.90f * width / columns);
			// Example: width 900 in portrait gives cellWidth round(0.9*900/3) = 270, and with an
			// aspect ratio of 1.2 the height is 225.
			float cellHeight = Math.round(cellWidth / aspectRatio);

			// These values become the fields shared with PuzzleCell.populate. With cellWidth 270:
			// border 20.925, markSize (270-41.85)/7 ≈ 32.59, originX = 135 - 3*32.59 ≈ 37.22, so
			// six mark steps stay centred, and originY ≈ 31.08.
			float border = 0.155f * cellWidth / 2;
			markSize = (cellWidth - border - border) / 7;
			originX = (cellWidth) / 2 - 6 * markSize / 2;
			originY = 0.835f * originX;

			HorizontalGroup group = null;
			for (int i = 0; i < 100; i++) {
				final int level = i + 1;

				LevelInfo.LevelData data = LevelInfo.lookup(navigation.getWorld(), level);
				// The same list is cleared and refilled for each level; populate only reads it
				// while building that cell.
				fillMarks(data, marks);

				new LevelProgress(game, navigation.getWorld(), level).getLevelScore();

				boolean completed = solved[level];
				String label = LevelInfo.getLevelName(game, level);
				String value = "(" + data.limit + " " + movesName + ")";

				// Every columns-th cell starts a new table row holding a fresh horizontal group; i
				// = 0 always takes this branch, so group is set before the first addActor.
				if ((i % columns) == 0) {
					tab.row();
					group = new HorizontalGroup();
					group.space(game.unitLarge / 2);
					tab.add(group).padBottom(game.unitLarge / 2);
				}

				PuzzleCell cell = new PuzzleCell(skin);
				cell.setSize(cellWidth, cellHeight);
				cell.populate(cellWidth, cellHeight, label, value, completed ? completedBackground : background, marks,
						completed);
				final GameContext captured = game;
				cell.addListener(new ClickListener() {

					@Override
					public void clicked(InputEvent event, float x, float y) {
						// Order matters: the navigation is saved first, then restore reads those
						// values into the progress and saves it, and only then is the saved puzzle
						// cleared and the game screen shown.
						captured.getLevelNavigation().setLevel(level);// switch level
						captured.getLevelProgress().restore(captured.getLevelNavigation());// restore progress
						GameScreen.clearSavePuzzle(captured);

						LevelSelectScreen.this.game.showScreen(MainGame.SCREEN_GAME, MainGame.SCREEN_PUZZLE);
					}
				});

				// Delay is i*(columns+1)*0.003125 s; in portrait cell 10 waits 40*0.003125 = 0.125
				// s.
				cell.addAction(Actions.sequence(Actions.fadeOut(0), Actions.moveBy(width, 0, 0.05f),
						Actions.delay((columns * i + i) * 0.25f / 80f), Actions.fadeIn(0),
						Actions.moveBy(-width, 0, 0.125f, Interpolation.sine)));

				group.addActor(cell);
			}
		}

		ScrollPane scroll = new ScrollPane(tab, skin, "scrollpane_transparent");
		scroll.setSize(bounds.width, bounds.height);
		scroll.setPosition(bounds.x, bounds.y);
		panel.addActor(scroll);

		return panel;
	}

	/**
	 * Wraps the layout helper's relative rectangle for the stage.
	 */
	private Rectangle screenRect(float dx, float dy, float x, float y) {
		return LayoutHelper.rect(stage, dx, dy, x, y);
	}

	private String getTitle() {
		GameContext game = getApp();
		String title = "";
		if (screenId == MainGame.SCREEN_PUZZLE_WORLDS) {
			title = game.getString("menu_but5");
		} else if (screenId == MainGame.SCREEN_PUZZLE) {
			title = LevelInfo.getTitle(game);
		}
		return title;
	}

	/**
	 * For each move column, count is the number of earlier marks in that column, giving the
	 * stacking row, and the disc index alternates starting at 1. Moves [3,3,4] give (3,0,1),
	 * (3,1,2), (4,0,1). A null level leaves the list empty.
	 */
	private void fillMarks(LevelInfo.LevelData data, ArrayList<Mark> marks) {
		marks.clear();
		if (data != null) {
			// build marks
			int layer = 1;
			for (int column : data.moves) {
				int count = 0;
				for (Mark m : marks) {
					if (m.value == column) {
						count++;
					}
				}
				marks.add(new Mark(column, count, layer));
				layer = layer == 1 ? 2 : 1;// alternates disc1 and disc2
			}
		}
	}

	public class PuzzleCell extends Table {
		Skin skin;

		public PuzzleCell(Skin skin) {
			super(skin);
			this.skin = skin;
		}

		public void populate(float cellWidth, float cellHeight, String name, String value, Drawable background,
				ArrayList<Mark> marks, boolean solved) {

			// The cell is left empty, with no background or listener-visible content, when the
			// drawables or the name are missing.
			if (regions == null || name == null) {
				return;
			}
			if (background != null) {
				setBackground(background);
			}

			float halfBorder = cellWidth / 50;
			float imageSize = 0.94f * cellWidth;
			float imageSizeH = imageSize / aspectRatio;

			setTouchable(Touchable.enabled);

			Actor img;
			img = new Image(regions[0]);// board
			img.setSize(imageSize, imageSizeH);
			img.setPosition(0, 0);
			add(img).size(cellWidth, cellHeight);

			for (int i = 0; i < marks.size(); i++) {
				Mark m = marks.get(i);
				// With the example layout, column 3 and count 1 centre the disc at x ≈ 37.22+97.78
				// = 135 and y ≈ 31.08+32.59 = 63.67.
				float posx = originX + m.value * markSize;
				float posy = originY + m.count * markSize;

				// Index 1 maps to slot 2 (disc1) and index 2 to slot 3 (disc2).
				Actor disc = new Image(regions[m.index + 2 - 1]);// disc1, disc2
				disc.setSize(markSize, markSize);
				disc.setPosition(posx, posy, Align.center);

				addActor(disc);
			}
			setSize(cellWidth, cellHeight);
			// A z-index beyond the child count moves the board to the end of the cell's children,
			// so it is drawn after the discs added above.
			img.setZIndex(9000);

			Label label;

			label = new Label(name, skin, "label_tiny");
			label.setPosition(halfBorder, cellHeight - getApp().unitMedium / 2, Align.left);
			addActor(label);

			label = new Label(value, skin, "label_tiny");
			label.setPosition(cellWidth - halfBorder, cellHeight - getApp().unitMedium / 2, Align.right);
			label.setColor(Color.LIGHT_GRAY);
			addActor(label);

			// finished badge
			if (solved) {
				img = new Image(regions[4]);// finished
				// The badge is a square a quarter of the cell wide, placed at 7% across and 58%
				// up.
				float markSize = (cellWidth) / 4;
				img.setSize(markSize, markSize);
				img.setPosition(cellWidth * 0.07f, cellHeight * 0.58f);
				addActor(img);
			}

		}
	}

	public class LevelCell extends Table {
		Skin skin;

		public LevelCell(Skin skin) {
			super(skin);
			this.skin = skin;
		}

		/**
		 * The world list passes the world name as value and the "n / 100" text as rating, so they
		 * fill the first and second labels.
		 */
		public void populate(float width, float height, String name, TextureRegion region, String value, String rating,
				String stars, Drawable background) {
			// A missing atlas region, such as an absent "levelN" image, leaves the cell without
			// content.
			if (region == null || value == null || rating == null) {
				return;
			}
			if (background != null) {
				setBackground(background);
			}

			float border = width / 50;
			float imageSize = Math.round(0.90f * height);

			pad(getApp().unitLarge);
			setTouchable(Touchable.enabled);

			Image image = new Image(new TextureRegionDrawable(region));
			image.setSize(imageSize, imageSize);
			image.setScaling(Scaling.fillX);
			image.setName(name + "image2");

			// ---- Contents of level score table
			Table panel = new Table();

			Label label;
			label = new Label(value, skin, "label_outline");
			label.setName(name + "label1");
			label.setAlignment(Align.left);
			panel.add(label).align(Align.left);
			panel.row();

			label = new Label(rating, skin, "label_outline");
			label.setFontScale(1.25f);
			// Packing after the font scale makes the label's bounds match the scaled text before
			// width and wrap are applied.
			label.pack();// when scaling set correct size of bounds
			label.setName(name + "label2");
			label.setWrap(true);
			label.setAlignment(Align.left);
			Cell cell = panel.add(label).align(Align.left);
			cell.width(width - imageSize);

			add(image).width(imageSize).height(imageSize).align(Align.top);
			add(panel).padLeft(border / 2).width(width - imageSize);

			// Table padding applies to all four sides, so this last call sets the final padding to
			// a quarter of the border.
			pad(border / 4);
		}
	}

	@Override
	public void build() {
		GameContext app = getApp();
		bgColor = app.getSettings().getThemeColor();

		// Each build makes a new stage, which is why the input processor and back key listener are
		// attached again below.
		createStage();

		Stack wrap = new Stack();
		wrap.add(buildBackground());
		wrap.add(buildLevelGrid());

		stage.addActor(wrap);

		Gdx.input.setInputProcessor(stage);
		addBackKeyListener(stage);
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void render(float delta) {
		// The clear colour is the theme colour read in build, so areas not covered by actors show
		// the theme.
		Gdx.gl.glClearColor(bgColor.r, bgColor.g, bgColor.b, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		float deltaTime = Gdx.graphics.getDeltaTime();
		stage.act(deltaTime);
		stage.draw();

		if (currentMessage != null) {
			currentMessage.update(Gdx.graphics.getDeltaTime());
		}
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		// Rebuilding recomputes columns, cell sizes and mark layout for the new stage dimensions.
		build();
	}

	@Override
	public void resume() {
		super.resume();
		build();
	}

	public Skin getSkin() {
		return game.session.getSkin();
	}

	/**
	 * One disc on a puzzle preview, holding the board column, its stacking row and which disc
	 * image to use.
	 */
	private class Mark {
		int value;// column on the board
		int count; // number of earlier marks in the same column

		int index;// 1 = disc1, 2 = disc2

		Mark(int value, int count, int index) {
			this.value = value;
			this.count = count;
			this.index = index;
		}
	}

	// layout parameters
	float markSize, originX, originY;
}

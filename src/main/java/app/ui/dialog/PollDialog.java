/*
 * Shows a popup that lists open custom games from the server and lets the player join one, create
 * one or cancel their own. buildContent lays out the dialog, draws a loading placeholder with
 * updateView(null) and then calls refreshData(true) for the first list. Each successful reply is
 * parsed into a GameListing, and updateView rebuilds the rows and queues the next refreshData as a
 * delayed action on waitLabel. cancelScheduledRefresh clears that action, so only one refresh is
 * ever queued. The shared ready flag switches the action button between create and cancel and
 * makes hide() cancel the player's game.
 */
package app.ui.dialog;

import app.ui.AppContext;
import app.ui.ResultListener;
import app.ui.Strings;
import app.ui2.DrawableCache;
import app.ui2.PopupDialog;
import app.ui2.RegionCache;
import app.ui2.SkinUtils;
import app.online.lobby.GameListing;
import app.online.protocol.ErrorMessages;
import app.online.protocol.ServerApi;
import app.util.StringUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

/**
 * # Poll Dialog.
 * 	Polls the server for open custom games and lets the player join, create or cancel one.
 */
public class PollDialog extends PopupDialog
{
	public interface CloseListener {
		/**
		 * # On Close.
		 */
		abstract void onClose();
	}
	/**
	 * A scroll pane that calls a listener when the list is pulled down past a threshold, held, and
	 * released.
	 */
	static class OverscrollPane extends ScrollPane
	{
		public interface OverscrollListener {
			/**
			 * # Overscroll.
			 */
			abstract void onOverscroll();
		}
		public OverscrollPane(Actor actor, Skin skin, String string) {
			super(actor, skin, string);
			// 0.9 lets the reload fire slightly before the full setup distance is reached; with
			// size 80 it triggers past 72 pixels of pull.
			overscrollFactor = 0.9f; // factor
			// The pull must be held at least this many milliseconds after the hint appears before
			// a release counts.
			holdMillis = 250; // time
			pullStartTime = 0;
		}
		private final float overscrollFactor;
		private final long holdMillis;
		Label hintLabel;
		OverscrollListener listener;
		float threshold;
		long pullStartTime;
		/**
		 * Must be called before the pane acts, because act dereferences hintLabel and listener.
		 * The hint starts hidden, and the overscroll distance equals the threshold, with min and
		 * max spring speeds of 0.6 and 4 times it.
		 */
		public void setup(Label label, float size, OverscrollListener listener) {
			this.hintLabel = label;
			this.threshold = size;
			this.listener = listener;
			label.setVisible(false);
			super.setupOverscroll(size, 0.6f*size, 4.0f*size);
		}
		@Override
		public void act(float delta) {
			super.act(delta);
			// pulled down far enough: show the hint, and reload once released after the hold time
			if (super.getScrollY() < -(threshold*overscrollFactor)) {
				if (!this.hintLabel.isVisible()) {
					this.hintLabel.setVisible(true);
					// The hold timer starts the first frame the hint becomes visible, not when the
					// drag began.
					this.pullStartTime = System.currentTimeMillis();
				}
				// Fires only after the finger lets go; while still panning the hint just stays
				// shown.
				if (!super.isPanning()) {
					if (System.currentTimeMillis() - pullStartTime >= holdMillis) {
						this.hintLabel.setVisible(false);
						listener.onOverscroll();
					}
				}
			} else {
				this.hintLabel.setVisible(false);
			}
		}
	}
	public static void show(AppContext context, Stage stage, String title, ResultListener resultListener, CloseListener closeListener) {
		new PollDialog(context, title, resultListener, closeListener).show(stage);
	}
	/**
	 * # Player Row.
	 */
	public class PlayerRow extends Table {
		Skin skin;
		public PlayerRow(Skin skin) { super(skin);
			this.skin = skin;
		}
		/**
		 * Fills one row for the entry at position; position must be a valid index into
		 * games.games. A null listing leaves the row empty.
		 */
		public void populate(float width, float rowHeight, GameListing games, int position) { {
			if (games == null) return; };
			final GameListing.GameEntry entry = games.games.get(position);
			boolean isMine = entry.isOwn;
			boolean hasRules = !StringUtils.isEmpty(entry.rules);
			TextureRegion faceRegion = regionCache.get(entry.userAvatar);
			// The row tint marks the player's own game first, then private games, and otherwise
			// uses a neutral tint.
			int entryColor; if (isMine) {
				entryColor = 0x5694FF50;
			} else if (entry.isPrivate) {
				entryColor = 0x80FF8060;
			} else {
				entryColor = 0xAAAAAA60;
			}
			SpriteDrawable entryDrawable = drawableCache.get(entryColor);
			// When the cache yields no drawable, the row keeps its skin background.
			if (entryDrawable != null) {
				super.setBackground(entryDrawable);
			}
			AppContext context = PollDialog.this.context;
			float gap = context.getAssets().getSettings().unitLarge;
			// The four columns take 8, 12, 48 and 28 percent of width (96 percent in all); for
			// width 600 that is 48, 72, 288 and 168 pixels.
			float availWidth = 0.48f * width;
			float bottomSize = 0.28f * width;
			// The avatar is sized to three lines of the default font so it tracks text size across
			// screens.
			float faceSize = SkinUtils.getFontHeight(skin, "default") * 3.0f;
			Table sectionA = new Table();
			Table sectionB = new Table();
			float gapH = 0.5f * gap;
			Table sectionC = new Table();
			float gapQ = 0.25f * gap;
			Table sectionD = new Table();
			add(sectionA).width(width * 0.08f);
			add(sectionB).width(width * 0.12f);
			add(sectionC).width(availWidth);
			add(sectionD).width(bottomSize);
			// position number
			sectionA.add(new Label(StringUtils.formatNumber(position+1), skin, "label_tiny"));
			// face image
			if (faceRegion != null) {
				TextureRegionDrawable faceDrawable = new TextureRegionDrawable(faceRegion);
				Image faceImage = new Image(faceDrawable);
				faceImage.setSize(faceSize, faceSize);
				faceImage.setScaling(Scaling.fill);
				sectionB.add(faceImage).height(faceSize);
			}
			// nick name
			Label nameLabel = new Label(entry.userNick, skin, "label_outline");
			// The nickname is fitted to 90 percent of its column, then wrapped at the full column
			// width.
			SkinUtils.fitText(nameLabel, 0.90f*availWidth);
			nameLabel.pack();
			nameLabel.setWidth(availWidth);
			nameLabel.setWrap(true);
			if (isMine) {
				nameLabel.setColor(shadowColor);
			}
			// The padding is halved when the entry has rules, leaving room for them below.
			sectionC.add(nameLabel).width(0.95f * availWidth).pad(hasRules ? gapH : gap);
			// flag, visibility and time
			String countryText = entry.isPrivate ? privateLabel : publicLabel;
			// Builds text such as "Time : 45 s." from the localized pieces and the entry's seconds
			// value.
			String timeText = timeLabel + " : " + entry.seconds + " " + timeUnit;
			String flagKey = entry.userCountry;
			TextureAtlas.AtlasRegion flagRegion = context.getAssets().getFlagAtlas().findRegion(flagKey);
			if (flagRegion != null) {
				Image flagImage = new Image(flagRegion);
				float flagSize = gap * 1.5f;
				// The flag sits on its own line above the visibility text, but only when the atlas
				// has a region for the country key.
				sectionD.add(flagImage).size(flagSize, flagSize).padBottom(gapQ/2);
				sectionD.row();
			}
			Label countryLabel = new Label(countryText, skin, "label_tiny");
			countryLabel.setWidth(bottomSize);
			countryLabel.setWrap(true);
			countryLabel.setAlignment(Align.center);
			sectionD.add(countryLabel).width(0.95f * bottomSize).pad(gapQ/2);
			Label timeLabel = new Label(timeText, skin, "label_tiny");
			timeLabel.setWidth(bottomSize);
			timeLabel.setWrap(true);
			timeLabel.setAlignment(Align.center);
			timeLabel.setColor(grayColor);
			sectionD.row();
			sectionD.add(timeLabel).width(0.95f * bottomSize).pad(gapQ/2);
			// Rows must be touchable for the click listener added in updateView to fire.
			setTouchable(Touchable.enabled);
			if (hasRules && pollClient.getSession() != null)
			{
				// rules
				sectionC.row();
				pollClient.getSession();
				// this path always ends in a NullPointerException
				throw null;
			}
			super.pad(gapQ);
		}
	}
	/**
	 * # Button Row.
	 */
	public class ButtonRow extends Table {
		Skin skin;
		public ButtonRow(Skin skin) { super(skin);
			this.skin = skin;
		}
		/**
		 * Lays two buttons side by side with gap between them; each gets half of what remains, so
		 * total 570 and gap 10 give 280 each. If either button is null, nothing is added.
		 */
		public void addButtons(TextButton buttonLeft, TextButton buttonRight, float totalWidth, float gap) {
			if  (buttonLeft != null &&
				 buttonRight != null) {
					 float buttonWidth = 0.5f*(totalWidth - gap);
					 super.add(buttonLeft).width(buttonWidth).padRight(gap);
					 super.add(buttonRight).width(buttonWidth);
					 super.row();
			}
		}
	}
	private static final Color grayColor = Color.LIGHT_GRAY;
	private static final Color shadowColor = new Color(0x8b4ac3ff);
	
	/**
	 * Stays at 600 until buildContent recomputes it from the stage size.
	 */
	private float dialogWidth;
	private final AppContext context;
	private final ResultListener hostListener;
	private final CloseListener closeListener;
	private DrawableCache drawableCache;
	private RegionCache regionCache;
	private ServerApi pollClient;
	/**
	 * Set in buildContent; the dialogs opened from here and the filler-height calculation all use
	 * it.
	 */
	private Stage stage;
	private Table contentTable;
	private OverscrollPane scrollPane;
	private boolean landscape;
	/**
	 * Serves both as the pull-down hint and as the holder of the delayed refresh action, so
	 * clearing its actions cancels the pending poll.
	 */
	private Label waitLabel;
	private TextButton actionButton;
	/**
	 * Time of the last reply that carried a full list; refreshData compares against it to decide
	 * whether to mark a request as a poll.
	 */
	private long lastPollTime;
	private String publicLabel;
	private String privateLabel;
	private String timeLabel;
	private String timeUnit;
	/**
	 * True while the server reports that the player has created a game.
	 */
	private boolean ready;
	public PollDialog(AppContext context, String title, ResultListener resultListener, CloseListener closeListener) {
		super(title, context.getSkin(), "dialog");
		this.dialogWidth = 600.0f;
		// Placeholder texts, replaced by the localized strings at the end of the constructor.
		this.publicLabel = "PUBLIC";
		this.privateLabel = "PRIVATE";
		this.timeLabel = "Time";
		this.timeUnit = "s.";
		this.landscape = false;
		this.waitLabel = null;
		this.actionButton = null;
		this.lastPollTime = 0L;
		this.ready = false;
		this.context = context;
		this.hostListener = resultListener;
		this.closeListener = closeListener;
		this.regionCache = new RegionCache(context.getAssets().getAvatarAtlas());
		this.drawableCache = new DrawableCache();
		this.pollClient = ServerApi.getInstance();
		this.publicLabel = Strings.localize(context, Strings.publicLabel);
		this.privateLabel = Strings.localize(context, Strings.privateLabel);
		this.timeLabel = Strings.localize(context, Strings.time);
		this.timeUnit = Strings.localize(context, Strings.secondsShort);
	}
	/**
	 * # Confirm Action.
	 */
	private void confirmAction() {
		// Disabled until the next updateView re-enables it, so repeated taps cannot start two
		// actions.
		actionButton.setDisabled(true);
		if (ready) {
			cancelMyGame();
		} else {
			// Either settings outcome reloads the list, so a newly created game shows up at once.
			GameSettingsDialog.show(context, stage, hostListener, new GameSettingsDialog.GameSettingsCallback() {
				@Override public void onDismissed() {
					reload();
				}
				@Override public void onError() {
					reload();
				}
			});
		}
	}
	private void joinGame(int gameId) {
		// Stops the timed refresh so the list is not rebuilt while the join request is in flight.
		cancelScheduledRefresh();
		WaveTextDialog dialog = new WaveTextDialog(context, Strings.localize(context,
			Strings.joiningGame),
		new WaveTextDialog.ShownListener() {
			@Override
			public void onShown(WaveTextDialog dialog) {
				// The request is sent only once the wait dialog is on screen, and that dialog
				// cannot be dismissed by the user.
				pollClient.requestJoinLobbyGame(gameId,
				new ServerApi.ResponseCallback() {
					@Override
					public void onError(int code, String description) {
						dialog.hide();
						ErrorMessages.showError(hostListener, context, code, description);
						// Error codes 21 and 311 end the whole flow through the host; any other
						// code shows the error and reloads the list.
						if		(code == 21) {
								hostListener.onDone();
						} else if (code == 311) {
								hostListener.onDone();
						} else {
							reload();
						}
					}
					@Override
					public void onSuccess(String response) {
						dialog.hide();
						openCustomGame();
					}
				});
			}
		});
		dialog.disableDismiss();
		dialog.show(stage);
	}
	private void openCustomGame() {
		MatchWaitDialog dialog = new MatchWaitDialog(context, Strings.localize(context, Strings.searchingGame),
			MatchWaitDialog.MatchMode.ONLINE_CUSTOM,
		null, new MatchWaitDialog.MatchListener() {
			@Override public void onJoinError(int code, String error) {
				ErrorMessages.showError(hostListener, context, code, error);
				if		(code == 21) {
						hostListener.onDone();
				} else if (code == 311) {
						hostListener.onDone();
				} else {
					reload();
				}
			}
			// Once the match is ready, closing is handed to the owner through closeListener.
			@Override public void onReady(Stage stage) {
				closeListener.onClose();
			}
		});
		dialog.disableDismiss();
		dialog.show(stage);
	}
	private void cancelMyGame() {
		// Cleared before the request, so a later hide() or timed refresh does not treat the game
		// as still open.
		ready = false; // cancel
		WaveTextDialog dialog = new WaveTextDialog(context, Strings.localize(context,
			Strings.cancellingGame),
		new WaveTextDialog.ShownListener() {
			@Override public void onShown(WaveTextDialog dialog) {
				pollClient.requestCancelGame(
				new ServerApi.ResponseCallback() {
					@Override public void onError(int code, String description) {
						dialog.hide();
						ErrorMessages.showError(hostListener, context, code, description);
						if		(code == 21) {
								hostListener.onDone();
						} else if (code == 311) {
								hostListener.onDone();
						} else {
							reload();
						}
					}
					@Override public void onSuccess(String response) {
						dialog.hide();
						reload();
					}
				});
			}
		});
		dialog.disableDismiss();
		dialog.show(stage);
	}
	/**
	 * Requests the game list. overlayVisible true always asks for a full list; false asks for a
	 * poll when the last full list is recent enough.
	 */
	private void refreshData(final boolean overlayVisible) {
		cancelScheduledRefresh();
		// a request sent within the ping limit of the last full list is marked as a poll
		String extraParam = (overlayVisible == false && System.currentTimeMillis()
		 - this.lastPollTime < 1000.0f*pollClient.pingLimitSeconds) ? ";ISPOLL=1;" : "";
		final String requestExtra = extraParam;
		pollClient.requestGameList(extraParam,
		new ServerApi.ResponseCallback() {
			@Override
			public void onError(int code, String description) {
				// Errors do not queue another refresh, so polling resumes only through Update, a
				// pull-down or another action that reloads.
				ErrorMessages.showError(hostListener, context, code, description);
				if		(code == 21) {
						hostListener.onDone();
				} else if (code == 311) {
						hostListener.onDone();
				}
			}
			@Override
			public void onSuccess(String response) {
				final GameListing container = GameListing.parse(requestExtra, response, pollClient.getUserId());
				updateView(container);
				// Only replies that carried a list reset the poll timer.
				if (!container.noUpdateList) {
					lastPollTime = System.currentTimeMillis();
				}
			}
		});
	}
	private void cancelScheduledRefresh() {
		waitLabel.clearActions();
	}
	/**
	 * Forces a full-list request at once, dropping any queued refresh.
	 */
	private void reload() {
		cancelScheduledRefresh();
		refreshData(true);
	}
	/**
	 * # Update View.
	 */
	private void updateView(GameListing container) {
		// A null container means nothing is known yet, so ready is false and the button offers to
		// create a game.
		ready = (container != null && container.myCreated);
		if (actionButton != null)
		{
			actionButton.setText(Strings.localize(context, ready ? Strings.cancelMyGame : Strings.createGame));
			actionButton.setDisabled(false);
			actionButton.setColor(ready ? Color.GREEN : Color.WHITE);
		}
		// When the reply carries no list, the current rows stay and only the button state and the
		// next refresh change.
		if (container == null || !container.noUpdateList) {
			if (contentTable != null) {
				contentTable.clearChildren();
			}
			Skin skin = getSkin();
			float unit = context.getAssets().getSettings().unitLarge;
			float gapH = 0.5f * unit;
			float gapQ = 0.25f * unit;
			SpriteDrawable panelDrawable = drawableCache.get(0x202020A0);
			Table innerTable = new Table(skin);
			// contentTable must already exist; buildContent creates it before the first call.
			contentTable.setBackground(panelDrawable);
			float width = dialogWidth;
			float gap = context.getAssets().getSettings().unitMedium;
			float offset = 0.0f;
			{
				Label label = new Label(Strings.localize(context, Strings.selectGameHint), skin, "label_small");
				label.setName("labelDesc");
				label.setWrap(true);
				contentTable.add(label).width(width - 2.0f*unit).padLeft(gapQ).padTop(gapQ).padBottom(gapQ);
				contentTable.row();
			}
			// A null container shows the loading text, and an empty one shows the no-data text.
			if (container != null && !container.isEmpty()) {
				float rowHeight = gap * 5.0f;
				for (int i = 0; i < container.games.size(); ++i) {
					final GameListing.GameEntry entry = container.games.get(i);
					PlayerRow playerRow = new PlayerRow(skin);
					playerRow.populate(width, rowHeight, container, i);
					playerRow.setName("player." + entry.userId);
					innerTable.row();
					innerTable.add(playerRow).width(width).padBottom(gapH);
					playerRow.pack();
					// offset adds up the height used by rows so the filler below can be sized.
					offset += playerRow.getHeight() + gapH;
					playerRow.addListener(new ClickListener() {
						@Override public void clicked(InputEvent event, float x, float y) {
							// entry is captured per row, so each listener acts on its own game.
							if (entry.isOwn) {
								hostListener.onResult("[#FFCCCC]" + Strings.localize(context, Strings.cannotJoinOwnGame));
							} else {
								joinGame(entry.id);
							}
						}
					});
				}
			} else {
				// no data
				String alertText = Strings.localize(context, container == null ?
						Strings.loadingData : Strings.noData);
				Label alertLabel = new Label(alertText, skin, "label_tiny");
				alertLabel.setAlignment(Align.center);
				innerTable.row();
				innerTable.add(alertLabel).width(width).height(8.0f*gap);
				innerTable.row();
				offset += 8.0f*gap;
			}
			// fill the remaining height so the list can be pulled down
			float totalHeight = stage.getHeight() - offset - ((landscape) ? 12 : 15.5f) * gap;
			if (totalHeight > 0.0f) {
				innerTable.row();
				innerTable.add(new Table()).size(width, totalHeight);
			}
			float size = context.getAssets().getSettings().unitMedium * 4.0f;
			// A new pane is built on each rebuild. The hint label is waitLabel, and releasing a
			// pull reloads the list.
			OverscrollPane scrollPane = new OverscrollPane(innerTable, skin, "scrollpane_transparent");
			scrollPane.setup(waitLabel, size, new OverscrollPane.OverscrollListener() {
					@Override public void onOverscroll() {
						reload();
					}
			});
			contentTable.add(scrollPane).width(width);
			scrollPane.setScrollingDisabled(true, false);
			this.scrollPane = scrollPane;
		}
		// When the server reports the player's game ready, the match screen opens and no further
		// refresh is queued.
		if (container != null && container.myReady) {
			openCustomGame();
		} else {
			// With a game open the wait is twice the join timeout; otherwise it is the ping limit.
			float time = ready ?
				2.0f*pollClient.joinTimeoutSeconds : pollClient.pingLimitSeconds;
			waitLabel.addAction(
				Actions.sequence(Actions.delay(time), Actions.run(new Runnable() {
				@Override
				public void run() { refreshData(!ready); } })));
		}
	}
	/**
	 * Adds the y of the actor and each ancestor, ignoring any scale or rotation.
	 */
	float absoluteY(Actor actor) {
		float y = 0.0f;
		while (actor != null) {
			y += actor.getY();
			actor = actor.getParent();
		}
		return y;
	}
	// * build content * //
	@Override
	public void buildContent(Stage stage) {
		this.stage = stage;
		float width = stage.getWidth();
		float height = stage.getHeight();
		float unit = context.getAssets().getSettings().unitLarge;
		// Landscape uses 75 percent of the width and portrait 92 percent, rounded; a 1280x720
		// stage gives 960, and a width of 720 gives 662.
		landscape = (width > height);
		if (width > height) { dialogWidth = (width*0.75f); }
		else {
			dialogWidth = width*0.92f;
		} dialogWidth = (float)Math.round(dialogWidth);
		float gapH = 0.5f * unit;
		float gapQ = 0.25f * unit;
		super.pad(unit);
		super.padTop(3.0f*unit);
		Skin skin = super.getSkin();
		{ // => Dialog Content ...
			super.add(contentTable = new Table(skin)).expand().fill();
			super.row();
		}
		Table bottomTable = new Table(skin);
		super.add(bottomTable);
		{   // waitLabel: pull-down hint
			// waitLabel must exist before updateView runs, because updateView queues its refresh
			// on it and hands it to the scroll pane.
			waitLabel = new Label("... " + Strings.localize(context, Strings.releaseToUpdate) + " ...",
				skin, "label_small");
			// * update view ...
			updateView(null);
		}
		TextButton actionButton = new TextButton(Strings.localize(context,
			Strings.createGame), skin, "button_big");
		{	// => Listener ...
			actionButton.addListener(new ClickListener() {
				@Override public void clicked(InputEvent event, float x, float y) {
					confirmAction();
				}
			});
		}
		// Stays disabled until the first list arrives and updateView enables it.
		actionButton.setDisabled(true);
		this.actionButton = actionButton;
		this.ready = false;
		TextButton updateButton = new TextButton(Strings.localize(context, Strings.update), skin, "button_big");
		{ 	// => Listener ...
			updateButton.addListener(new ClickListener() {
				@Override public void clicked(InputEvent event, float x, float y) {
					reload();
				}
			});
		}
		TextButton closeButton = new TextButton(Strings.localize(context, Strings.close), skin, "button_big");
		{ 	// => Listener ...
			closeButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					hide();
				}
			});
		}
		// Landscape puts all three buttons on one line at 40, 26 and 26 percent of the dialog
		// width; portrait puts the action button on its own line above Update and Close.
		if (landscape) { // horizontal ...
			bottomTable.add(actionButton).size((dialogWidth*0.40f), actionButton.getHeight()*1.1f).padTop(gapQ).padLeft(unit).padRight(gapH).expand();
			bottomTable.add(updateButton).size((dialogWidth*0.26f), updateButton.getHeight()*1.1f).padTop(gapQ).padRight(gapH).expand();
			bottomTable.add(closeButton).size((dialogWidth*0.26f), closeButton.getHeight()*1.1f).padTop(gapQ).padRight(unit).expand();
			bottomTable.row();
		} else { // vertical ...
			bottomTable.add(actionButton).size((dialogWidth*0.95f), actionButton.getHeight()*1.1f).padTop(gapQ).padLeft(unit).padRight(unit).expand();
			bottomTable.row();
			ButtonRow buttonRow = new ButtonRow(skin);
			buttonRow.addButtons(updateButton, closeButton, (dialogWidth*0.95f), gapH);
			bottomTable.add(buttonRow).size((dialogWidth*0.95f), updateButton.getHeight()*1.1f).padTop(gapQ).expand();
			bottomTable.row();
		}
		// Replaces the refresh queued by updateView(null) with an immediate full-list request.
		refreshData(true);
	}
	// * on shown * //
	@Override
	public void onShown(Stage stage) {
		// Looks up the hint label named in updateView to place the pull hint just below it.
		Label description = findActor("labelDesc");
		if (description != null) {
			float y = absoluteY(description);
			// * guide to release to update
			waitLabel.setTouchable(Touchable.disabled);
			waitLabel.setColor(Color.LIME);
			waitLabel.setPosition(getWidth()/2, y-description.getHeight(), Align.center);
			waitLabel.setVisible(false);
			super.addActor(waitLabel);
		}
	}
	// * on hide * //
	@Override
	public void hide() {
		super.hide();
		// Drops the queued refresh so no request is sent after the dialog is gone.
		cancelScheduledRefresh();
		if (ready)
		{
			cancelMyGame();
		}
	}
}

package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.Random;

import app.online.protocol.ChatLog;
import app.online.protocol.ErrorMessages;
import app.online.protocol.ServerApi;
import app.ui.AssetProvider;
import app.ui.Strings;
import app.ui.chat.ChatPanel;
import app.ui.dialog.BlockUserDialog;
import app.ui.dialog.AddFriendDialog;
import app.ui.dialog.WaveTextDialog;
import app.ui2.ConfirmDialog;
import app.ui2.Drawables;
import app.ui2.LayoutHelper;
import app.ui2.ButtonStyles;
import app.util.StringUtils;
import core.game.bridge.TaggedLog;

/**
 * The main gameplay screen.
 * <p>
 * Owns and coordinates the parts of the game UI:
 * <ul>
 *   <li>{@link BoardView} — the interactive board</li>
 *   <li>{@link ChatPanel} — in-match text chat (online only)</li>
 *   <li>{@link Toolbar} / {@link PlayerPanel} — title, turn timers, player info</li>
 *   <li>{@link TwinButtonBar} — button bar</li>
 * </ul>
 * <p>
 * Supports single player vs AI, two players local,
 * online multiplayer, and puzzle mode.
 */
public class GameScreen extends BaseScreen
{
	// =========================================================================
	// UI components
	// =========================================================================

	/** Table holding the toolbar, the button bar and the player timers. */
	Table playerPanel = null;
	/** Layout container for the chat widget. */
	Table chatTable = null;
	/** Top-layer overlay for decorations (confetti). */
	Table overlayTable = null;
	/** Layout container for the board widget. */
	Table boardTable = null;
	/** The game state — turns, players, rules, mode. */
	GameState gameState = null;
	/** Whether device is in portrait orientation. */
	boolean portrait = true;
	/** Top information panel showing the title. */
	Toolbar infoPanel = null;
	/** Panel with turn timer bars and player status. */
	PlayerPanel timerPanel = null;
	/** Button bar. */
	TwinButtonBar statusPanel = null;
	/** The board widget. */
	BoardView boardView = null;
	/** Whether chat is available in the current mode. */
	boolean chatEnabled = false;
	/** The chat panel widget (shown only when chatEnabled). */
	ChatPanel chatWidget = null;
	/** Whether chat is currently visible on screen. */
	boolean chatVisible = true;
	/** Toggle button to show chat when hidden. */
	TextButton chatToggle = null;
	/** Green dot indicator for unsent/unread chat messages. */
	Image chatIndicator = null;
	/** Background clear color. */
	Color clearColor = Color.LIGHT_GRAY;

	// Online state
	/** Online multiplayer session handler (only set in online mode). */
	ServerApi onlineSession = null;
	/** Whether the game state was synced with the server, so the timer polls for updates. */
	boolean stateLoaded = false;
	/** Whether this screen is in online multiplayer mode. */
	boolean online = false;
	/** Ensures the finished-game scores are only shown once. */
	boolean finishSent = false;
	/** System-clock timestamp (millis) for the next polled action. */
	long nextActionTime = 0;
	private int lastSelected = -1;

	// Multi-thread AI
	/** Background thread performing AI move computation. */
	private Thread worker = null;

	// Sending moves to server
	/** Counter incremented on each server poll. */
	int pendingId = 0;
	/** Serialized last move waiting to be sent to the server. */
	String pendingMove = "";

	/** FPS counter logger (debug). */
	FPSLogger fpsLogger;

	// =========================================================================
	// Constructor
	// =========================================================================

	/**
	 * Creates the game screen for the specified game mode.
	 *
	 * @param app    application
	 * @param mode   game mode constant (MainGame.SCREEN_ONE_PLAYER, SCREEN_TWO_PLAYERS, etc.)
	 */
	public GameScreen(MainGame app, int mode)
	{
		super(app, MainGame.SCREEN_GAME, mode);
		chatEnabled = false;
		Gdx.input.setInputProcessor(stage);
		fpsLogger = new FPSLogger();
		gameState = new GameState();
		// initMode loads a save or starts a new game, so gameState.mode is only known after it; online
		// mode and the session come from that mode, not from the constructor argument.
		initMode(mode);
		// mode 4 is the online game
		this.online = (gameState.mode == 4);
		// onlineSession stays null outside online mode; code shared with offline modes checks it
		// before use.
		if(this.online)onlineSession = ServerApi.getInstance();
		// Enable chat in online (multiplayer) mode
		if(this.online) {
			this.chatEnabled = true;
		}
	}

	// =========================================================================
	// Player Level Selection
	// =========================================================================

	/**
	 * Show a popup to select the AI level for single-player.
	 */
	private void showAiLevelSelect()
	{
		final GameContext context=getApp();
		final int[] levels = OnePlayerSetupScreen.aiLevels;
		final String[] names = new String[levels.length];
		int current = -1;
		for(int i=0; i<levels.length; i++) {
			names[i] = AiPlayer.aiLabel(levels[i], context);
			// current stays -1 when the present difficulty is not one of the offered levels.
			if(levels[i] == gameState.difficulty())current = i;
		}
		new PlayerSelectDialog(game.session, new PlayerSelectDialog.PlayerPickListener() {
			@Override
			public void onSelect(int value) {
				// Indices outside the level list, such as a negative value, are ignored and
				// nothing changes.
				if(value<0 || value>=levels.length)return;
				// The chosen level is stored in settings and applied to the running game, then the
				// screen is rebuilt 0.1 s later to show it.
				context.getSettings().setAiLevel(levels[value]);
				gameState.setAiLevel(context, levels[value]);
				scheduleRefresh();
			}
		}, current).show(getStage());
	}

	// =========================================================================
	// Online Event Handling
	// =========================================================================

	/**
	 * Show chat messages received from the server in the chat panel.
	 */
	private void showChatMessages(ArrayList<ChatLog.ChatMessage> messages)
	{
		// A null or empty list leaves the chat panel untouched but still refreshes the indicator.
		if(messages!=null && messages.size()>0) {
			ArrayList<ChatPanel.PhraseItem> entries = new ArrayList<ChatPanel.PhraseItem>();
			for(ChatLog.ChatMessage msg : messages) {
				// Messages of blocked users are not displayed; the whole log is marked as sent instead.
				if(msg.isBlocked) {
					if(onlineSession != null) {
						onlineSession.getChatLog().markSent();
					}
					continue;
				}
				ChatPanel.PhraseItem item = new ChatPanel.PhraseItem();
				// enabled marks messages written by the local user.
				item.enabled = (msg.userId == onlineSession.getUserId());
				item.label = gameState.nameOf(msg.userId);
				item.key = msg.text;
				entries.add(item);
			}
			chatWidget.setEntries(entries);
		}
		updateChatIndicator();
	}

	// =========================================================================
	// Chat Show/Hide
	// =========================================================================

	/**
	 * Hide the chat widget and show the toggle button.
	 */
	private void hideChat()
	{
		// The visibility choice is written to preferences and flushed, so the next build restores
		// it.
		chatVisible = false;
		this.chatWidget.setVisible(false);
		this.chatToggle.setVisible(true);
		this.chatIndicator.setVisible(true);
		getApp().getPreferences().putBoolean("chat_visible", false).flush();
		// The indicator was made visible above; this narrows it to whether the log holds unsent
		// chat.
		updateChatIndicator();
	}

	/**
	 * Show the chat widget and hide the toggle button. Marks all messages as read.
	 */
	private void showChat()
	{
		chatVisible = true;
		this.chatWidget.setVisible(true);
		this.chatToggle.setVisible(false);
		this.chatIndicator.setVisible(false);
		getApp().getPreferences().putBoolean("chat_visible", true).flush();
		// Showing the chat marks the log as sent, so the dot has nothing to report when chat is
		// hidden again.
		if(onlineSession != null) {
			onlineSession.getChatLog().markSent();
		}
	}

	/**
	 * Update the green dot indicator: shown when chat is hidden AND
	 * there are unsent messages in the log.
	 */
	private void updateChatIndicator()
	{
		// While chat is visible the dot is left as showChat set it, hidden.
		if(!chatVisible && onlineSession != null) {
			this.chatIndicator.setVisible(onlineSession.getChatLog().hasUnsentChat());
		}
	}

	/**
	 * Apply a move from the current player on the grid and update the UI.
	 *
	 * @param column column index to drop the piece (0 to width-1)
	 */
	private void applyMove(int column)
	{
		final GameContext context=getApp();
		final PathTracker t = gameState.turns;
		// turn and row are read before makeMove, which advances the turn; row is the column height
		// before the drop. Example: a column holding 2 discs gives row 2.
		final int turn = t.sideToMove;
		int row = t.grid.columnHeight(column);
		boolean drop = gameState.makeMove(context, column);
		if(drop) {
			boardView.placeDisc(column, row, turn, true);
		}
		// Online, a move by a side this device may play is queued in pendingMove for the next poll
		// to send; remote moves replayed by applyRemoteState also pass through here.
		if(drop && online && gameState.canMove(turn)) {
			pendingMove = gameState.lastMoveText();
			timerPanel.reset();
		}
		// Status 0 means in progress and 3 a tie; any other value is treated as a finished game
		// with win marks.
		int status = gameState.turns.getStatus();
		if(status==0) {}
		else if(status==3) { context.playSound(3); } // tie
		else {
			boardView.showWinMarks(gameState.turns,true);
			// mode 3 is the puzzle mode
			if(gameState.mode == 3) {
				// In puzzle mode sound 11 plays only when status is 1 within the move limit,
				// otherwise sound 2; either sound starts 0.45 s later.
				boolean sfx = (status==1) && (gameState.rules.limit >= 0);
				context.playSoundLater(playerPanel, sfx?11:2, 0.45f);
			}
			else {
				context.playSoundLater(playerPanel, 12, 0.45f);
			}
		}
		// false lets the end-of-game animations play after a live move.
		updateControls(false);
	}

	/**
	 * Check whether a saved state exists for single-player mode.
	 *
	 * @param session the game session
	 * @return true if a saved 1-player game exists
	 */
	public static boolean has1PlayerSave(GameContext session)
	{
		// A blank entry counts as no save; the clearSave methods write an empty string for that
		// reason.
		return !StringUtils.isBlank(session.getPreferences().getString("game_mode1pl", ""));
	}

	/**
	 * Create background table.
	 * @return background table
	 */
	private Table createBackgroundTable()
	{
		Table base = new Table();
		getApp().getSettings().addBackground(stage,base);
		return base;
	}

	/**
	 * Check whether a saved state exists for two-player mode.
	 *
	 * @param session the game session
	 * @return true if a saved 2-player game exists
	 */
	public static boolean has2PlayerSave(GameContext session)
	{
		return !StringUtils.isBlank(session.getPreferences().getString("game_mode2pl", ""));
	}

	/**
	 * Create the board table.
	 * @return table
	 */
	private Table createBoardTable()
	{
		Table table = new Table();

		// Relative bounds: top margin .02 in portrait, .001 in landscape, bottom at .88.
		Rectangle area = computeBoardRect(
			.0f, 1.0f, portrait ? .02f : .001f,
			0.88f);
		// When the timer panel exists, the board is cut so its top ends where the timer panel
		// begins.
		if(timerPanel != null && timerPanel.bounds != null) {
			float playerTop = timerPanel.bounds.y;
			area.height = playerTop - area.y;
		}

		this.boardView = new BoardView();
		this.boardView.initialize(getApp(), stage, table, area,
			this.gameState.turns, this.chatEnabled,
			new BoardView.MoveListener() {
				@Override
				public int currentPlayer() { return gameState.turns.sideToMove; }
				@Override
				public void onColumnPicked(int col) { onCellTouched(col); }
			});

		this.boardTable = table;
		return table;
	}

	/**
	 * Create table for overlay components.
	 * @return table
	 */
	private Table createOverlayTable()
	{
		Table table = new Table();
		// The overlay lies on top of the Stack; disabling touch lets input reach the board and
		// chat below it.
		table.setTouchable(Touchable.disabled);
		overlayTable = table;
		return table;
	}

	/**
	 * Create the chat table.
	 * @return table.
	 */
	private Table createChatTable()
	{
		Table table = new Table();

		if(chatEnabled) {
			// Chat widget — at the bottom of the stage
			float chatW = stage.getWidth() * 0.96f;
			float chatH = stage.getHeight() * (portrait ? 0.39f : 0.50f);
			this.chatWidget = new ChatPanel(getApp(), this);
			this.chatWidget.setSize(
				chatW, chatH);
			this.chatWidget.setPosition((stage.getWidth() - chatW) / 2f, 0);
			String uname = onlineSession != null ? onlineSession.getNick() : "";
			// Without a session the widget gets an empty name and chat mode 0.
			int chatMode = onlineSession != null ? onlineSession.getCurrentGame().chatMode : 0;
			this.chatWidget.init(uname, chatMode, false, new ChatPanel.ChatListener() {
				@Override public void onAddFriend() { showAddFriend(); }
				@Override public void onBlockUser() { showBlockUser(); }
				@Override public void onDismiss() { hideChat(); }
				@Override
				public void onSend(String text) {
					if(onlineSession != null) {
						onlineSession.getChatLog().queueChat(text);
					}
				}
			});
			table.addActor(chatWidget);

			// Load existing messages from the chat log
			if(onlineSession != null) {
				showChatMessages(onlineSession.getChatLog().getAllMessages());
			}

			// Chat toggle button, initially hidden
			final GameContext context = getApp();
			final AssetProvider assets = context.getUiContext();
			this.chatToggle = new TextButton(Strings.localize(context, Strings.chat), getSkin(), "button_normal");
			ButtonStyles.setFontScale(chatToggle,.65f);
			ButtonStyles.apply(chatToggle, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, assets.getUiAtlas());
			chatToggle.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					showChat();
				}
			});
			// The toggle is 12 width units by 3 height units, one margin in from the bottom-left
			// corner.
			chatToggle.setSize(
					(assets.getSettings().buttonWidthUnit*12),
					(assets.getSettings().buttonHeightUnit*3));
			chatToggle.setPosition(assets.getSettings().margin,
								   assets.getSettings().margin);
			table.addActor(this.chatToggle);
			this.chatToggle.setVisible(false);

			// Green dot indicator on the toggle — shown when chat
			// is hidden and there are unsent messages in the log
			float circleSize = chatToggle.getHeight() * 0.30f;
			float cx = chatToggle.getX() + assets.getSettings().margin * 1.10f;
			float cy = chatToggle.getY() + chatToggle.getHeight() / 2;
			this.chatIndicator = Drawables.positionedImage(
				assets.getUiAtlas().findRegion("grey_circle"),
				cx, cy, circleSize, circleSize);
			this.chatIndicator.setColor(Color.GREEN);
			// Blinks green and grey, 0.66 s each, a 1.32 s cycle, for as long as the actor lives.
			this.chatIndicator.addAction(Actions.forever(Actions.sequence(
				Actions.delay(0.66f), Actions.color(Color.GRAY),
				Actions.delay(0.66f), Actions.color(Color.GREEN))));
			this.chatIndicator.setVisible(false);
			table.addActor(this.chatIndicator);

			// Show chat based on saved preference
			this.chatVisible = true;
			if(!context.getPreferences().getBoolean("chat_visible", false)) {
				hideChat();
			}
		}

		this.chatTable = table;
		return table;
	}

	/**
	 * Create the table with the toolbar, the button bar and the player timers.
	 * @return table.
	 */
	private Table createPlayerPanel()
	{
		Table table = new Table();
		Rectangle bounds =
				Toolbar.computeBounds(getApp(), this.stage);

		// Top title panel
		this.infoPanel = new Toolbar(this);
		this.infoPanel.build(
			getApp(), table,
			bounds, getTitle(), true, !this.online);

		// button bar
		this.statusPanel = new TwinButtonBar(this);
		this.statusPanel.build(getApp(), table, computeBoardRect(.0f, 1.0f, .36f, .42f));
		this.statusPanel.hideButtons(this.gameState);

		final GameContext context=this.getApp();
		final boolean small = this.portrait;
		// Example: unitLarge 40 and unitMedium 30 give a margin of 10 and a timer height of
		// 1.33*30 + 20 = 59.9, placed 10 below the toolbar's bottom edge.
		float timerMargin = context.unitLarge/4;

		// timer panel below the toolbar
		Rectangle timerRect = new Rectangle(bounds);
		timerRect.setHeight(1.33f*context.unitMedium + 2*timerMargin);
		timerRect.setY(bounds.y-timerRect.height-timerMargin);

		// createBoardTable reads timerPanel.bounds, so build creates this panel before the board
		// table.
		this.timerPanel = new PlayerPanel();
		this.timerPanel.setup(context, getSkin(), table, timerRect, this.online);
		this.timerPanel.refresh(gameState);
		this.playerPanel = table;
		return table;
	}

	/**
	 * Compute a rectangle relative to the stage.
	 * @param left relative coordinate
	 * @param right relative coordinate
	 * @param top relative coordinate
	 * @param bottom relative coordinate
	 * @return rectangle
	 */
	private Rectangle computeBoardRect(float left, float right, float top, float bottom)
	{
		return LayoutHelper.rect(stage, left, right, top, bottom);
	}

	// =========================================================================
	// Online Sync
	// =========================================================================

	/**
	 * Connect to the server and load the state of the current online game.
	 * Quits if the online session is not ready.
	 */
	private void loadOnlineGame()
	{
		// Not ready for online mode
		if(!onlineSession.isReady()) {
			// Without a ready session the screen shows the synchronizing notice and asks to quit
			// instead of loading.
			onResult(Strings.localize(getApp(), Strings.synchronizing));
			confirmQuit();
			return;
		}

		final GameContext context=getApp();
		// The user cannot dismiss this dialog; its listener fetches the server state and sets
		// stateLoaded on success, after which render polls.
		WaveTextDialog dialog = new WaveTextDialog(
				context,
				Strings.localize(context, Strings.connectingServer),
				new GameLoadListener(this, context));
		dialog.disableDismiss();
		dialog.show(stage);
	}

	/**
	 * Build the title string for the toolbar based on the current game mode.
	 *
	 * @return a human-readable title
	 */
	private String getTitle()
	{
		if(this.gameState.mode == 3) {
			LevelProgress ach = getApp().getLevelProgress();
			// Example: world 2, level 5 gives the puzzle label followed by " #2.5".
			return getApp().getString("puzzle_label")+" #" + ach.getWorld() + "." + ach.getLevel();
		}
		if(this.gameState.mode == 4) {
			return getApp().getString("online_game_title");
		}
		// The wins count picks the string key; score 3 reads "setplayers_numwins3".
		return  getApp().getString("menu_title").toLowerCase()+" ("+getApp().getString("setplayers_numwins"+this.gameState.rules.winTarget)+")";
	}

	// =========================================================================
	// AI Move Execution
	// =========================================================================

	/**
	 * Start a worker thread that chooses the AI move.
	 * The computed move is applied on the game thread.
	 */
	private synchronized void startComputerMove()
	{
		// Any earlier worker is stopped first; a stopped worker's move is dropped, even one it had
		// already posted.
		stopComputerMove();
		if(this.gameState==null || this.gameState.turns==null || this.gameState.turns.grid==null)return;
		// Any failure to create or start the thread is swallowed, leaving no AI move under way.
		try {
			final Random random = getApp().getRandom();
			// Board, turn and level are read on the game thread before the worker starts; the
			// worker uses only these and the shared Random.
			final Board board= new Board(this.gameState.turns.grid);
			final int turn=this.gameState.turns.sideToMove;
			final int level=this.gameState.currentLevel();
			this.worker = new Thread(new Runnable() {
				@Override
				public void run() {
					long start = System.currentTimeMillis();
					final int move = AiPlayer.chooseMove(random, board, turn, level);
					// Interruption is checked only after chooseMove returns, so a stopped
					// computation still runs to its end but posts nothing.
					if(Thread.currentThread().isInterrupted())return;
					long elapsed = System.currentTimeMillis() - start;
					float seconds = (float)elapsed/1000f;
					// make it look like the AI is "thinking"
					if(seconds<.5f) {
						try{
							float waitTime = .5f+(random.nextFloat()*.2f); // 0.5..0.7 sec
							long stop = (long)(waitTime*1000);
							Thread.sleep(stop-elapsed);
						}
						catch(Exception e){ return; }
					}
					// applyMove touches the board and UI, so it runs on the render thread through
					// postRunnable.
					final Thread self = Thread.currentThread();
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							if(worker!=self)return;
							applyMove(move);
						}});
				}
			});
			worker.start();
		}
		catch(Exception ignored) {}
	}

	/**
	 * Stop the background AI computation worker thread.
	 */
	private synchronized void stopComputerMove()
	{
		// Only interrupts; it does not wait for the worker to end. Clearing worker also drops a
		// move the worker has already posted.
		if(worker==null)return;
		worker.interrupt();
		worker=null;
	}

	/**
	 * Check whether the player can forfeit the current online match.
	 * Requires: active network session, in-progress game whose players have user ids.
	 */
	private boolean canForfeit()
	{
		// online is checked first, so the session is only queried when one was assigned.
		if(!this.online || !onlineSession.isReady())return false;
		if(this.gameState==null || this.gameState.turns==null)return false;
		// Only a game still in progress (status 0) whose players have user ids counts.
		if(this.gameState.turns.getStatus()!=0)return false;
		return (this.gameState.hasUserIds());
	}

	/**
	 * Load saved state.
	 * @param code save code
	 */
	private void loadGame(String code)
	{
		GameContext context = game.session;
		String saveString = context.getPreferences().getString(code);
		// An absent or blank save leaves gameState untouched. A failed load is only logged; callers
		// start a new game when gameState stays unset.
		if(!StringUtils.isBlank(saveString)) {
			int status = this.gameState.load(saveString);
			if(status!=0) {
				TaggedLog.log("@@@MAIN","(error in loadgame "+status+")");
			}
		}
	}

	/**
	 * Load last saved game.
	 */
	private void loadLastGame()
	{
		GameContext context = game.session;
		// lastcode is written by pause and names the save key of the mode last played.
		String lastCode = context.getPreferences().getString("lastcode");
		if(!StringUtils.isBlank(lastCode)) {
			loadGame(lastCode);
		}
		if(gameState.isUnset()) {
			startGame();
		}
	}

	/**
	 * Initialize the game mode
	 * @param gameMode game mode
	 */
	private void initMode(int gameMode)
	{
		// Screen modes map to save keys; MENU, ONE_PLAYER and any other mode share the single-player
		// key.
		String code = "game_mode1pl";
		if(gameMode == MainGame.SCREEN_MENU || gameMode == MainGame.SCREEN_ONE_PLAYER) {
			code = "game_mode1pl";
		}
		else if(gameMode == MainGame.SCREEN_TWO_PLAYERS) {
			code = "game_mode2pl";
		}
		else if(gameMode == MainGame.SCREEN_PUZZLE) {
			code = "game_modePuzzle";
		}
		else if(gameMode == MainGame.SCREEN_ONLINE) {
			code = "game_modeOnline";
		}
		if(!StringUtils.isBlank(code)) {
			loadGame(code);
		}
		// A missing or unreadable save leaves the game unset, so a fresh one is started.
		if(this.gameState.isUnset()) {
			startGame();
		}
	}

	/**
	 * Start a new game (1P, 2P, puzzle, or online).
	 */
	private void startGame()
	{
		GameContext context=getApp();
		// The kind of new game follows exitAction; values other than TWO_PLAYERS, PUZZLE and ONLINE
		// start a game against the AI.
		int action = this.exitAction;
		if(action == MainGame.SCREEN_ONE_PLAYER) {
			this.gameState.startVsAi(context);
		}
		else if(action == MainGame.SCREEN_TWO_PLAYERS) {
			this.gameState.startTwoPlayers(context);
		}
		else if(action == MainGame.SCREEN_PUZZLE) {
			LevelProgress ach = context.getLevelProgress();
			// Puzzle data comes from the current world and level in the progress record.
			LevelInfo.LevelData level = LevelInfo.lookup(ach.getWorld(), ach.getLevel());
			this.gameState.startPuzzle(context, level);
		}
		else if(action == MainGame.SCREEN_ONLINE) {
			this.gameState.startOnline(context);
		}
		else {
			this.gameState.startVsAi(context);
		}
	}

	// =========================================================================
	// Puzzle / Next Level
	// =========================================================================

	/**
	 * Start the next game of the series.
	 */
	private void nextGame()
	{
		showInterstitial();
		this.gameState.startNextGame(getApp());
		scheduleRefresh();
	}

	/**
	 * Start the next puzzle level (increments world/level progress).
	 */
	private void nextPuzzle()
	{
		// Progress advances before startGame, which reads world and level to pick the next puzzle.
		getApp().getLevelProgress().advance();
		showInterstitial();
		startGame();
		scheduleRefresh();
	}

	/**
	 * Poll server for the latest game state.  Sends any pending moves
	 * and processes the response (board update, timer sync, chat, etc.).
	 */
	private void pollOnlineState()
	{
		int id = ++ pendingId;
		// The sent move is captured so onSuccess compares the confirmation with what this poll
		// sent, not with a move queued later.
		final String finalMove = pendingMove;
		if(!StringUtils.isBlank(finalMove)) {
			// refresh timer after moves have been sent
			this.timerPanel.reset();
		}
		this.onlineSession.sendGameUpdate(finalMove, new ServerApi.ResponseCallback()
		{
			@Override
			public void onError(int id, String response)
			{
				// Error text holding a state field is blanked, so showError gets an empty message
				// instead of the raw response.
				if(response != null && StringUtils.contains(response, ";STATE=")) {
					response = "";
				}
				ErrorMessages.showError(GameScreen.this, getApp(), id, response);
				// resetTurn rebuilds with stateLoaded false, so the next timer reloads the full
				// state from the server.
				resetTurn();
			}

			@Override
			public void onSuccess(String response)
			{
				String val = StringUtils.getValue(response, ";MOVE_DONE=");
				// pendingMove is cleared only when the server echoes the exact move sent;
				// otherwise it goes out again on the next poll.
				if(!StringUtils.isBlank(val) && val.equals(finalMove)) {
					pendingMove = "";
				}
				String s = StringUtils.decode(StringUtils.getValue(response, ";STATE="));
				GameState state = new GameState();
				// A missing state yields -1 and is handled like a state that failed to load.
				int status = StringUtils.isBlank(s) ? -1 : 0;
				if(status==0) {
					status = state.load(s);
				}
				boolean ok = false;
				if(status!=0) {
					resetTurn();
					return;
				}
				ok=applyRemoteState(state);
				if(ok) {

					// timer info
					setActionTimer(onlineSession.eventTimeoutSeconds);
					int time = StringUtils.getInt(response, ";TIME=");
					int activePlayer = StringUtils.getInt(response, ";TURN=");
					int playerTurn = gameState.findPlayerIndex(onlineSession.getUserId());
					// No timer runs once the game is finished.
					int serverTurnStatus = gameState.turns.getStatus();
					int serverActiveIndex = (serverTurnStatus == 0) ? activePlayer : 0;
					// The time to move is passed in milliseconds; 30 s gives 30000.
					timerPanel.start(serverActiveIndex,
							onlineSession.getCurrentGame().secondsToMove * 1000, time);
					// if we've moved, refresh timer to wait for others
					if(activePlayer==playerTurn && !StringUtils.isBlank(pendingMove)) {
						timerPanel.reset();
					}
					// own ping state
					timerPanel.setIconState(playerTurn, onlineSession.getPingLevel(), false);
					// update other player pings and connection state
					int opponent = gameState.opponentOf(onlineSession.getUserId());
					// Player indices are 1 and 2; the opponent takes whichever the local player
					// does not.
					int otherIndex = (playerTurn==1) ? 2 : 1;
					// Ping and disconnect fields are keyed by the opponent's user id, e.g.
					// ";PING_42=".
					int ping = StringUtils.getInt(response, ";PING_"+opponent+"=");
					boolean dc = (StringUtils.getInt(response, ";DISC_"+opponent+"=")==1);
					timerPanel.setIconState(otherIndex, onlineSession.classifyPing(ping), dc);

					boolean gameFinished = (StringUtils.getInt(response, ";FINISHED=")==1);
					// check for end of game
					if(gameFinished) {
						// finishSent keeps the scores from being added again on later polls; build
						// resets it.
						if(!finishSent) {
							finishSent = true;
							int[][] results = new int[2][2];
							results[0][0] = StringUtils.getInt(response, ";FIN_ID1=");
							results[0][1] = StringUtils.getInt(response, ";FIN_POI1=");
							results[1][0] = StringUtils.getInt(response, ";FIN_ID2=");
							results[1][1] = StringUtils.getInt(response, ";FIN_POI2=");
							// Scores are shown only when both player ids are positive.
							if(results[0][0]>0 && results[1][0]>0) {
								// display the scores
								showFinishScores(results);
							}
						}
					}
					// -- receive chat messages --
					final ChatLog chatLog = onlineSession.getChatLog();
					ArrayList<ChatLog.ChatMessage> serverMessages = chatLog.parseChatResponse(response);
					if(serverMessages != null && serverMessages.size()>0) {
						showChatMessages(serverMessages);
						// Messages arriving while chat is visible count as seen at once.
						if(chatVisible && onlineSession != null) {
							onlineSession.getChatLog().markSent();
						}
					}
					int newGameId = StringUtils.getInt(response, ";REMATCH_GAMEID=");
					if(newGameId>0) {
						// A positive rematch id switches this screen to the new game.
						rematchWith(newGameId, response);
					}
					return;
				}
				// remote state does not fit the local one
				stage.getRoot().clearActions();
				resetTurn();
			}
		});
	}

	/**
	 * Send rematch request to server and switch to the new game.
	 */
	private void requestRematch()
	{
		final GameContext context=getApp();
		WaveTextDialog dialog = new WaveTextDialog(
				context,
				Strings.localize(context, Strings.sendingData),
				new WaveTextDialog.ShownListener(){

					@Override
					public void onShown(final WaveTextDialog dialog) {
						// The dialog is hidden in either callback; without a rematch id nothing
						// more happens.
						onlineSession.requestRematch(new ServerApi.ResponseCallback() {
							@Override
							public void onError(int id, String response) {
								ErrorMessages.showError(GameScreen.this, getApp(), id, response);
								dialog.hide();
							}

							@Override
							public void onSuccess(String response) {
							dialog.hide();

							int newGameId = StringUtils.getInt(response, ";REMATCH_GAMEID=");
							if(newGameId>0) {
								rematchWith(newGameId, response);
							}
							}
						});
					}
				}
		);
		dialog.disableDismiss();
		dialog.show(stage);
	}

	/**
	 * Confirm voluntary forfeit.
	 *
	 * @param quit if true, go to the menu; otherwise show this screen's exit action again
	 */
	private void confirmQuit(final boolean quit)
	{
		GameContext context=getApp();
		ConfirmDialog dlg = new ConfirmDialog(context.getSkin(),
				context.getString("online_quit_game_tit"),
				context.getString("online_quit_game_msg"),
				context.getString("online_quit_game_yes"), context.getString("online_quit_game_no"),
				new ConfirmDialog.ConfirmCallback() {
					@Override
					public void confirm() {
						if(quit) {
							game.showScreen(MainGame.SCREEN_MENU, 0);
						}
						else {
							// refresh screen
							game.showScreen(exitAction, MainGame.SCREEN_MENU);
						}
					}
				});
		dlg.show(getStage());
	}

	/**
	 * Schedule screen to be recreated after short pause.
	 */
	private void scheduleRefresh() {
		// build runs from a stage action 0.1 s later, not inside the calling listener, so that
		// handler finishes first.
		stage.addAction(Actions.sequence(
			Actions.delay(.1f),
			Actions.run(new Runnable(){
				@Override
				public void run() {
					build();
				}
			})));
	}

	/**
	 * Rematch with given game id.
	 *
	 * @param newGameId game id
	 * @param response server response
	 */
	private void rematchWith(int newGameId, String response) {
		// CAN_REMATCH equal to 1 is passed on to setGame for the new game.
		boolean rematch = (StringUtils.getInt(response, ";CAN_REMATCH=")==1);
		// The old game's save is cleared so it is not reloaded into the new one.
		clearSaveOnline(getApp());
		onlineSession.setGame(newGameId, rematch);
		// resetTurn rebuilds and leads to a full load of the new game.
		resetTurn();
	}

	/**
	 * Show the option dialog for the opponent.
	 */
	private void showBlockUser()
	{
		// Without a session the local id is 0.
		int localId = (onlineSession!=null) ? onlineSession.getUserId(): 0;
		final int opponentId = this.gameState.opponentOf(localId);
		String opponentName = this.gameState.nameOf(opponentId);
		BlockUserDialog.show(getApp(), stage,
				this, opponentId, opponentName,
				new BlockUserDialog.OnDoneListener() {
					@Override
					public void onComplete() {
						// After the option dialog, chat is locked and hidden.
						if(chatWidget!=null)chatWidget.lockChat();
						hideChat();
					}
				});
	}

	/**
	 * Clear single-player game save.
	 * @param context app context
	 */
	public static void clearSave1Player(GameContext context)
	{
		context.getPreferences().putString("game_mode1pl", "").flush();
	}

	/**
	 * Clear two-player game save.
	 * @param context app context
	 */
	public static void clearSave2Player(GameContext context)
	{
		context.getPreferences().putString("game_mode2pl", "").flush();
	}

	/**
	 * Clear online game save.
	 * @param context app context
	 */
	public static void clearSaveOnline(GameContext context)
	{
		context.getPreferences().putString("game_modeOnline", "").flush();
	}

	/**
	 * Clear puzzle game save.
	 * @param context app context
	 */
	public static void clearSavePuzzle(GameContext context)
	{
		context.getPreferences().putString("game_modePuzzle", "").flush();
	}

	/**
	 * Save state.
	 * @param code save code
	 */
	private void saveState(String code)
	{
		// An unset game is not saved, so any earlier save under the key remains.
		if(!this.gameState.isUnset()) {
			GameContext session = game.session;
			String state = this.gameState.serialize();
			session.getPreferences().putString(code, state).flush();
		}
	}

	/**
	 * Add an action to execute after the given time.
	 * @param time delay in seconds
	 */
	private void setActionTimer(float time)
	{
		// Example: 0.25 s schedules the action 250 ms from now; render runs it on the first frame
		// after that.
		long millis = (long)(time*1000f);
		this.nextActionTime = System.currentTimeMillis() + millis;
	}

	/**
	 * Show the points each player got when the online game ended.
	 * @param results player ids and points
	 */
	private void showFinishScores(int[][] results)
	{
		final GameContext context=getApp();
		Rectangle bounds = boardView.bounds;
		// Labels start 10 width units left of the board centre and stack downward from 65% of its
		// height, each 2 height units lower; they appear 0.2 s and 0.7 s after creation.
		final float x0 = bounds.x + bounds.width* 0.50f - context.getUiContext().getSettings().buttonWidthUnit*10;
		float y0 = bounds.y + bounds.height* 0.65f;
		for(int i=0; i<2; i++) {
			y0 -= (context.getUiContext().getSettings().buttonHeightUnit*2) ;
			String msg = "[#40FF40]" + this.gameState.nameOf(results[i][0]) + " : ";
			int score=results[i][1];
			// A score of 0 is shown as inactive instead of as points.
			if(score==0) {
				msg+=" +0" +
						" ("+Strings.localize(context, Strings.inactive)+")";
			}
			else {
				msg+=" +"+score+" "+Strings.localize(context, Strings.points);
			}
			final Label label = new Label(msg, context.getSkin(), "label_outline");
			label.setFontScale(.65f);
			label.pack();
			label.setPosition(x0, y0, Align.left);
			label.setOrigin(label.getWidth(), label.getHeight());
			label.setVisible(false);
			boardTable.addActor(label);
			float delay = (i*.5f) + .20f;
			label.addAction(Actions.sequence(Actions.delay(delay, Actions.visible(true))));
		}
	}

	/**
	 * Updates game controls after a move.
	 *
	 * @param allowSkip true to skip the result animations
	 */
	private void updateControls(boolean allowSkip)
	{
		// Input is enabled only when the local side may move and the game is unfinished.
		boolean enabled = this.gameState.canMoveNow();
		boolean finished = (this.gameState.turns.getStatus()>0);
		this.boardView.setInputEnabled(enabled && !finished);
		// Outside online mode, a turn the local side cannot play goes to the AI worker.
		if(!enabled && !finished && this.gameState.mode != 4) {
			startComputerMove();
		}
		// Update player panel timers from game state
		this.timerPanel.refresh(this.gameState);
		if(finished) {
			// Puzzle mode has its own result screen.
			if(this.gameState.mode == 3) {
				showPuzzleResult();
			}
			else {
				showFinishResult(allowSkip);
			}
		}
	}

	/**
	 * Show the score dialog for the opponent.
	 */
	private void showAddFriend()
	{
		// Without a session the opponent is looked up for id 0.
		int localId = (onlineSession!=null) ? onlineSession.getUserId(): 0;
		final int opponentId = this.gameState.opponentOf(localId);
		String opponentName = this.gameState.nameOf(opponentId);
		AddFriendDialog.show(getApp(), stage,
				this, opponentId, opponentName);
	}

	/**
	 * Touched a column on the displayed game-board.
	 * @param col column clicked by user
	 */
	private void onCellTouched(int col)
	{
		GameContext context=getApp();
		// A column that cannot take a disc plays sound 2 even when it is not the local turn.
		if(!this.gameState.turns.canReach(col)) {
			context.playSound(2);
			return;
		}
		if(!this.gameState.canMoveNow())return;
		applyMove(col);
	}

	/**
	 * Schedule going back after a short delay.
	 */
	private void scheduleBack()
	{
		this.stage.addAction(Actions.sequence(
			Actions.delay(.2f),
			Actions.run(new Runnable() {
				@Override
				public void run() {
				onBack();
				}
			})
		));
	}

	/**
	 * End of game reached normally, win or lose.
	 * @param win true if won, false if lost.
	 * @param skip true to skip animation
	 */
	public void showEndOfGame(boolean win, boolean skip)
	{
		final GameContext context=this.getApp();
		boolean showEffect = true;
		// Online with skip plays no sounds, but a win still spawns confetti.
		if(online && skip) {
			showEffect = false;
		}
		if(win) {
			if(showEffect)context.playSound(1);
			Confetti.spawnConfetti(context, this.overlayTable);
		}
		else {
			if(showEffect)context.playSound(3);
		}
		float baseTime = 0.0f;
		float baseDelay = 0.1f;
		// With skip all delays and slide durations are 0; otherwise items appear after 0.1–0.25 s
		// and slide for 2.0–2.1 s.
		if(skip) {
			baseDelay = 0.0f;
		}
		else {
			baseTime = 0.1f;
		}
		Rectangle bounds = boardView.bounds;
		float centerX = bounds.x + bounds.width* 0.50f;
		float yPos = bounds.y + bounds.height* 0.65f;
		String msg;
		if(win) {
			msg = "[#40FF40]"+context.getString("but_label_gamewin")+"[]";
		}
		else {
			msg = "[#B683EA]"+context.getString("but_label_gamelost")+"[]";
		}
		int mode = this.gameState.mode;
		// two players or online
		if(mode == 2 || mode == 4) {
			int score1 = this.gameState.players[0].wins;
			int score2 = this.gameState.players[1].wins;
			if(score1==score2)msg=context.getString("but_label_end_draw");
			if(score1>score2)msg=context.getString("but_label_end_winner")+" : "+this.gameState.players[0].name;
			if(score1<score2)msg=context.getString("but_label_end_winner")+" : "+this.gameState.players[1].name;
			msg="[#40FF40]"+msg+"[]";
		}
		Label endText = new Label(msg, context.getSkin(), "label_outline");
		endText.setPosition(centerX, yPos, Align.center);
		endText.setOrigin(endText.getWidth(), endText.getHeight());
		endText.setVisible(false);
		boardTable.addActor(endText);
		endText.addAction(Actions.sequence(Actions.delay(baseTime), Actions.visible(true)));

		float buttonWidth = bounds.width*.8f;
		float buttonHeight = context.unitMedium*3f;
		// Offline, the first button sits two button heights plus 1.5 large units above the board
		// bottom; online it sits at 90% of the board height.
		float yPos2 = buttonHeight*2f + bounds.y + context.unitLarge*1.50f;
		if(this.online) {
			yPos2 = bounds.y + bounds.getHeight() * .90f;
		}
		float yPos3 = yPos2;
		if(!this.online) {
			final TextButton button = new TextButton(context.getString("but_label_tryagain"), context.getSkin(), "button_big");
			ButtonStyles.apply(button, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, context.getAssets().uiControlsAtlas);
			button.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					retry();
				}
			});
			button.setSize(buttonWidth, buttonHeight);
			// Buttons start one width left of the board and bounce to the centre.
			button.setPosition(bounds.x - (buttonWidth), yPos2, Align.center);
			button.setOrigin(endText.getWidth(), endText.getHeight());
			button.setVisible(false);
			boardTable.addActor(button);
			button.addAction(Actions.sequence(
				Actions.delay(baseTime), Actions.visible(true),
				Actions.moveToAligned(centerX, yPos2, Align.center, baseDelay * 20f, Interpolation.bounce)));
			// The menu button goes half a large unit plus one button height below the try-again
			// button.
			yPos3 = yPos2 - (context.unitLarge / 2 + buttonHeight);
		}

		final TextButton button = new TextButton(context.getString("but_label_menu"), context.getSkin(), "button_big");
		ButtonStyles.apply(button, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, context.getAssets().uiControlsAtlas);
		button.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(online)
					showInterstitialAndGoBack();
				else
					onBack();
			}
		});
		button.setSize(buttonWidth, buttonHeight);
		button.setPosition(bounds.x - (buttonWidth), yPos3, Align.center);
		button.setOrigin(endText.getWidth(), endText.getHeight());
		button.setVisible(false);
		boardTable.addActor(button);
		button.addAction(Actions.sequence(
			Actions.delay(baseTime * 2f), Actions.visible(true),
			Actions.moveToAligned(centerX, yPos3, Align.center, baseDelay * 21f, Interpolation.bounce)));

		// rematch
		if(this.online && this.onlineSession!=null && this.onlineSession.getCurrentGame().canRematch) {
			float yPos4 = yPos3 - (context.unitLarge/2 + buttonHeight);
			final TextButton rematchButton = new TextButton(context.getString("finish_button_rematch"), context.getSkin(), "button_big");
			ButtonStyles.apply(rematchButton, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, context.getAssets().uiControlsAtlas);
			rematchButton.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					requestRematch();
					rematchButton.setDisabled(true);
				}
			});
			rematchButton.setSize(buttonWidth, buttonHeight);
			rematchButton.setPosition(bounds.x - (buttonWidth), yPos4, Align.center);
			rematchButton.setOrigin(endText.getWidth(), endText.getHeight());
			rematchButton.setVisible(false);
			boardTable.addActor(rematchButton);
			rematchButton.addAction(Actions.sequence(
				Actions.delay(baseTime * 2.50f), Actions.visible(true),
				Actions.moveToAligned(centerX, yPos4, Align.center, baseDelay * 21f, Interpolation.bounce)));
		}
	}

	/**
	 * End of game reached after a solved puzzle (win or lose).
	 */
	public void showPuzzleResult()
	{
		final GameContext context=this.getApp();
		int status = this.gameState.turns.getStatus();
		int winner = this.gameState.winner();
		Rectangle bounds = boardView.bounds;
		String msg;
		// Only a win by player 1 within the move limit leads to the next puzzle; any other end
		// offers a retry.
		boolean next = ((winner==1) && (gameState.rules.limit>=0));
		if(next) {
			msg = "[#CCFF00]"+context.getString("puzzles_win")+"[]";
		}
		else {
			msg = "[#CCFF00]"+context.getString("puzzles_lost")+"[]";
		}
		Label endText = new Label(msg, context.getSkin(), "label_outline");
		float centerX = bounds.x + bounds.width* 0.50f;
		float h2 = bounds.y + bounds.height* 0.90f;
		endText.setPosition(centerX, h2, Align.center);
		endText.setOrigin(endText.getWidth(), endText.getHeight());
		endText.setVisible(false);
		boardTable.addActor(endText);
		// The message shows from 0.1 s to 2.1 s.
		endText.addAction(Actions.sequence(Actions.delay(.1f), Actions.visible(true), Actions.delay(2f), Actions.visible(false)));

		// continue
		float yPos = bounds.y + bounds.getHeight()* 0.15f;
		final boolean yes = next;
		final TextButton continueButton = new TextButton((next?context.getString("puzzles_next"):context.getString("puzzles_tryagain")), context.getSkin(), "button_big");
		ButtonStyles.apply(continueButton, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, context.getAssets().uiControlsAtlas);
		continueButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(yes) {
					nextPuzzle();
				}
				else {
					retry();
				}
			}
		});
		continueButton.setSize(bounds.width*.8f, context.unitMedium*3);
		continueButton.setPosition(bounds.x - (continueButton.getWidth()), yPos, Align.center);
		continueButton.setOrigin(continueButton.getWidth(), continueButton.getHeight());
		continueButton.setVisible(false);
		boardTable.addActor(continueButton);

		// The button bounces in over 2 s.
		float baseTime = 2f;
		continueButton.addAction(Actions.sequence(
			Actions.delay(.1f), Actions.visible(true),
			Actions.moveToAligned(centerX, yPos, Align.center, baseTime, Interpolation.bounce)));
	}

	/**
	 * End of game reached normally, win or lose or tie.
	 * @param skip true to skip animation
	 */
	public void showFinishResult(boolean skip)
	{
		final GameContext context=getApp();
		int status = this.gameState.turns.getStatus();
		int winner = this.gameState.winner();
		float baseTime = 0.0f;
		float baseDelay = 0.1f;
		if(skip) {
			baseDelay = 0.0f;
		}
		else {
			baseTime = 0.1f;
		}
		Rectangle bounds = boardView.bounds;
		String msg;
		// Status 3 is a tie.
		if((status==3)) {
			msg = "[#CCFF00]"+context.getString("finish_msg_tie")+"[]";
		}
		else {
			msg = "[#CCFF00]"+context.getString("finish_msg")+"[]";
		}
		Label endText = new Label(msg, context.getSkin(), "label_outline");
		float centerX = bounds.x + bounds.width* 0.50f;
		float h2 = bounds.y + bounds.height* 0.90f;
		endText.setPosition(centerX, h2, Align.center);
		endText.setOrigin(endText.getWidth(), endText.getHeight());
		endText.setVisible(false);
		boardTable.addActor(endText);
		// Not skipped, the message shows from 0.1 s to 2.1 s; with skip both delays are 0, so it
		// is hidden again at once.
		endText.addAction(Actions.sequence(Actions.delay(baseTime), Actions.visible(true), Actions.delay(baseTime * 20f), Actions.visible(false)));

		// continue button
		if(winner==0) {
			float yPos = bounds.y + bounds.getHeight()* 0.17f;
			final TextButton continueButton = new TextButton(context.getString("but_label_next"), context.getSkin(), "button_big");
			ButtonStyles.apply(continueButton, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, context.getAssets().uiControlsAtlas);
			continueButton.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					nextGame();
				}
			});
			continueButton.setSize(bounds.width*.8f, context.unitMedium*3);
			continueButton.setPosition(bounds.x - (continueButton.getWidth()), yPos, Align.center);
			continueButton.setOrigin(continueButton.getWidth(), continueButton.getHeight());
			continueButton.setVisible(false);
			boardTable.addActor(continueButton);

			continueButton.addAction(Actions.sequence(
				Actions.delay(baseTime), Actions.visible(true),
				Actions.moveToAligned(centerX, yPos, Align.center, baseDelay * 20f, Interpolation.bounce)));

			// level selection button
			if(this.gameState.isMixed()) {
				float yPos2 = continueButton.getY() + context.unitLarge - (context.unitMedium*2.5f);
				final TextButton levelButton = new TextButton(context.getString("but_label_changelevel"), context.getSkin(), "button_big");
				ButtonStyles.setFontScale(levelButton, 0.75f);
				ButtonStyles.apply(levelButton, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, context.getAssets().uiControlsAtlas);
				levelButton.addListener(new ClickListener(){
					@Override
					public void clicked(InputEvent event, float x, float y) {
						showAiLevelSelect();
					}
				});
				levelButton.setSize(bounds.width*.8f, context.unitMedium*2.5f);
				levelButton.setPosition(bounds.x - (continueButton.getWidth()), yPos2, Align.center);
				levelButton.setOrigin(continueButton.getWidth(), continueButton.getHeight());
				levelButton.setVisible(false);
				boardTable.addActor(levelButton);

				levelButton.addAction(Actions.sequence(
					Actions.delay(baseTime), Actions.visible(true),
					Actions.moveToAligned(centerX, yPos2, Align.center, baseDelay * 21f, Interpolation.bounce)));
			}
		}

		if(winner>0) {
			// Offline, any winner counts as a win unless the game is mixed, where only player 1
			// does; online, the winner index is compared with the local player's.
			boolean won = !this.gameState.isMixed() || winner==1;
			if(online)won = (this.gameState.findPlayerIndex(this.onlineSession.getUserId())==gameState.winner());
			showEndOfGame(won, skip);
		}
	}

	/**
	 * Try again (restart).
	 */
	public void retry() {
		// A new game replaces the current one, then the screen is rebuilt 0.1 s later.
		startGame();
		showInterstitial();
		scheduleRefresh();
	}

	/**
	 * Get skin for this app.
	 * @return skin
	 */
	public Skin getSkin() {
		return game.session.getSkin();
	}

	/**
	 * Apply state update after network update.
	 * @param state fetched state
	 * @return true if success
	 */
	boolean applyRemoteState(GameState state)
	{
		String s1 = this.gameState.serialize();
		String s2 = state.serialize();
		// Identical serialisations mean nothing changed.
		if(s1.equals(s2)) {
			return true;
		}
		// remote state has one more move: apply it
		if(state.turns.path.size()>=1 &&
				state.turns.path.size() == this.gameState.turns.path.size()+1) {
			// The server is exactly one move ahead, so its last column is replayed locally.
			int last = state.turns.path.get(state.turns.path.size()-1);
			// If the local player was to move, the server moved on its behalf, so the auto-move
			// notice is shown.
			if(gameState.isTurnOf(onlineSession.getUserId())) {
				onResult("[#FFC107]"+ Strings.localize(getApp(),Strings.autoMove));
			}
			applyMove(last);
			// applyMove may have queued the replayed move; the server already has it, so the queue
			// is cleared.
			pendingMove = "";
			return true;
		}
		if((!StringUtils.isBlank(pendingMove)) && (this.gameState.turns.path.size()-1 == state.turns.path.size())) {
			// move is local already, but has not been sent yet
			return true;
		}
		// Any other gap makes the caller resynchronise.
		return false;
	}

	/**
	 * Clear moves and revert to waiting state.
	 */
	void resetTurn()
	{
		// Any unsent move is dropped; with stateLoaded false, the timer set by build runs
		// loadOnlineGame and reloads the whole game.
		pendingMove = "";
		nextActionTime = 0;
		stateLoaded = false;
		onResult(Strings.localize(getApp(), Strings.synchronizing));
		build();
	}

	/**
	 * Build UI elements.
	 */
	@Override
	public void build()
	{
		clearColor = getApp().getSettings().getThemeColor();
		createStage();
		// Set after createStage because it compares the new stage's size.
		this.portrait = (stage.getWidth() < stage.getHeight());
		Stack ui = new Stack();
		// Stack order is drawing order: background, player panel, board, chat, overlay on top. The
		// player panel comes before the board, which reads the timer bounds.
		ui.add(createBackgroundTable());
		ui.add(createPlayerPanel());
		ui.add(createBoardTable());
		ui.add(createChatTable());
		ui.add(createOverlayTable());
		this.stage.addActor(ui);
		Gdx.input.setInputProcessor(this.stage);
		addBackKeyListener(this.stage);
		if(getApp().getPreferences().getBoolean("shown_help", false)==false) {
			showHelp();
		}
		// true skips result animations when the screen is rebuilt.
		updateControls(true);
		this.finishSent = false;
		if(this.online) {
			nextActionTime = 0;
			// Online screens poll 0.25 s after each build.
			setActionTimer(.25f);
		}
	}

	/**
	 * Exit to main menu
	 */
	@Override
	public void exitToMenu()
	{
		if(canForfeit()) {
			confirmQuit(true);
		}
		else super.exitToMenu();
	}

	/**
	 * Exit game - back to menu screen applying a confirmation dialog prior
	 * to exit.
	 */
	@Override
	public void confirmQuit()
	{
		if(canForfeit()) {
			confirmQuit(false);
		}
		else super.confirmQuit();
	}

	/**
	 * Take back the last move, or the last two in a mixed game, and rebuild the screen.
	 */
	public void undoMove()
	{
		final GameContext context=getApp();
		// Nothing to do before the first move.
		if(this.gameState.turns==null || this.gameState.turns.path==null || this.gameState.turns.path.size()<=0) {
			// no moves yet
			return;
		}
		boolean waitForInput = this.gameState.canMoveNow();
		// Returns when the local side cannot move and the game is still in progress.
		if(!waitForInput && this.gameState.turns.getStatus()<=0)return;
		getApp().playSound(6);

		this.gameState.undoMove(context);
		// In a mixed game where the local side was to move, undoMove runs a second time.
		if(this.gameState.isMixed() && waitForInput) {
			this.gameState.undoMove(context);
		}
		build();
	}

	// =========================================================================
	// LibGDX Application Lifecycle
	// =========================================================================

	/**
	 * Stop the AI and save the game.
	 */
	@Override
	public void pause()
	{
		super.pause();
		// The AI is stopped before saving so no move lands after the state is stored.
		stopComputerMove();
		String code = this.gameState.modeKey();
		// lastcode records which mode's save resume should reload.
		game.session.getPreferences().putString("lastcode", code).flush();
		saveState(code);
	}

	/**
	 * Render the screen and run the pending online action when its time has come.
	 *
	 * @param delta frame time
	 */
	@Override
	public void render(float delta)
	{
		Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		float time = Gdx.graphics.getDeltaTime();
		// 0 means nothing scheduled; it is zeroed before the call so the action runs once.
		// stateLoaded selects a poll, otherwise a full state load.
		if(nextActionTime>0 && System.currentTimeMillis()>=nextActionTime) {
			nextActionTime = 0;
			if(stateLoaded) {
				pollOnlineState();
			}
			else {
				loadOnlineGame();
			}
		}
		if(this.timerPanel!=null)this.timerPanel.updateAnimation();
		this.stage.act(time);
		this.stage.draw();
		if(this.currentMessage!=null)this.currentMessage.update(Gdx.graphics.getDeltaTime());
	}

	/**
	 * Resize screen.
	 *
	 * @param width new width
	 * @param height new height
	 */
	@Override
	public void resize(int width, int height)
	{
		super.resize(width, height);
		build();
	}

	/**
	 * Reload the last game and rebuild the screen.
	 */
	@Override
	public void resume()
	{
		super.resume();
		// Any AI worker still running is stopped before the save replaces the game state.
		stopComputerMove();
		loadLastGame();
		build();
	}

	/**
	 * Show an interstitial and go back after a short delay.
	 */
	private void showInterstitialAndGoBack() {
		showInterstitial();
		scheduleBack();
	}

}

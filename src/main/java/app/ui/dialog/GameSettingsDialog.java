/*
 * Presents a popup where the player picks who may join a new online game (one of three room
 * types), an opponent nickname tied to the private option, and a time per move, then sends those
 * choices to the server. A GameCreationSettings loaded from preferences holds the choices; each
 * pick changes it, saves the changed field back to preferences and calls a refresh method that
 * redraws the matching widgets, found by actor name. buildContent must run before any refresh
 * method, because they look up actors it creates and use the two backgrounds it sets. The Cancel
 * button and a successful submission both close through hide, which reports onDismissed to the
 * callback.
 */
package app.ui.dialog;

import app.PlatformInput;
import app.ui.AppContext;
import app.ui.ResultListener;
import app.ui.Strings;
import app.online.protocol.ErrorMessages;
import app.online.protocol.ServerApi;
import app.online.lobby.GameCreationSettings;
import app.ui2.ButtonStyles;
import app.ui2.ChoiceDialog;
import app.ui2.DrawableCache;
import app.ui2.Drawables;
import app.ui2.ImageTextRow;
import app.ui2.LabelFactory;
import app.ui2.PopupDialog;
import app.ui2.SkinUtils;
import app.util.StringUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;

public class GameSettingsDialog extends PopupDialog {

	private final AppContext game;
	private final ResultListener listener;
	private GameSettingsCallback callback;
	/**
	 * Shared list of allowed seconds; pickTime shows it as choices and maps the chosen index back
	 * to a value.
	 */
	private static final int[] timeOptions = GameCreationSettings.SECONDS_OPTIONS;

	private Preferences prefs;
	private ServerApi session;
	/**
	 * Built from prefs in the constructor, so the dialog opens with the last saved type, nickname
	 * and seconds.
	 */
	private GameCreationSettings settings;

	public interface GameSettingsCallback {
		/**
		 * Called by hide each time this dialog closes.
		 */
		void onDismissed();

		void onError();
	}

	public GameSettingsDialog(AppContext game, String title, ResultListener listener, GameSettingsCallback callback) {
		super(title, game.getSkin(), "dialog");
		this.game = game;
		this.listener = listener;
		this.callback = callback;
		prefs = game.getPreferences();
		session = ServerApi.getInstance();
		settings = new GameCreationSettings(prefs);
	}

	private void sendChallenge() {
		// a present session is not handled here
		if (session.getSession() != null) {
			session.getSession();
			throw null;
		}
		
		final WaveTextDialog dialog = new WaveTextDialog(game, Strings.localize(game, Strings.sendingData), new WaveTextDialog.ShownListener() {
			@Override
			public void onShown(final WaveTextDialog dialog) {
				// Submission starts only from the wait dialog's shown callback, not when the
				// button is pressed.
				session.createGame(settings, new ServerApi.ResponseCallback() {
					
					@Override
					public void onSuccess(String serverId) {
						dialog.hide();
						// hide() tells the callback, through onDismissed.
						hide();
					}
					
					@Override
					public void onError(int errorCode, String errorMsg) {
						// The wait dialog closes and the error is reported through the listener,
						// but this dialog is not hidden, so the settings stay on screen; only
						// codes 21 and 311 also call listener.onDone.
						dialog.hide();
						ErrorMessages.showError(listener, game, errorCode, errorMsg);
						if(errorCode == 21)
							listener.onDone();
						else if(errorCode == 311)
							listener.onDone();
					}
				});
			}
		});
		
		// Uses the stage stored by buildContent, so this runs only after the dialog was built.
		dialog.disableDismiss().show(stage);
	}

	private void showOpponentInput() {

		showTextInput(new Input.TextInputListener() {

			@Override
			public void input(String text) {
				//process nickname
				String nick = StringUtils.truncate(text, 32).trim();
				if (StringUtils.isLengthInRange(nick, 4, 24)) {
					settings.nick = nick;
					refreshOpponent(true);
				} else {
					listener.onResult(Strings.localize(game, Strings.usernameRules));
				}
			}

			@Override
			public void canceled() {
			}
		}, Strings.localize(game, Strings.addFriendTitle), "", Strings.localize(game, Strings.playerNameNickname));
	}

	/**
	 * The save flag is true for user edits and false for the first fill in buildContent, so
	 * opening the dialog writes nothing to preferences.
	 */
	private void refreshOpponent(boolean save) {
		if (save)
			settings.saveNick(prefs);

		// A null or empty nickname shows as blank, replacing the "..." placeholder.
		String name = (StringUtils.isEmpty(settings.nick) ? "" : settings.nick);
		
		final TextButton b = findActor("opponentButton");
		b.setText(name);
	}

	private void refreshTime(boolean save) {
		if (save)
			settings.saveSeconds(prefs);

		final String timePerMove = Strings.localize(game, Strings.timePerMove);
		final String secs = Strings.localize(game, Strings.secondsShort);

		final TextButton b = findActor("butTime");
		// For example, with 30 saved seconds the button reads the localized time-per-move text, "
		// : 30 ", then the short seconds unit.
		b.setText(timePerMove + " : " + settings.seconds + " " + secs);
	}

	private void refreshPrivacy(boolean save) {
		if (save)
			settings.saveType(prefs);

		final TextureAtlas.AtlasRegion off = game.getAssets().getUiAtlas().findRegion("grey_circle");
		final TextureAtlas.AtlasRegion on = game.getAssets().getUiAtlas().findRegion("blue_boxTick");

		// Rows option1 to option3 match type codes 1 to 3; only the row whose index equals
		// settings.type.getCode() gets the tick and selected background, the others are reset to
		// the grey circle and normal background.
		for (int i = 1; i <= 3; i++) {
			final ImageTextRow r = findActor("option" + i);
			final boolean b = settings.type.getCode() == i;
			r.setIcon(b ? on : off);
			r.setBackground(b ? selectedBackground : normalBackground);

			// The opponent row copies option3's background so it appears as part of the private
			// option.
			if (i == 3) {
				final Table t = findActor("option3opp");
				t.setBackground(r.getBackground());
			}
		}
	}

	private void pickTime() {
		final String perMove = Strings.localize(game, Strings.timePerMove);
		final String secs = Strings.localize(game, Strings.seconds);

		final int l = timeOptions.length;
		final String[] array = new String[l];
		// Stays -1 when the saved seconds are not in timeOptions, and that value is passed to
		// ChoiceDialog as the preselected index.
		int prefOption = -1;
		for (int i = 0; i < l; i++) {
			array[i] = timeOptions[i] + " " + secs;
			if (timeOptions[i] == settings.seconds)
				prefOption = i;
		}

		ChoiceDialog dial = new ChoiceDialog(game, new ChoiceDialog.ChoiceListener() {

			@Override
			public void onChoose(int index) {
				// Indices outside the list, such as -1, leave the setting unchanged.
				if (index >= 0 && index < timeOptions.length) {
					settings.seconds = timeOptions[index];
					refreshTime(true);
				}
			}
		}, perMove + " :", array, prefOption);

		dial.show(getStage());
	}

	public static void show(AppContext game, Stage stage, ResultListener listener, GameSettingsCallback callback) {
		new GameSettingsDialog(game, Strings.localize(game, Strings.createGameAlt), listener, callback).show(stage);
	}

	/**
	 * Set in buildContent and reused by refreshPrivacy to mark selected and unselected rows.
	 */
	private SpriteDrawable normalBackground;
	private SpriteDrawable selectedBackground;
	/**
	 * Kept so sendChallenge can show its wait dialog on the same stage.
	 */
	private Stage stage;

	@Override
	public void buildContent(Stage stage) {
		this.stage = stage;
		final float sw = stage.getWidth();
		final float sh = stage.getHeight();

		final float baseSize = game.getAssets().getSettings().unitLarge;
		// Landscape stages use 75% of the width and portrait 92%; on a 1280x720 stage contentWidth
		// is 960 and rowW is 912.
		final float buttonWidthPrc = (sw > sh ? 0.75f : 0.92f);
		final float rowWidthPrc = 0.95f;

		final float contentWidth = Math.round(sw * buttonWidthPrc);

		// The int casts drop fractions, so a baseSize of 30 gives 15 and 7.
		final float playButtonSep = (int)(baseSize / 2);
		final float separatorHeight = (int)(baseSize / 4);

		pad(baseSize);
		padTop(baseSize * 3);

		final TextureAtlas.AtlasRegion off = game.getAssets().getUiAtlas().findRegion("grey_circle");
		final TextureAtlas atlas = game.getAssets().getUiAtlas();

		final Skin skin = getSkin();

		//table
		Table scrollAreaTable = new Table(skin);
		add(scrollAreaTable).expand().fill();
		row();
		final Table butTable = new Table(skin);
		add(butTable);

		final Image separator = Drawables.solidRect(Color.CLEAR, 0, 0, 1, 1);
		normalBackground = new DrawableCache().get(0x20202040);
		selectedBackground = new DrawableCache().get(0x5694FF50);

		//privacy options
		final Table scrollAreaInnerTable = new Table(skin);
		final float rowW = contentWidth * rowWidthPrc;
		final float rowH = 4 * SkinUtils.getFontHeight(skin, "default");
		final float iconW = 2 * game.getAssets().getSettings().unitLarge;
		// One listener serves all three rows and tells them apart by the names set below, so those
		// names must match the ones used here and in refreshPrivacy.
		final ClickListener privacyChangeListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				final Actor a = event.getListenerActor();

				if (a.getName().equals("option1")) {
					settings.type = GameCreationSettings.RoomType.PUBLIC;
				} else if (a.getName().equals("option2")) {
					settings.type = GameCreationSettings.RoomType.FRIENDS;
				} else if (a.getName().equals("option3")) {
					settings.type = GameCreationSettings.RoomType.PRIVATE;
				}
				refreshPrivacy(true);
			}
		};

		for (int i = 1; i <= 3; i++) {
			final String title;
			final String body;
			switch (i) {
			case 1:
				title = Strings.localize(game, Strings.publicGame);
				body = Strings.localize(game, Strings.anyoneCanJoin);
				
				break;
			case 2:
				title = Strings.localize(game, Strings.friendsGame);
				body = Strings.localize(game, Strings.onlyFriendsCanJoin);
				break;
			case 3:
				title = Strings.localize(game, Strings.privateGame);
				body = Strings.localize(game, Strings.onlySelectedCanJoin);
				break;
			default:
				title = body = "";
				break;
			}

			ImageTextRow r = new ImageTextRow(skin);
			r.layoutContent(rowW, rowH, off, title, body, normalBackground, iconW);
			r.setName("option" + i);
			r.addListener(privacyChangeListener);

			scrollAreaInnerTable.row();
			// The gap line is at least 1 pixel tall, or a hundredth of the row height when that is
			// larger.
			scrollAreaInnerTable.add(separator).size(rowW, Math.max(1, rowH / 100)).pad(separatorHeight);
			scrollAreaInnerTable.row();
			scrollAreaInnerTable.add(r).width(rowW).padLeft(separatorHeight).padRight(separatorHeight);
		}

		scrollAreaInnerTable.row();

		//opponent
		//input opponent
		final Table rowOpp = new Table();
		rowOpp.setBackground(normalBackground);
		rowOpp.setName("option3opp");

		// The "..." text is replaced by refreshOpponent at the end of buildContent.
		final TextButton opp = new TextButton("...", skin, "button_normal");
		opp.setName("opponentButton");
		opp.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Tapping the opponent button selects and saves the private type before asking for
				// a name, so a name is always entered with the private option chosen.
				settings.type = GameCreationSettings.RoomType.PRIVATE;
				refreshPrivacy(true);
				showOpponentInput();
			}
		});
		ButtonStyles.apply(opp, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, atlas);

		// The button width plus its left pad add up to rowW minus baseSize, leaving room for the
		// icon column on the left.
		rowOpp.add(opp).size(rowW - iconW - baseSize - baseSize, 1 * rowH).padBottom(baseSize).padLeft(iconW + baseSize).padTop(playButtonSep);
		rowOpp.row();

		scrollAreaInnerTable.add(rowOpp).size(rowW, rowH + baseSize).padBottom(separatorHeight);
		scrollAreaInnerTable.row();

		//time per move
		final Table rowSeconds = new Table();
		rowSeconds.setBackground(selectedBackground);

		final TextButton tb;
		tb = new TextButton(Strings.localize(game, Strings.timePerMove), skin, "button_normal");
		tb.setName("butTime");
		tb.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				pickTime();
			}
		});
		ButtonStyles.apply(tb, ButtonStyles.ButtonStyle.STYLE_TRANSPARENT, atlas);

		rowSeconds.add(tb).size(rowW, rowH).pad(separatorHeight);
		rowSeconds.row();

		scrollAreaInnerTable.row();
		scrollAreaInnerTable.add(rowSeconds).size(rowW, rowH).pad(separatorHeight);

		// a present session is not handled here
		if (session.getSession() != null) {
			new Table().setBackground(selectedBackground);
			session.getSession();
			throw null;
		}

		ScrollPane scrollPane = new ScrollPane(scrollAreaInnerTable, skin, "scrollpane_transparent");
		scrollAreaTable.add(scrollPane).width(rowW);
		// Only vertical scrolling is allowed, since the rows are sized to the pane's width.
		scrollPane.setScrollingDisabled(true, false);

		//buttons 
		final TextButton start = new TextButton(Strings.localize(game, Strings.createGame), skin, "button_big");
		start.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				sendChallenge();
			}
		});

		// Button height is 10% above the style's preferred height.
		butTable.add(start).size(rowW, start.getHeight() * 1.1f).padTop(separatorHeight).expand().padLeft(baseSize).padRight(baseSize);
		butTable.row();

		TextButton cancel = new TextButton(Strings.localize(game, Strings.cancel), skin, "button_big");
		cancel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				hide();
			}
		});

		butTable.add(cancel).size(rowW, cancel.getHeight() * 1.1f).padTop(separatorHeight).expand().padLeft(baseSize).padRight(baseSize);

		butTable.row();
		// Runs after every named actor exists, filling icons, nickname and time from the loaded
		// settings without saving.
		refreshPrivacy(false);
		refreshOpponent(false);
		refreshTime(false);
	}

	@Override
	public void onShown(Stage stage) {
		// The hint label is added here rather than in buildContent, so it is attached after the
		// dialog is shown.
		final float baseSize = game.getAssets().getSettings().unitLarge;

		Actor opponentButton = findActor("opponentButton");
		LabelFactory.addLabel(opponentButton, Strings.localize(game, Strings.tapToInputPlayer), getSkin(), "label_tiny", baseSize, 0.85f, Align.left).setColor(Color.GRAY);
	}

	@Override
	public void hide() {
		// The dialog hides first, then the callback is told; a null callback is allowed and
		// skipped.
		super.hide();
		if (callback != null)
			callback.onDismissed();
	}

	public void showTextInput(final Input.TextInputListener listener, String titleText, String text, String hint) {

		// The hint is dropped when prefilled text is given, so only one of them shows;
		// showOpponentInput passes empty text, so its hint stays.
		if (!StringUtils.isEmpty(text))
			hint = "";

		// The platform's own text input is used when present, otherwise libGDX's
		// Gdx.input.getTextInput.
		PlatformInput input = game.getPlatform();
		if (input == null) {
			Gdx.input.getTextInput(listener, titleText, text, hint);
		} else {
			input.showTextInput(listener, titleText, text, hint);
		}
	}
}

/*
 * Manages the friends popup. buildContent measures the stage, finds the LED regions, draws the
 * list in its loading state through refreshList(null), adds Add and Close buttons and starts
 * loadPlayers. Every server call runs inside a progress dialog that cannot be dismissed, shown on
 * the stored stage. A successful reply ends in refreshList, either with a freshly parsed list
 * (after a load, or after an add, which reloads) or with a local copy minus one entry (after a
 * remove). refreshList rebuilds listTable completely and reads the shared players field, which
 * PlayerRow also checks, so listTable, stage and listWidth must be set first.
 */
package app.ui.dialog;

import app.PlatformInput;
import app.online.protocol.Credentials;
import app.online.protocol.ErrorMessages;
import app.online.protocol.ServerApi;
import app.ui.AppContext;
import app.ui.ResultListener;
import app.ui.Strings;
import app.ui2.ConfirmDialog;
import app.ui2.DrawableCache;
import app.ui2.PopupDialog;
import app.ui2.RegionCache;
import app.ui2.SkinUtils;
import app.util.StringUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;

/**
 * Lists friends fetched from the server. Tapping a row asks before removing it, and the add button
 * invites a player by name. Every request shows a blocking progress dialog until it answers.
 */
public class FriendsDialog extends PopupDialog {
	/**
	 * The outer panel, created in buildContent and rebuilt by every refreshList call.
	 */
	private Table listTable;
	private Stage stage;
	/**
	 * Default width until buildContent sets it from the stage.
	 */
	private float listWidth = 600.0f;
	private AppContext app;
	private ResultListener callback;
	/**
	 * Null until the first reply arrives. After that it is always a newly built list and is never
	 * edited in place.
	 */
	private ArrayList<Credentials> players = null;
	private ScrollPane scrollPane;
	/**
	 * Avatar regions, looked up by each player's avatar key.
	 */
	private RegionCache drawables;
	private DrawableCache backgrounds;
	private ServerApi client;
	/**
	 * LED regions for the status column. findRegion gives null for a missing name, and then rows
	 * show no LED.
	 */
	private TextureRegion ledOff;
	private TextureRegion ledOn;

	public FriendsDialog(AppContext app, String title, ResultListener callback) {
		super(title, app.getSkin(), "dialog"); 
		this.app = app;
		this.callback = callback;
		this.drawables = new RegionCache(app.getAssets().getAvatarAtlas());
		this.backgrounds = new DrawableCache();
		this.client = ServerApi.getInstance();
	}

	/**
	 * name arrives already truncated, trimmed and validated by promptAddPlayer.
	 */
	private void addPlayer(final String name) {
		new WaveTextDialog(app, Strings.localize(app, Strings.sendingData), new WaveTextDialog.ShownListener() {
			@Override
			public void onShown(final WaveTextDialog dialog) {
				// On success the whole list is fetched again, rather than the new entry being
				// added locally.
				client.requestAddFriend(name, 0, new ServerApi.ResponseCallback() {
					@Override
					public void onError(int code, String errorMessage) {
						dialog.hide();
						ErrorMessages.showError(callback, app, code, errorMessage);
						// Error code 21 also ends the whole flow through onDone.
						if (code == 21)
							callback.onDone();
					}

					@Override
					public void onSuccess(String data) {
						dialog.hide();
						// The reload opens its own progress dialog after this one is hidden.
						loadPlayers();
					}
				});

			}
		}).disableDismiss().show(stage);
	}
	
	private void promptAddPlayer() {
		Input.TextInputListener listener=new  Input.TextInputListener() {

			@Override
			public void input(String text) {
				// The input is cut to 32 characters before trimming, then must pass the 4 to 24
				// character username rule.
				String newName = StringUtils.truncate(text,32).trim();
				if (StringUtils.isValidUsername(newName, 4, 24)) {
					addPlayer(newName);
				}
				else {
					// An invalid name only sends the rules text to callback, and no request is
					// made.
					callback.onResult(Strings.localize(app, Strings.usernameRules));
				}
			}

			@Override
			public void canceled() {
			}
		};

		// The field starts empty, so the nickname hint is shown.
		showTextInput(listener, Strings.localize(app, Strings.addFriendTitle), "", Strings.localize(app, Strings.playerNameNickname));
	}
	
	private void loadPlayers() {
		new WaveTextDialog(app, Strings.localize(app, Strings.sendingData), new WaveTextDialog.ShownListener() {
			@Override
			public void onShown(final WaveTextDialog dialog) {
				// Both callbacks hide the progress dialog first, so it never stays open after a
				// reply.
				client.requestFriendList(new ServerApi.ResponseCallback() {
					@Override
					public void onError(int code, String errorMessage) {
						dialog.hide();
						ErrorMessages.showError(callback, app, code, errorMessage);
						if (code == 21)
							callback.onDone();
					}

					@Override
					public void onSuccess(String data) {
						dialog.hide();
						String[] tokens;
						String token;
						Credentials player;
						ArrayList<Credentials> list = new ArrayList<>();
						
						if (!StringUtils.isBlank(data)) {
							// The reply is records separated by '|'. Each record holds ";I=" id,
							// ";N=" name, ";A=" token (used as the icon region key) and ";O="
							// flag, where 1 means true.
							tokens = StringUtils.split(data, '|');
							if (tokens != null && tokens.length > 0) {
								for (int i = 0; i < tokens.length; i++) {
									token = tokens[i];
									player = new Credentials();
									player.playerId = StringUtils.getInt(token, ";I=");
									player.username = StringUtils.getValue(token, ";N=");
									player.avatar = StringUtils.getValue(token, ";A=");
									player.online = StringUtils.getInt(token, ";O=") == 1;
									// Records with a non-positive id or a blank name are dropped.
									// A blank or unparsable reply therefore gives an empty list,
									// not null.
									if (player.playerId > 0 && !StringUtils.isBlank(player.username)){
										list.add(player);		
									}
								}
							}
						}
						// Replaces the loading state, or the old list, with the parsed one.
						refreshList(list);
						
					}
				});
			}
		}).disableDismiss().show(stage);
	}
	
	/**
	 * Only the confirm callback calls removePlayer. The name is used just for display.
	 */
	private void confirmRemove(String name, final int playerId) {
		String message = Strings.localize(app, Strings.removeFriendConfirm);  				
		// The friend's name is put on its own line, coloured with libGDX markup.
		message = message + "\n\n" + "[#80FF80]"+name;

		new ConfirmDialog(app.getSkin(), Strings.localize(app, Strings.removeFriend), message, 
				Strings.localize(app, Strings.yes), Strings.localize(app, Strings.no), new ConfirmDialog.ConfirmCallback() {
			@Override
			public void confirm() {
				removePlayer(playerId);
			}
		}).show(stage);
	}
	
	private void removePlayer(final int playerId) {
		new WaveTextDialog(app, Strings.localize(app, Strings.sendingData), new WaveTextDialog.ShownListener() {
			@Override
			public void onShown(final WaveTextDialog dialog) {

				client.requestRemoveFriend(playerId, new ServerApi.ResponseCallback() {
					@Override
					public void onError(int code, String errorMessage) {
						dialog.hide();
						ErrorMessages.showError(callback, app, code, errorMessage);
						if (code == 21)
							callback.onDone();
					}

					@Override
					public void onSuccess(String data) {
						dialog.hide();
						// On success the entry is removed from a copy of the current list instead
						// of reloading. Only the first entry with a matching id is dropped.
						ArrayList<Credentials> newList = new ArrayList<>();
						if (players != null && players.size()>0) {
							newList.addAll(players);
						} 
						for (int i = 0; i < newList.size(); i++) {
							if (newList.get(i).playerId == playerId) {
								newList.remove(i);
								break;
							}							
						}
						refreshList(newList);
					}
				});
			}
		}).disableDismiss().show(stage);
	}
	
	/**
	 * Creates the dialog with the localized friends title and shows it on the given stage.
	 */
	public static void show(AppContext app, Stage stage, ResultListener submitCallback) {
		PopupDialog dialog = new FriendsDialog(app, Strings.localize(app, Strings.friends), submitCallback);
		dialog.show(stage);
	}

	/**
	 * A null list means the data is still loading. An empty list means there are no friends. The
	 * two show different messages.
	 */
	private void refreshList(ArrayList<Credentials> list) {
		players = list;
		// count is 0 for both a null and an empty list, so the header shows the help text in both
		// cases, even though the body message below tells them apart.
		int count = (players == null ? 0 : players.size());
		int online = 0;
		if (players!=null) {
			for (Credentials player: players) {
				// Null entries are skipped when counting online friends.
				if (player==null) continue;
				// The remember flag (";O=1") is what counts a friend as online here, and it also
				// chooses the lit LED and the green name.
				if (player.online) {
					++online;
				}
			}
		}
		
		// Clearing removes the previous header, legend and pane, so the rebuild does not stack
		// below them.
		if (listTable!=null) {
			listTable.clearChildren();
		}
		final Skin skin = getSkin();
		final float ds = app.getAssets().getSettings().unitLarge;
		final float rowPad = ds / 2;
		final float rowPad2 = ds / 4;

		float currentY = 0;
		final float width = listWidth;
		final float height = SkinUtils.getFontHeight(skin, "default") * 5.0f;
		SpriteDrawable panelDrawable = backgrounds.get(0x202020A0);
		SpriteDrawable darkDrawable = backgrounds.get(0x60606060);
		SpriteDrawable brightDrawable = backgrounds.get(0xAAAAAA60);
		Table table = new Table(skin);
		
		// listTable must already exist, so buildContent creates it before the first
		// refreshList(null).
		listTable.setBackground(panelDrawable);
		
		String headerText = Strings.localize(app, count==0 ? Strings.addFriendsHelp : Strings.myFriends);
		Label headerLabel = new Label(headerText, skin, "label_tiny");
		headerLabel.setWrap(true);
		headerLabel.setColor(Color.LIGHT_GRAY);
		listTable.add(headerLabel).width(listWidth-ds*3)
			.padLeft(rowPad2).padRight(rowPad2).padTop(rowPad).padBottom(rowPad);	
		listTable.row();
		
		if (count>0) {
			// For example, 5 friends with 2 online reads "Friends : 5  (2 Online)", with the words
			// localized.
			String legend = Strings.localize(app, Strings.friends)+" : "+count+"  ("+online+" "+Strings.localize(app, Strings.online)+")";
			Label onlineLabel = new Label(legend, skin, "label_tiny");
			onlineLabel.setWrap(true);
			onlineLabel.setColor(Color.GREEN);
			listTable.add(onlineLabel).width(listWidth-ds*3)
			.padLeft(rowPad2).padRight(rowPad2).padBottom(rowPad);	
			listTable.row();			
		}

		if (players == null || players.size() == 0) {
			String message = Strings.localize(app, players == null ? Strings.loadingData : Strings.noData);
			Label label = new Label(message, skin, "label_small");
			label.setAlignment(Align.center);
			table.row();
			table.add(label).width(width).height(height * 2 );
			table.row();
			// A status message counts as two row heights toward the filler calculation.
			currentY += height * 2 + height * 0;
		} else {
			for (int i = 0; i < players.size(); i++) {
				final Credentials player = players.get(i);
				PlayerRow row = new PlayerRow(skin);
				// Rows alternate backgrounds, with dark on even indexes and bright on odd ones.
				row.fillRow(width, player.online, drawables.get(player.avatar), player.username, (i%2)==0 ? darkDrawable : brightDrawable);
				// The name embeds the id, for example "player.7".
				row.setName("player." + player.playerId);
				table.row();
				table.add(row).width(width);
				// The row is packed so that getHeight below returns its laid-out height.
				row.pack();
				// player is final on each pass, so each row's tap confirms the removal of its own
				// friend.
				row.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						confirmRemove(player.username, player.playerId);
					}
				});

				currentY += row.getHeight();
			}
		}		
		
		// pad the list with an empty cell so it fills the remaining screen height
		float height2 = stage.getHeight()  - currentY;	
		// For example, a stage height of 900, rows totalling 400 and a height of 60 give 900 - 400
		// - 120 = 380, or 260 on a portrait stage.
		height2 = height2 - height* 2; 
		if (stage.getHeight()  > stage.getWidth())
			height2 = height2 - height* 2; 
		
		if (height2>0) {
			table.row();
			table.add(new Table()).size(width, height2);
		}
			
		ScrollPane pane = new ScrollPane(table, skin,  "scrollpane_transparent");
		listTable.add(pane).width(width);
		// Horizontal scrolling is disabled and vertical scrolling stays on.
		pane.setScrollingDisabled(true, false);
		scrollPane = pane;
	}	
	
	@Override
	public void buildContent(Stage stage) {
		this.stage = stage;
		final float screenWidth = stage.getWidth();
		final float screenHeight = stage.getHeight();
		final float ds = app.getAssets().getSettings().unitLarge;

		// LEDs are looked up once per build, before refreshList creates any rows that use them.
		ledOff = app.getAssets().getUiAtlas().findRegion("led0");
		ledOn = app.getAssets().getUiAtlas().findRegion("led1");

		// Landscape uses 75% of the width and portrait 92%. The result is rounded to whole pixels.
		if (screenWidth > screenHeight)
			listWidth = screenWidth * 0.75f;
		else
			listWidth = screenWidth * 0.92f;
		// For example, a landscape stage 1280 wide gives 960.
		listWidth = Math.round(listWidth);

		final float rowPad2 = ds / 4;
		this.pad(ds);
		this.padTop(ds * 3);
		final Skin skin = this.getSkin();

		listTable = new Table(skin);
		this.add(listTable).expand().fill();
		row();

		Table buttonsTable = new Table(skin);
		this.add(buttonsTable);
	
		// Builds the list once in its "loading" state, so the buttons below have a layout before
		// the server replies.
		refreshList(null);
						
		TextButton addButton = new TextButton(Strings.localize(app, Strings.addFriendTitle), skin, "button_big");
		addButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				promptAddPlayer();
			}
		});
		// Both buttons are 95% of listWidth wide and 10% taller than their natural height.
		buttonsTable.add(addButton).size(listWidth*0.95f, addButton.getHeight() * 1.1f).padTop(rowPad2).expand()
				.padLeft(ds).padRight(ds);
		buttonsTable.row();
		
		TextButton okButton = new TextButton(Strings.localize(app, Strings.close), skin, "button_big");
		okButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Close only hides the dialog and does not call callback.
				hide();
			}
		});
		buttonsTable.add(okButton).size(listWidth*0.95f, okButton.getHeight() * 1.1f).padTop(rowPad2).expand()
				.padLeft(ds).padRight(ds);
		buttonsTable.row();
		
		// This runs last because the reply rebuilds listTable, which must already be in place.
		loadPlayers();
	}

	@Override
	public void hide() {
		super.hide();
	}

	public void showTextInput(Input.TextInputListener listener, String title, String text, String hint) {
		// Non-blank preset text clears the hint, so the two are never shown together.
		if (!StringUtils.isBlank(text))
			hint = "";
		PlatformInput pi = app.getPlatform();
		// Without a platform input the standard libGDX text dialog is used, and the same listener
		// gets the result either way.
		if (pi == null) {
			Gdx.input.getTextInput(listener, title, text, hint);
		} else {
			pi.showTextInput(listener, title, text, hint);
		}
	}

	/**
	 * One friend row with three columns: a status LED (10% of the width), an icon (12%) and a
	 * wrapped name (70%).
	 */
	public class PlayerRow extends Table {
		Skin skin;

		public PlayerRow(Skin skin) {
			super(skin);
			this.skin = skin;
		}

		/**
		 * Builds the three columns and fills them from the arguments. online picks both the LED
		 * region and the name colour.
		 */
		public void fillRow(float width, boolean online, TextureRegion icon, String name, Drawable back) {
			// Nothing is drawn while the list is in its loading (null) state.
			if (players == null)
				return;
			
			if (back!=null)
				this.setBackground(back);
			
			final float ds = FriendsDialog.this.app.getAssets().getSettings().unitLarge;
			final float rowPad2 = ds / 4;
			// The icon side is three font heights and the LED half that. For example, a font
			// height of 20 gives 60 and 30.
			final float height = SkinUtils.getFontHeight(skin, "default") * 3.0f;
			final float width2 = width * 0.7f;

			final Table leftCol = new Table();
			final Table midCol = new Table();
			final Table rightCol = new Table();
			add(leftCol).width(width * 0.1f);
			add(midCol).width(width * 0.12f);
			add(rightCol).width(width2);

			TextureRegion led = FriendsDialog.this.ledOff;
			if (online) {
				led = FriendsDialog.this.ledOn;
			}
			
			// The LED and the icon are left out when their region is missing, so their columns
			// stay empty.
			if (led!=null) {
				Image image = new Image(new TextureRegionDrawable(led));
				image.setSize(height/2, height/2);
				image.setScaling(Scaling.fill);
				leftCol.add(image).size(height/2, height/2);				
			}
			
			if (icon != null) {
				Image image = new Image(new TextureRegionDrawable(icon));
				image.setSize(height, height);
				image.setScaling(Scaling.fill);
				midCol.add(image).height(height);
			}

			Label label = new Label(name, skin, "label_outline");
			label.setWidth(width2);
			label.setWrap(true);
			if (online) {
				label.setColor(Color.GREEN);
			}
			// The name cell is 95% of its column and wraps, so long names add lines rather than
			// width.
			rightCol.add(label).width(width2*0.95f).pad(ds);
			// This lets taps on the row's own area, not just its children, reach the removal
			// listener.
			this.setTouchable(Touchable.enabled);
			this.pad(rowPad2);			
		}
	}
}

/*
 * Shows the blocked-players list in a popup and lets the user unblock entries. buildContent sizes
 * the dialog from the stage, draws the list in its loading state through setPlayers(null), adds a
 * Close button and then calls loadPlayers. loadPlayers fetches the list behind a progress dialog
 * that cannot be dismissed and hands the parsed entries to setPlayers. Tapping a row asks for
 * confirmation, and confirming calls unblockPlayer, which on success redraws from a copy of the
 * list without that id. The players field, contentTable and stage are shared by setPlayers and the
 * PlayerRow rows, so buildContent must run before any of them.
 */
package app.ui.dialog;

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
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;

public class BlockedUsersDialog extends PopupDialog {

  /**
   * Inner, non-static row so fillRow can read the dialog's app and players fields.
   */
  public class PlayerRow extends Table {

    /**
     * Kept so fillRow can look up font heights and label styles after construction.
     */
    Skin skin;

    public PlayerRow(Skin skin) {
      super(skin);

      this.skin = skin;
    }

    // display a row with portrait & username
    public void fillRow(float width, float rowHeight, TextureRegion portrait, String username, Drawable bgStyle) {

      // This checks the outer dialog's list, not this row. setPlayers assigns that list before
      // building rows, so the check passes when called from there.
      if (players == null)
        return;

      if (bgStyle != null)
        setBackground(bgStyle);

      // Row padding is a quarter of the large unit, while the username cell below uses the full
      // unit as its pad.
      float innerPad = app.getAssets().getSettings().unitLarge / 4;

      float w3 = width * 0.70f; // player details width

      // The portrait side follows the default font height, so portraits grow with the text size
      // rather than with the stage.
      float pSize = SkinUtils.getFontHeight(skin, "default") * 3;

      Table portraitTable = new Table();
      Table levelTable = new Table();
      Table playerTable = new Table();

      // The three columns take 10%, 12% and 70% of the row width, 92% in all.
      add(portraitTable).width(width * 0.10f);
      add(levelTable).width(width * 0.12f);
      add(playerTable).width(width * 0.70f);

      // add portrait image & username label.
      if (portrait != null) {
        Drawable portraitDrawable = new TextureRegionDrawable(portrait);
        Image playerPortrait = new Image(portraitDrawable);
        playerPortrait.setSize(pSize, pSize);
        // Scaling.fill keeps the region's aspect ratio while covering the pSize square, so a
        // non-square portrait can spill past it on one axis.
        playerPortrait.setScaling(Scaling.fill);
        // Only the cell height is fixed here, and the portrait column's width comes from the 10%
        // set above.
        portraitTable.add(playerPortrait).height(pSize);
      }

      Label lblUsername = new Label(username, skin, "label_outline");
      lblUsername.setWidth(w3);
      lblUsername.setWrap(true);
      // The cell is fixed at 95% of w3 and the label wraps, so a long name breaks onto more lines
      // and makes the row taller instead of wider.
      playerTable.add(lblUsername).width(w3 * 0.95f).pad(app.getAssets().getSettings().unitLarge);

      // A Table normally passes touches only to its children, so this lets a tap on the row's own
      // area reach the ClickListener that setPlayers adds.
      setTouchable(Touchable.enabled);

      pad(innerPad);
    } // fillRow

  } // PlayerRow class

  /**
   * The list currently shown. It is null while the first request is pending and is otherwise the
   * last parsed or edited list. setPlayers always replaces it with a new list and never edits it
   * in place.
   */
  private ArrayList<Credentials> players = null;
  private ScrollPane scrollPane;
  private Table contentTable;
  private AppContext app;
  private ResultListener listener;
  /**
   * Looks up avatar regions by the key each entry carries.
   */
  private RegionCache skinCache;
  /**
   * Supplies the panel and row background drawables from packed colour values.
   */
  private DrawableCache drawableCache;
  private ServerApi matchClient;
  /**
   * Set in buildContent. The progress and confirm dialogs are shown on it, and setPlayers reads
   * its size, so it is null until buildContent runs.
   */
  private Stage stage;
  /**
   * Default content width, which buildContent replaces from the stage size before any list is
   * built.
   */
  private float dialogWidth = 600f;

  /**
   * Only stores its dependencies. Widgets are built later in buildContent, once the stage is
   * known.
   */
  public BlockedUsersDialog(AppContext app, String title, ResultListener listener) {
    super(title, app.getSkin(), "dialog");
    this.app = app;
    this.listener = listener;
    this.skinCache = new RegionCache(app.getAssets().getAvatarAtlas());
    this.drawableCache = new DrawableCache();
    this.matchClient = ServerApi.getInstance();
  }

  /**
   * Builds the dialog with the localized blocked-users title and shows it on the given stage.
   */
  public static void open(final AppContext app, Stage stage, ResultListener listener) {

    String title = Strings.localize(app, Strings.blockedUsers);
    BlockedUsersDialog dialog = new BlockedUsersDialog(app, title, listener);

    dialog.show(stage);
  }

  /**
   * The request is sent only after the progress dialog reports it is shown, and both callbacks
   * hide that dialog first, so it is closed on either path.
   */
  private void loadPlayers() {

    new WaveTextDialog(app, Strings.localize(app, Strings.sendingData), new WaveTextDialog.ShownListener() {

      @Override
      public void onShown(final WaveTextDialog dialog) {

        matchClient.requestBlockedList(new ServerApi.ResponseCallback() {

          @Override
          public void onError(int errorCode, String errorString) {
            dialog.hide();
            ErrorMessages.showError(listener, app, errorCode, errorString);

            // After the error message, code 21 also reports onDone to the listener. Other codes
            // leave the loading placeholder or the current list on screen.
            if (errorCode == 21)
              listener.onDone();
          }

          @Override
          public void onSuccess(String data) {

            dialog.hide();

            // A fresh local list that shadows the field. The field changes only when setPlayers
            // runs.
            ArrayList<Credentials> players = new ArrayList<Credentials>();

            // Entries are split on '|', and each one carries its id after ";I=", its name after
            // ";N=" and its token after ";A=". Empty or null data yields an empty list, not null.
            if (!StringUtils.isEmpty(data)) {

              String[] playersList = StringUtils.split(data, '|');

              if (playersList != null && playersList.length > 0) {

                for (String playerData : playersList) {

                  Credentials cred = new Credentials();

                  cred.playerId = StringUtils.getInt(playerData, ";I=");
                  cred.username = StringUtils.getValue(playerData, ";N=");
                  cred.avatar = StringUtils.getValue(playerData, ";A=");

                  // Entries with an id of zero or less, or with no name, are dropped.
                  if (cred.playerId > 0 && !StringUtils.isEmpty(cred.username)) {
                    players.add(cred);
                  }
                }
              }
            }

            // Redraws the whole list in place of the loading placeholder, or shows the no-data
            // message when nothing survived the filter.
            setPlayers(players);
          }
        });

      }
    }).disableDismiss().show(stage);
  }

  /**
   * Sends the unblock for playerId. On success it does not fetch again but shows the current list
   * without that entry.
   */
  private void unblockPlayer(final int playerId) {

    new WaveTextDialog(app, Strings.localize(app, Strings.sendingData), new WaveTextDialog.ShownListener() {

      @Override
      public void onShown(final WaveTextDialog dialog) {

        matchClient.requestUnblock(playerId, new ServerApi.ResponseCallback() {

          @Override
          public void onError(int errorCode, String errorString) {

            dialog.hide();
            ErrorMessages.showError(listener, app, errorCode, errorString);

            if (errorCode == 21)
              listener.onDone();
          }

          @Override
          public void onSuccess(String data) {

            dialog.hide();

            // remove player from list.
            ArrayList<Credentials> players = new ArrayList<Credentials>();

            // The copy leaves the old list untouched while the new one is built. With no current
            // list the copy is empty and the loop below does nothing.
            if (BlockedUsersDialog.this.players != null && BlockedUsersDialog.this.players.size() > 0)
              players.addAll(BlockedUsersDialog.this.players);

            // The loop stops at the first match, so if an id appeared twice, the later copy would
            // stay listed.
            for (int i = 0; i < players.size(); ++i) {

              if (players.get(i).playerId == playerId) {
                players.remove(i);
                break;
              }
            }

            setPlayers(players);
          }
        });

      }
    }).disableDismiss().show(stage);
  }

  /**
   * Only the confirm callback calls unblockPlayer. The username is passed in just for display.
   */
  private void confirmUnblock(String username, final int playerId) {

    // The color tag tints the username line below the confirmation text.
    String msg = Strings.localize(app, Strings.unblockConfirm) + "\n\n" + "[#80FF80]" + username;

    ConfirmDialog dlg = new ConfirmDialog(app.getSkin(), Strings.localize(app, Strings.unblockPlayer), msg,
        Strings.localize(app, Strings.yes), Strings.localize(app, Strings.no), new ConfirmDialog.ConfirmCallback() {

          @Override
          public void confirm() {
            unblockPlayer(playerId);
          }
        });

    dlg.show(stage);
  }

  // display players
  private void setPlayers(ArrayList<Credentials> players) {

    // This is assigned before any row is built, because fillRow returns early while this field is
    // null.
    this.players = players;

    // Clearing first means each call replaces the previous label and pane instead of stacking
    // another set below them.
    if (contentTable != null)
      contentTable.clearChildren();

    Skin skin = getSkin();

    float u = app.getAssets().getSettings().unitLarge;
    float pad = u / 2;
    float p2 = u / 4;
    // A row is five font heights tall, and a portrait is three.
    float rowHeight = SkinUtils.getFontHeight(skin, "default") * 5;

    // background, plus even & odd colors for consecutive rows.
    Drawable background = drawableCache.get(0x202020A0), bgEven = drawableCache.get(0x60606060),
        bgOdd = drawableCache.get(0xAAAAAA60);

    // Rows go into this inner table, which the scroll pane later wraps. Only the info label sits
    // outside the scrolling part.
    Table content = new Table(skin);
    contentTable.setBackground(background);

    float w1 = dialogWidth; // width for content

    // The help text appears only for a loaded but empty list. Null and non-empty lists both show
    // the list heading.
    String txt = Strings.localize(app, players != null && players.size() == 0 ? Strings.blockHelp : Strings.myBlockedUsers);

    // info label at the start.
    Label lblInfo = new Label(txt, skin, "label_tiny");
    lblInfo.setWrap(true);
    lblInfo.setColor(Color.LIGHT_GRAY);

    // The label is three units narrower than the content, so it wraps inside the panel with room
    // for the side pads.
    contentTable.add(lblInfo).width(dialogWidth - u * 3).padLeft(p2).padRight(p2).padTop(pad).padBottom(pad);
    contentTable.row();

    float contentHeight = 0;

    if (players == null || players.size() == 0) {

      // Null means the request has not answered yet. An empty list means the server returned no
      // valid entries.
      txt = Strings.localize(app, players == null ? Strings.loadingData : Strings.noData);

      Label lblLoading = new Label(txt, skin, "label_tiny");
      lblLoading.setAlignment(Align.center);

      content.row();
      content.add(lblLoading).width(w1).height(rowHeight * 2);
      content.row();
      // The status message counts as two row heights when the filler height is worked out below.
      contentHeight += rowHeight * 2;
    } else {

      for (int i = 0; i < players.size(); ++i) {

        final Credentials player = players.get(i);

        PlayerRow row = new PlayerRow(skin);

        // When this gives null, fillRow leaves the portrait column empty.
        TextureRegion portrait = skinCache.get(player.avatar);
        String uname = player.username;
        // Rows alternate backgrounds, starting with bgEven at index 0.
        Drawable bgStyle = i % 2 == 0 ? bgEven : bgOdd;

        row.fillRow(w1, rowHeight, portrait, uname, bgStyle);
        // The row name embeds the id, e.g. "player.42".
        row.setName("player." + player.playerId);

        content.row();
        content.add(row).width(w1);

        // The row is packed first so that getHeight returns its laid-out height for contentHeight.
        row.pack();

        // The final player captured here keeps each row's click bound to its own entry.
        row.addListener(new ClickListener() {

          @Override
          public void clicked(InputEvent event, float x, float y) {
            confirmUnblock(player.username, player.playerId);
          }
        });

        contentHeight += row.getHeight();
      }
    }

    // Filler height is the stage height minus the rows minus two row heights, e.g. a stage of 1000
    // with rows totalling 300 and rowHeight 50 gives 600, and a portrait stage takes off another
    // 100 to leave 500. No filler is added when this is zero or less.
    float h = stage.getHeight() - contentHeight - rowHeight * 2;

    if (stage.getHeight() > stage.getWidth())
      h -= rowHeight * 2;

    if (h > 0) {

      content.row();
      content.add(new Table()).size(w1, h);
    }

    ScrollPane scrollPane = new ScrollPane(content, skin, "scrollpane_transparent");
    // The pane takes the content width. Its height comes from contentTable, which buildContent
    // lets expand and fill.
    contentTable.add(scrollPane).width(w1);
    // Only vertical scrolling is left enabled.
    scrollPane.setScrollingDisabled(true, false);

    this.scrollPane = scrollPane;
  }

  @Override
  public void buildContent(Stage stage) {

    // The stage is kept because setPlayers sizes its filler from it and the dialogs are shown on
    // it.
    this.stage = stage;

    float w = stage.getWidth(), h = stage.getHeight(), u = app.getAssets().getSettings().unitLarge;

    // Landscape uses 75% of the stage width and portrait uses 92%, e.g. 1280 wide gives 960.
    if (w > h)
      dialogWidth = Math.round(w * 0.75f);
    else
      dialogWidth = Math.round(w * 0.92f);

    pad(u);
    padTop(u * 3);

    Skin skin = getSkin();

    // contentTable takes all spare space, so the button row below keeps its natural height.
    add(contentTable = new Table(skin)).expand().fill();

    row();

    Table buttonSection = new Table(skin);
    add(buttonSection);

    // Passing null shows the loading placeholder until the request answers. It must run after
    // contentTable is created and stage is stored, because setPlayers uses both.
    setPlayers(null);

    String btnTxt = Strings.localize(app, Strings.close);
    TextButton btnDone = new TextButton(btnTxt, skin, "button_big");

    btnDone.addListener(new ClickListener() {

      @Override
      public void clicked(InputEvent event, float x, float y) {
        // Close only hides the dialog and does not call the listener.
        hide();
      }
    });

    // The button spans 95% of the dialog width and is 10% taller than its natural height.
    buttonSection.add(btnDone).size(dialogWidth * 0.95f, btnDone.getHeight() * 1.1f).padTop(u / 4).expand().padLeft(u).padRight(u);
    buttonSection.row();

    // The fetch starts last, after the layout exists, because the reply calls setPlayers, which
    // writes into contentTable.
    loadPlayers();
  }

  @Override
  public void hide() {

    super.hide();
  }
}

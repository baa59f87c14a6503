/*
 * Shows a popup asking to block and report a player, with two toggle rows for the reasons, a block
 * button and a close button. The rows share one ClickListener, which flips option1Checked or
 * option2Checked and swaps the row's box image. The block button calls confirm. confirm packs both
 * flags into a number, shows a progress dialog on the stage kept by buildContent, and sends the
 * report from that dialog's shown callback. On success the player id is added to the current
 * game's list and the parent and optional callback are told.
 */
package app.ui.dialog;

import app.online.protocol.ServerApi;
import app.online.protocol.ErrorMessages;
import app.ui.AppContext;
import app.ui.ResultListener;
import app.ui.Strings;
import app.ui2.DrawableCache;
import app.ui2.Drawables;
import app.ui2.OptionRow;
import app.ui2.PopupDialog;
import app.ui2.SkinUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

// Dialog with two checkbox options whose flags are sent to the server on confirmation.
public class BlockUserDialog extends PopupDialog {

  /**
   * Optional hook for the caller of show; only the success path of confirm calls it.
   */
  public interface OnDoneListener
  {
    public void onComplete();
  }

  private static final Color BACKGROUND_COLOR = new Color(0xFF5722FF);

  /**
   * Both start unchecked and only the row listener changes them; confirm reads them when the block
   * button is pressed.
   */
  boolean option1Checked = false;
  boolean option2Checked = false;

  private final ResultListener parent;
  private final int playerId;
  private final String playerName;
  /**
   * May be null.
   */
  private OnDoneListener callback;
  private final AppContext app;
  private ServerApi server;
  private Stage stage;

  /**
   * Keeps its arguments and the ServerApi singleton; nothing is laid out until buildContent.
   */
  public BlockUserDialog(AppContext app, String name, ResultListener parent, int playerId, String playerName, OnDoneListener callback) {
    super(name, app.getSkin(), "dialog");
    this.app = app;
    this.parent = parent;
    this.playerId = playerId;
    this.playerName = playerName;
    this.callback = callback;
    this.server = ServerApi.getInstance();
  }

  private void confirm() {
    
    // The game id is read when the block button is pressed, not when the server call runs later
    // from the confirm dialog.
    final int gameId = server.getGameId();

    // Bit mask sent as the report flags: the first option adds 1 and the second adds 2. Both
    // checked gives 3, neither gives 0.
    int flags = (option1Checked ? 1:0) + (option2Checked ? 2:0); 
    // This uses the stage stored by buildContent, so confirm() only works after the dialog has
    // been built. Dismiss is disabled, so the confirm dialog stays up until the server answers.
    new WaveTextDialog(app, Strings.localize(app, Strings.sendingData), new WaveTextDialog.ShownListener() {
        @Override
        public void onShown(final WaveTextDialog dialog) {
          // The player is reported by playerId, with the flags and an empty string.
          server.reportUser(playerId, gameId, flags, "", new ServerApi.ResponseCallback() {

              @Override
              public void onSuccess(String response) {

                // The player is marked as blocked locally only after the server accepts the report.
                server.getCurrentGame().addId(playerId, true);

                dialog.hide();

                // The confirmation text is prefixed with a colour tag.
                parent.onResult("[#CCFFCC]" + Strings.localize(app, Strings.reportSent));
                parent.onDone();
                // The callback is optional and runs only on success, after the parent has been
                // notified.
                if (callback != null)
                  callback.onComplete();
              }

              @Override
              public void onError(int code, String message) {
                dialog.hide();
                // The message goes out through the parent before any onDone call.
                ErrorMessages.showError(parent, app, code, message);
                // Error code 21 also closes the parent flow. Any other error leaves the parent
                // open after the message is shown.
                if (code == 21)
                  parent.onDone();
              }
          });
        }
    }).disableDismiss().show(stage);
  }

  /**
   * Creates the dialog with the localized block title and shows it on the stage.
   */
  public static void show(AppContext app, Stage stage, ResultListener parent, int playerId, String playerName, OnDoneListener callback) {
    new BlockUserDialog(app, Strings.localize(app, Strings.userBlock), parent, playerId, playerName, callback).show(stage);
  }

  @Override
  public void buildContent(Stage stage) {

    // Kept for confirm(), which shows its confirm dialog on this same stage.
    this.stage = stage;

    float vw = stage.getWidth();
    float vh = stage.getHeight();
    // The large layout unit; every padding below derives from it.
    float k = app.getAssets().getSettings().unitLarge;

    // Dimensions relative to the viewport size
    float w = Math.round(vw * ((vw > vh) ? 0.75f : 0.92f));
    // Whole-pixel insets derived from k: a half and a quarter. For example, k = 10 gives 5 and 2.
    float pad = (int)(k/2);
    float pad1 = (int)(k/4);

    // insets
    pad(k);      
    // Three units of top padding, against one unit on the other sides.
    padTop(3 * k);

    // Unchecked and checked box images, which the row listener swaps.
    TextureRegion boxRegion = app.getAssets().getUiAtlas().findRegion("grey_box");
    TextureRegion tickRegion = app.getAssets().getUiAtlas().findRegion("blue_boxCheckmark");

    Skin skin = getSkin();

    Table content = new Table(skin);
    // The content row takes all spare space; the button table below keeps its natural size.
    add(content).expand().fill();
    row();

    // Build the dialog
    Table buttonTable = new Table(skin);
    add(buttonTable);

    // RGBA8888 dark grey at alpha 0x40, so the pressed state only slightly darkens the row.
    SpriteDrawable pressedTextBox = new DrawableCache().get(0x20202040);

    {
      // The table inside the scroll pane: the intro labels, then the option rows.
      Table table = new Table(skin);

      Label lbl = null;

      float scrollWidth = w * 0.95f;
      // Each option row is four default-font lines high, so a 20-pixel font gives 80.
      float btnHeight = 4f * SkinUtils.getFontHeight(skin, "default");

      // The name follows the localized text after a space, behind a colour tag.
      lbl = new Label(Strings.localize(app, Strings.youWillBlock) + " [#FFBBBB]" + this.playerName, skin, "default");
      lbl.setWrap(true);
      table.add(lbl).width(scrollWidth).padLeft(pad1).padTop(pad).padBottom(pad);
      table.row();
      lbl = new Label(Strings.localize(app, Strings.blockInfo), skin, "label_small");
      lbl.setWrap(true);
      table.add(lbl).width(scrollWidth).padLeft(pad1).padTop(pad).padBottom(pad);
      table.row();

      // Option rows
      {
        float rowHeight = 2 * app.getAssets().getSettings().unitMedium;
        // One listener serves both rows and tells them apart by actor name. The names set with
        // setName below must match these strings exactly.
        ClickListener listener = new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
              // getListenerActor is the row the listener was added to, not the touched child, so
              // the cast holds for both rows.
              final Actor actor = event.getListenerActor();
              OptionRow row = (OptionRow)actor;
              boolean checked = false;
              // An actor with any other name leaves both flags alone and shows the unchecked box.
              if (actor.getName().equals("option1"))
              {
                option1Checked = !option1Checked;
                checked = option1Checked;
              }
              else if (actor.getName().equals("option2"))
              {
                option2Checked = !option2Checked;
                checked = option2Checked;
              }
              // The row's box image follows the new flag value.
              row.update(null, checked ? tickRegion : boxRegion);
            }
        };
        // simple checkbox option 1
        OptionRow check1 = new OptionRow(skin);
        check1.pad(pad);
        check1.setItem(scrollWidth, btnHeight, 
          Strings.localize(app, Strings.inappropriateNick), boxRegion, pressedTextBox, rowHeight);
        check1.setName("option1");
        check1.addListener(listener);

        // The rows go spacer, option 1, spacer, option 2, so a transparent rule comes before each
        // option.
        table.row();

        // Fully transparent rules, so they act as spacers rather than visible lines.
        Image mHorizontalRule = Drawables.solidRect(Color.CLEAR, 0, 0, 1, 1);
        // The rule is 1% of the row height, but never less than 1 pixel.
        table.add(mHorizontalRule).size(scrollWidth, Math.max(1f, btnHeight / 100)).pad(pad1);
        table.row();
        // Fixed to scrollWidth by btnHeight, with quarter-unit side padding.
        table.add(check1).size(scrollWidth, btnHeight).padLeft(pad1).padRight(pad1);

        // simple checkbox option 2
        OptionRow check2 = new OptionRow(skin);
        check2.pad(pad);
        check2.setItem(scrollWidth, btnHeight, 
          Strings.localize(app, Strings.offensiveMessages), boxRegion, pressedTextBox, rowHeight);
        check2.setName("option2");
        check2.addListener(listener);
        table.row();

        Image mHorizontalRule2 = Drawables.solidRect(Color.CLEAR, 0, 0, 1, 1);
        table.add(mHorizontalRule2).size(scrollWidth, Math.max(1f, btnHeight / 100)).pad(pad1);
        table.row();
        table.add(check2).size(scrollWidth, btnHeight).padLeft(pad1).padRight(pad1);
      }

      ScrollPane scrollPane = new ScrollPane(table, skin, "scrollpane_transparent");
      // The pane width matches the labels and rows, so nothing needs horizontal room.
      content.add(scrollPane).width(scrollWidth);
      // Only vertical scrolling is allowed; the content width is fixed to scrollWidth.
      scrollPane.setScrollingDisabled(true, false);
    }

    {
      // Block does not hide this dialog; the progress dialog from confirm is shown over it.
      final TextButton btn = new TextButton(Strings.localize(app, Strings.userBlockTitle), skin, "button_big");
      btn.addListener(new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
          confirm();
        }
      });
      // 95% of w wide, so w = 760 gives 722, and 10% above the preferred height.
      buttonTable.add(btn).size(w * 0.95f, btn.getHeight() * 1.1f).padTop(pad1).expand().padLeft(k).padRight(k);
      buttonTable.row();
    }
    {
      final TextButton btn = new TextButton(Strings.localize(app, Strings.close), skin, "button_big");
      btn.addListener(new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
          // Closing sends nothing.
          hide();
        }
      });
      buttonTable.add(btn).size(w * 0.95f, btn.getHeight() * 1.1f).padTop(pad1).expand().padLeft(k).padRight(k);
      buttonTable.row();
    }
  }

  @Override
  public void hide() {
      super.hide();
  }
}

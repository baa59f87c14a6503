/*
 * Shows an account menu of four localized buttons, each opening another dialog chosen by its
 * index, plus a close button. Each menu button carries its index as user object and is named
 * "but_user_opt" plus the index. One shared click listener handles every button: it dispatches on
 * that index, or hides the menu when a button without an index is named "close". The caller's
 * ResultListener is passed on to whichever dialog opens. After showing, onShown may add a reminder
 * label to the first button.
 */
package app.ui.dialog;

import app.ui.AppContext;
import app.ui.ResultListener;
import app.ui.Strings;
import app.online.protocol.Credentials;
import app.online.protocol.ServerApi;
import app.ui2.LabelFactory;
import app.ui2.PopupDialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class UserOptionsDialog extends PopupDialog {

    AppContext context;
    ResultListener callback;

    public UserOptionsDialog(AppContext app, String title, ResultListener OnClose) {
        super(title, app.getSkin(), "dialog");
        this.context = app;
        this.callback = OnClose;

    }

    public static void showDialog(AppContext app, Stage stage, ResultListener OnClose) {
        String title = Strings.localize(app, Strings.accountOptions);
        PopupDialog dialog = new UserOptionsDialog(app, title,OnClose);
        dialog.show(stage);
    }

    /**
     * Text size is truncated to int here. Width example: 1280×720 landscape gives unit round(1280
     * × 0.65) = 832, and 720×1280 portrait gives round(720 × 0.85) = 612; that width is used for
     * every button.
     */
    @Override
    public void buildContent(Stage stage) {
        float width = stage.getWidth();
        float height = stage.getHeight();
        float textSize = (int) context.getAssets().getSettings().unitLarge;
        int edge = (int) (textSize / 2);
        int spaceY = (int) (textSize / 4);

        pad(textSize);
        padTop(textSize*3);

        Skin skin = getSkin();
        Table scrollTable = new Table(skin);
        add(scrollTable).expand().fill().padTop(spaceY);
        row();
        Table controlsRow = new Table(skin);
        add(controlsRow);

        // Text input fields
        float unit = Math.round(width > height ? width * 0.65f : width * 0.85f);
        Table editTable = new Table(skin);
        ClickListener inputFieldListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor actor = event.getListenerActor();
                // Menu buttons carry an Integer index, which the cast below unboxes. The close
                // button has none and is recognized by its name. Indices outside 0–3 do nothing.
                if (actor.getUserObject() != null) {
                    int option = (int ) actor.getUserObject();
                    switch (option) {
                        case 0:
                            RegisterDialog.show(context, stage,callback);
                            break;
                        case 1:
                            CredentialsDialog.showDialog(context, stage, callback);
                            break;
                        case 2:
                            FriendsDialog.show(context, stage, callback);
                            break;
                        case 3:
                            BlockedUsersDialog.open(context, stage, callback);
                            break;
                    }
                } else {
                    if (actor.getName().equals("close"))
                        hide();
                }
            }
        };
        // Button order is fixed by index and must match the switch in the listener above.
        for (int index=0; index<4; index++) {
            String text = "";
            switch (index) {
                case 0:
                    text = Strings.localize(context, Strings.playerEdit);
                    break;
                case 1:
                    text = Strings.localize(context, Strings.recoverAccount);
                    break;
                case 2:
                    text = Strings.localize(context, Strings.friends);
                    break;
                case 3:
                    text = Strings.localize(context, Strings.blockedUsers);
                    break;
            }
            TextButton textButton = new TextButton(text + "...", skin, "button_big");
            textButton.getLabel().setFontScale(0.85f);
            // This name lets onShown find the first button through findActor.
            textButton.setName("but_user_opt"+index);
            textButton.setUserObject(Integer.valueOf(index));
            textButton.addListener(inputFieldListener);
            // The first button is 1.45 times its natural height and the others 1.25 times, e.g. a
            // 60-unit button becomes 87 or 75.
            editTable.add(textButton).size(unit, Math.round(textButton.getHeight()*(index==0?1.45f:1.25f))).padTop(edge)
                    .expand().padLeft(spaceY).padRight(spaceY);
            editTable.row();
        }

        ScrollPane editPane = new ScrollPane(editTable,skin, "scrollpane_transparent");
        scrollTable.add(editPane);
        editPane.setScrollingDisabled(true, false);

        // Control buttons
        TextButton textButton = new TextButton(Strings.localize(context, Strings.close),
                skin,
                "button_big");
        textButton.setName("close");
        textButton.addListener(inputFieldListener);
        controlsRow.add(textButton).size(unit, textButton.getHeight() * 1.1f).padTop(textSize).expand().padLeft(edge).padRight(edge);
        controlsRow.row();
    }

    /**
     * Adds a yellow hint label to the first button only when a profile exists, its password is not
     * encrypted and it is not verified. If the button is not found, nothing is added.
     */
    @Override
    public void onShown(Stage stage) {
        Credentials profile = ServerApi.getInstance().getUserProfile();
        if (profile != null && !profile.isPasswordEncrypted() && !profile.verified) {
            TextButton button = stage.getRoot().findActor("but_user_opt0");
            if (button != null) {
                String text = Strings.localize(context, Strings.verifyWithPinHint);
                LabelFactory.addLabel(button, text, getSkin(), "label_tiny", 0.5f, 0.15f,Align.center).setColor(Color.YELLOW);
            }
        }
    }
}

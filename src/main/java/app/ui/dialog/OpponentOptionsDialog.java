/*
 * Builds a small popup that offers two actions on an opponent, plus a Close button. The static
 * show makes the dialog with a localized title and shows it on the given stage. buildContent,
 * given that stage, lays out a padded content table that holds a vertically scrolling column of
 * the two option buttons, with a footer row below it for Close. All three buttons share one click
 * listener. It maps the clicked button's user object to a ChoiceListener callback and then hides
 * the dialog.
 */
package app.ui.dialog;

import app.ui.AppContext;
import app.ui.Strings;
import app.ui2.PopupDialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Popup with two fixed options. A click reports the option's index through ChoiceListener, then
 * closes the dialog.
 */
public class OpponentOptionsDialog extends PopupDialog {

    AppContext owner;

    public interface ChoiceListener {
        void onFirstChoice();
        void onSecondChoice();
    }
    ChoiceListener listener;

    public OpponentOptionsDialog (AppContext owner, String title, ChoiceListener listener) {
        super (title, owner.getSkin(), "dialog");
        this.owner = owner;
        this.listener = listener;
    }

    public static void show (AppContext owner, Stage parent, ChoiceListener listener) {
        new OpponentOptionsDialog(owner, Strings.localize(owner, Strings.optionsDots), listener).show(parent);
    }

    @Override
    public void buildContent (Stage parent) {

        // Density
        float SD = (int) owner.getAssets().getSettings().unitLarge;
        // These are sizes in whole pixels taken from the large unit. With unitLarge 20 they are
        // 20, 10 and 5. A fractional unit such as 18.5 is cut to 18 first, which gives 18, 9 and
        // 4.
        int pu = (int) SD; // 1U
        int hpu = (int) (SD/2); // 0.5U
        int qpu = (int) (SD/4);// 0.25U
        float lx = parent.getWidth();
        float ly = parent.getHeight();

        // Layout
        this.pad (SD); this.padTop (SD * 3);
        Skin s = getSkin();

        Table content = new Table(s);
        // The content cell takes all the spare space, while the footer on its own row below keeps
        // its natural height.
        add(content).expand().fill().padTop(qpu);
        row();

        Table footer = new Table(s);
        add(footer);

        // Elements common width
        float bw = Math.round (lx > ly ? (lx * 0.65f) : (lx * 0.85f));

        // Option buttons
        Table buttons = new Table(s);
        // Shared by the option buttons and Close. Close has no user object, so it only hides. The
        // dialog hides after any click, even when the listener is null.
        ClickListener buttonClick = new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                Actor actor = event.getListenerActor();
                // The cast relies on the option buttons storing an Integer. Values other than 0
                // and 1 call neither callback.
                if (actor.getUserObject() != null && listener != null) {
                    int value = (Integer) actor.getUserObject();
                    if ( value == 0 )
                        listener.onFirstChoice();
                    else if ( value == 1 )
                        listener.onSecondChoice();
                }
                OpponentOptionsDialog.this.hide();
            }
        };

        for ( int i = 0; i < 2; ++i ) {
            String c = "";

            // Button label
            switch ( i ) {
                case 0: {
                    c = Strings.localize(owner, Strings.addToFriends);
                } break;

                case 1: {
                    c = Strings.localize(owner, Strings.reportOpponent);
                } break;
            }

            // Create button
            TextButton b = new TextButton ( c + "...", s, "button_big" );
            b.getLabel().setFontScale(0.85f);
            // The two buttons are named but_user_opt0 and but_user_opt1, so they can be found on
            // the stage by name.
            b.setName("but_user_opt" + i);
            // The click listener reads this index back: 0 calls onFirstChoice, 1 calls
            // onSecondChoice.
            b.setUserObject(new Integer(i));
            b.addListener(buttonClick);
            // bw is 65% of a landscape stage's width and 85% of a portrait one's: 800 wide by 480
            // high gives 520, and 480 by 800 gives 408. Each option is that wide and 1.35 times
            // its natural height tall, so 60 becomes 81.
            buttons.add(b)
                .size (bw, Math.round(b.getHeight() * 1.35f))
                .padTop(hpu).expand().padLeft(qpu).padRight(qpu);

            buttons.row();
        }

        // Scroll panel content
        ScrollPane sp = new ScrollPane (buttons, s, "scrollpane_transparent");
        content.add (sp);
        // Only vertical scrolling, so a long button list scrolls without horizontal drift.
        sp.setScrollingDisabled(true, false);

        // Close button
        Actor button = new TextButton ( Strings.localize(owner, Strings.close), s, "button_big" );
        button.setName("close");
        button.addListener (buttonClick);
        // Close is as wide as the options but only 1.1 times its natural height, and it sits a
        // full unit below the scroll pane.
        footer.add (button).size (bw, button.getHeight() * 1.1f).padTop (pu).expand()
            .padLeft(hpu).padRight(hpu);
        footer.row();
    }

    @Override
    public void onShown(Stage parent) {

    }

}

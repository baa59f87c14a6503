/*
 * Base for modal popup windows. show installs fresh listeners and has the subclass build its
 * content, remembers which outside actors held keyboard and scroll focus, packs and clamps the
 * size to createBounds, and adds an X close button when dismissable. It then takes stage focus,
 * runs an entrance action and calls the onShown hook last. While the dialog is the top actor, its
 * focus listener keeps focus from leaving it, and Back, Escape or a touch outside hides it unless
 * dismissal is off. hide hands focus back to the saved actors and blocks touches until the exit
 * action removes the dialog.
 */
package app.ui2;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;

public abstract class PopupDialog extends Window {
    Actor savedKeyboardFocus;
    Actor savedScrollFocus;
    FocusListener focusListener;
    InputListener inputListener;
    Actor closeButton;

    boolean dismissable = true;

    /**
     * Capture listener that cancels every touch while a hide animation runs; the hide sequence
     * removes it again before removing the dialog.
     */
    protected InputListener touchBlocker = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            event.cancel();
            return false;
        }
    };

    /**
     * Runs on every show, creating fresh listeners. setModal makes the window receive touches
     * outside itself while it is topmost, which lets the outside-touch check below see them.
     */
    private void installListeners(final Stage stage) {
        setModal(true);

        buildContent(stage);

        focusListener = new FocusListener() {
            private void focusChanged(FocusEvent event) {
                Stage stage = getStage();
                // Focus is guarded only while this dialog is the last child of the stage root,
                // drawn on top. Focus moving to an outside actor is cancelled unless that actor is
                // one of the saved focus holders, so hide can still restore them.
                if (stage != null && stage.getRoot().getChildren().size > 0
                        && stage.getRoot().getChildren().peek() == PopupDialog.this) {
                    Actor newFocusedActor = event.getRelatedActor();
                    if (newFocusedActor != null && !newFocusedActor.isDescendantOf(PopupDialog.this) &&
                            !newFocusedActor.equals(savedKeyboardFocus) &&
                            !newFocusedActor.equals(savedScrollFocus))
                        event.cancel();
                }
            }

            @Override
            public void keyboardFocusChanged(FocusEvent event, Actor actor,
                    boolean focused) {
                // Only the losing side is checked; the related actor is the one gaining focus.
                if (!focused) focusChanged(event);
            }

            @Override
            public void scrollFocusChanged(FocusEvent event, Actor actor,
                    boolean focused) {
                if (!focused) focusChanged(event);
            }
        };

        // Back/Escape or a touch outside the window dismisses it
        final boolean dismissableNow = dismissable;
        // dismissableNow is fixed when this listener is made, so with dismissal off the key and
        // touch are still consumed but do not hide the dialog.
        inputListener = new InputListener() {
            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                if (event.getKeyCode() == Input.Keys.BACK || event.getKeyCode() == Input.Keys.ESCAPE) {
                    if (dismissableNow) hide();
                    event.cancel();
                    return true;
                }

                return false;
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Coordinates are local to the dialog, so anything outside 0..width by 0..height
                // is a touch outside it.
                if (x < 0 || x > getWidth() ||
                        y < 0 || y > getHeight()) {
                    if (dismissableNow) hide();
                    event.cancel();
                    return true;
                }

                return false;
            }
        };
    }

    /**
     * Size limits applied in show after pack.
     */
    public static class Bounds {
        float minWidth = 0;
        float minHeight = 0;
        float maxWidth = 0;
        float maxHeight = 0;

        public Bounds(float minWidth, float minHeight, float maxWidth, float maxHeight) {
            this.minWidth = minWidth;
            this.minHeight = minHeight;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }
    }

    /**
     * Default limits are at least 160 by 160 and at most 95% of the stage on each side. An
     * override returning null skips clamping.
     */
    public Bounds createBounds(Stage stage) {
        return new Bounds(160, 160, stage.getWidth() * 0.95f, stage.getHeight() * 0.95f);
    }

    public abstract void buildContent(Stage stage);

    private Skin skin;

    /**
     * Looks up the window style by name in the skin and keeps the skin for building the close
     * button.
     */
    public PopupDialog(String title, Skin skin, String styleName) {
        super(title, skin.get(styleName, WindowStyle.class));
        this.setSkin(skin);
        this.skin = skin;
    }

    /**
     * Called before show, the next show captures dismissable as false, so Back and outside touches
     * are swallowed without hiding and no close button is added. Called after show, it removes the
     * current key and touch listener instead.
     */
    public PopupDialog disableDismiss() {
        dismissable = false;
        if (inputListener != null) {
            removeListener(inputListener);
            inputListener = null;
        }
        return this;
    }

    /**
     * Fades in over 0.4 s from full transparency, then centres on the stage at whole-pixel
     * coordinates after the other overload has sized the dialog. A stage 800 wide and a dialog 500
     * wide give x 150.
     */
    public PopupDialog show(Stage stage) {
        show(stage, Actions.sequence(Actions.alpha(0),
                Actions.fadeIn(0.4f, Interpolation.fade)));
        this.setPosition(Math.round((stage.getWidth() - getWidth()) / 2),
                Math.round((stage.getHeight() - getHeight()) / 2));
        return this;
    }

    public PopupDialog show(Stage stage, Action action) {
        if (stage == null) return this;
        installListeners(stage);
        // Clearing actions and dropping touchBlocker undoes any hide still animating from an
        // earlier show.
        clearActions();
        removeCaptureListener(touchBlocker);
        if (inputListener != null) {
            addListener(inputListener);
        }

        // Only focus holders outside the dialog are remembered for hide, since actors inside it
        // leave with it.
        savedKeyboardFocus = null;
        Actor actor = stage.getKeyboardFocus();
        if (actor != null && !actor.isDescendantOf(this)) savedKeyboardFocus = actor;

        savedScrollFocus = null;
        actor = stage.getScrollFocus();
        if (actor != null && !actor.isDescendantOf(this)) savedScrollFocus = actor;

        pack();

        Bounds bounds = createBounds(stage);

        // Width and height are clamped separately: on an 800 by 480 stage a packed 900 by 100
        // dialog becomes 760 by 160.
        if (bounds != null) {
            float width = getWidth();
            float height = getHeight();
            if (width < bounds.minWidth) {
                setWidth(bounds.minWidth);
            } else if (width > bounds.maxWidth) {
                setWidth(bounds.maxWidth);
            }
            if (height < bounds.minHeight) {
                setHeight(bounds.minHeight);
            } else if (height > bounds.maxHeight) {
                setHeight(bounds.maxHeight);
            }
        }

        final Group titleGroup = getTitleTable();
        final Label titleLabel = getTitleLabel();
        // Removing the old close button first keeps repeated shows from stacking buttons.
        if (closeButton != null) closeButton.remove();
        if (titleGroup != null && titleLabel != null && dismissable) {

            Actor btn = closeButton = new TextButton("X", skin, "button_grey");

            // Sized at 1.1 times the title text height and placed at the right end of the title
            // table, inset 6 from the padding.
            float size = titleLabel.getPrefHeight() * 1.1f;

            btn.setSize(size, size);

            btn.setPosition(getWidth() - btn.getWidth() - getPadRight() - 6, getPadTop() - btn.getHeight() - 6);

            titleGroup.addActor(btn);

            btn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    hide();
                }
            });
        }

        stage.addActor(this);
        // With keyboard focus on the dialog, key events reach its listener, so Back and Escape are
        // seen.
        stage.setKeyboardFocus(this);
        stage.setScrollFocus(this);

        if (action != null) addAction(action);

        onShown(stage);

        return this;
    }

    public void onShown(Stage stage) {
    }

    /**
     * Detaches the listeners, then restores saved focus only if the current focus is empty or
     * still inside the dialog, so focus that moved elsewhere is left alone. A saved actor that has
     * left the stage restores nothing. With an action, touches are blocked until it ends and the
     * dialog removes itself; with null it is removed at once.
     */
    public void hide(Action action) {
        Stage stage = getStage();
        if (stage != null) {
            removeListener(focusListener);
            if (inputListener != null)
                removeListener(inputListener);
            if (savedKeyboardFocus != null && savedKeyboardFocus.getStage() == null) savedKeyboardFocus = null;
            Actor actor = stage.getKeyboardFocus();
            if (actor == null || actor.isDescendantOf(this))
                stage.setKeyboardFocus(savedKeyboardFocus);

            if (savedScrollFocus != null && savedScrollFocus.getStage() == null) savedScrollFocus = null;
            actor = stage.getScrollFocus();
            if (actor == null || actor.isDescendantOf(this)) stage.setScrollFocus(savedScrollFocus);
        }
        if (action != null) {
            addCaptureListener(touchBlocker);
            addAction(Actions.sequence(action, Actions.removeListener(touchBlocker, true), Actions.removeActor()));
        } else
            remove();
    }

    @Override
    protected void setStage(Stage stage) {
        if (stage != null)
            addListener(focusListener);
        else
            removeListener(focusListener);

        super.setStage(stage);
    }

    /**
     * Default exit is a 0.4 s fade-out, after which the blocker is removed and the dialog leaves
     * the stage.
     */
    public void hide() {
        Action action = Actions.sequence(Actions.fadeOut(0.4f, Interpolation.fade), Actions.removeListener(touchBlocker, true),
                Actions.removeActor());
        hide(action);
    }
}

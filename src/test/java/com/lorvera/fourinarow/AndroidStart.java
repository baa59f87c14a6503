/*
 * Prints instead of asserting: it drives AndroidLauncher through its lifecycle and writes the view
 * tree, and the activity's state after each step, to standard output for a person to read.
 */
package com.lorvera.fourinarow;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The Android start: Robolectric, standing in for the phone, creates AndroidLauncher with AppGlobal
 * as its application (both from the manifest), and this prints what the app put on the screen
 * after onCreate, then each step through pause, resume and destroy. Under Robolectric no GL
 * surface comes, so the game itself never draws: the splash stays at its first step.
 * Run: mvn test -Dtest=AndroidStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidStart {

    @Test
    public void start() {
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).create();
        AndroidLauncher launcher = controller.get();
        System.out.println("onCreate: " + launcher.getClass().getName() + " in " + launcher.getApplication().getClass().getName()
                + ", screen mode " + launcher.config.screenMode);
        // visible() attaches the window, so the sizes printed below come from a laid-out view
        // tree.
        controller.start().postCreate(null).resume().visible();
        System.out.println("on screen:");
        print(launcher.findViewById(android.R.id.content), "  ");
        controller.pause();
        step("onPause", launcher);
        controller.resume();
        step("onResume", launcher);
        controller.pause().stop().destroy();
        step("onDestroy", launcher);
    }

    private static void step(String name, AndroidLauncher launcher) {
        // isDestroyed turns true only after destroy(), so the last line is the only one expected
        // to show it.
        System.out.println(name + ": finishing " + launcher.isFinishing() + ", destroyed " + launcher.isDestroyed());
    }

    private static void print(View view, String indent) {
        // The id is shown by its resource name when the resources know it; ids with no resource
        // entry, such as generated ones, are shown as a number marked '#'.
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " @" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException ex) {
                id = " #" + view.getId();
            }
        }
        // Progress bars also show progress over maximum, which is where the splash's step becomes
        // visible.
        String extra = view instanceof ProgressBar
                ? " progress " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax() : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " hidden") + extra);
        // Children are printed depth first, with each level indented two more spaces.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

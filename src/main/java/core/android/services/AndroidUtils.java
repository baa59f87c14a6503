/*
 * Holds static helpers that run platform jobs for the game: preferences, toasts, message dialogs,
 * sharing, the store, reviews, speech and the menu key. Every job that touches a view or starts an
 * activity goes through runOnUiThread. Starting other apps goes through the private start method,
 * which catches a missing target app and can try one fallback intent. initPreferences must run
 * before isPremium, setPremium or ConsentManager read prefsName.
 */
package core.android.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import java.util.Map;

/**
 * The platform jobs the game asks for. They may be called from the render thread, so whatever
 * touches the screen or starts an activity runs on the UI thread.
 */
public class AndroidUtils {
    /**
     * startSpeech passes this request code, so the spoken text comes back to the activity's
     * onActivityResult under it.
     */
    public static final int SPEECH_REQUEST = 180914;
    private static final String PREMIUM = "premium";

    /**
     * Package-private so that ConsentManager reads the same file; it stays null until
     * initPreferences runs.
     */
    static String prefsName = null;

    public static String getPlatformInfo(Activity activity) {
        // The release, the API level and the device model, all taken from the static Build fields.
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + "; " + Build.MODEL + ")";
    }

    /** Names the preferences file that holds the app's own flags, such as premium. */
    public static void initPreferences(Context context, String name) {
        prefsName = name;
    }

    public static boolean isPremium(Context context) {
        // Gives false when premium was never written.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(PREMIUM, false);
    }

    /** Stores a bought premium, found again by isPremium at the next start. */
    public static void setPremium(Context context) {
        // apply() writes to disk in the background, but the in-memory value is visible to
        // isPremium at once.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(PREMIUM, true).apply();
    }

    /** Writes each default whose key the preferences don't hold yet. */
    public static void restorePreferences(Activity activity, String name, Map<String, Object> defaults) {
        SharedPreferences prefs = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Object> e : defaults.entrySet()) {
            String key = e.getKey();
            Object value = e.getValue();
            // A key that already exists keeps its value, even one of another type, so values set
            // by the user survive later defaults.
            if (prefs.contains(key)) {
                continue;
            }
            // The put matches the boxed type. Anything else, such as a Double or null, is stored
            // as its string; a null value, for example, is stored as "null".
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                editor.putString(key, String.valueOf(value));
            }
        }
        // A single apply writes all defaults; when every key already exists, the editor applies
        // nothing.
        editor.apply();
    }

    public static void showToast(final Activity activity, final int resId) {
        // runOnUiThread runs the job at once when already on the UI thread, and queues it
        // otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showMessage(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null OK listener means OK just closes the dialog.
                new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    /** Offers a text to other apps; with no text, the app's share text and its store link. */
    public static void share(Activity activity, String text, int name, int description, int chooserTitle) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, activity.getString(name));
        // When text is null, the body is the description string, then a space, then the web store
        // page of this package.
        send.putExtra(Intent.EXTRA_TEXT, text != null ? text : activity.getString(description) + " " + storeUrl(activity.getPackageName()));
        // The chooser lets the user pick the receiving app each time. The -1 wants no result back,
        // and no fallback is given.
        start(activity, Intent.createChooser(send, activity.getString(chooserTitle)), -1, null);
    }

    public static void openStore(Activity activity) {
        openStore(activity, activity.getPackageName());
    }

    /** The store app's page of the package, or its web page when no store app is there. */
    private static void openStore(Activity activity, String packageName) {
        // The market: scheme targets a store app. When no app handles it, start catches the
        // failure and opens the web page instead.
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), -1,
                new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl(packageName))));
    }

    private static String storeUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    /** Starts an installed app, or opens its store page when it isn't installed. */
    public static void launchApp(Activity activity, String packageName) {
        // Gives null when the package is not installed or has no launch activity, and then the
        // store page is opened.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            start(activity, launch, -1, null);
        } else {
            openStore(activity, packageName);
        }
    }

    /** The Play review card, or the store page where it can't be had. */
    public static void requestReview(Activity activity, String code) {
        ReviewManager manager = new ReviewManager(activity);
        ReviewInfo info = manager.requestReviewFlow();
        if (info != null) {
            manager.launchReviewFlow(activity, info);
        } else {
            openStore(activity);
        }
    }

    /** Asks for spoken text; the launcher gets it in onActivityResult with SPEECH_REQUEST. */
    public static void startSpeech(Activity activity, String prompt) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The free-form model is meant for ordinary speech rather than search phrases.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
        start(activity, intent, SPEECH_REQUEST, null);
    }

    /** The game gets the menu key instead of the system. */
    public static void enableMenuKey(Activity activity) {
        // The MENU key no longer reaches the system, so the game's input processor receives it.
        Gdx.input.setCatchKey(Input.Keys.MENU, true);
    }

    public static void onReportResult(Activity activity, int resultCode) {
        // Only logs the code; nothing else reacts to it.
        Log.d("AndroidUtils", "report result " + resultCode);
    }

    /** On the UI thread; requestCode -1 wants no result. An intent no app takes falls back to the next, or is dropped. */
    private static void start(final Activity activity, final Intent intent, final int requestCode, final Intent fallback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With -1 this behaves like startActivity, and no onActivityResult follows.
                    activity.startActivityForResult(intent, requestCode);
                } catch (ActivityNotFoundException ex) {
                    if (fallback != null) {
                        // Only one fallback is tried, because the nested call passes none; it is
                        // posted to the UI thread again.
                        start(activity, fallback, -1, null);
                    }
                }
            }
        });
    }
}

/*
 * Shows a one-line text prompt for the game and returns the answer to a libGDX TextInputListener.
 * Views may only be built on the Android UI thread, so the whole dialog is created inside
 * runOnUiThread. The listener, by contrast, is always called through Gdx.app.postRunnable, so the
 * game code that receives the text runs on the render thread. OK delivers the typed text. The
 * Cancel button, the back key and any other cancel all lead to canceled.
 */
package com.TorteRix.Utils.Application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

/**
 * The native text input: a dialog on the UI thread whose answer (the text, or a cancel) reaches
 * the listener on the render thread.
 */
public class TextInputDialog {

    public static void show(final LorveraLauncher launcher, final Input.TextInputListener listener, final String title, final String text, final String hint) {
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EditText input = new EditText(launcher);
                input.setSingleLine();
                input.setText(text);
                input.setHint(hint);
                new AlertDialog.Builder(launcher)
                        .setTitle(title)
                        .setView(input)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The text is read here on the UI thread, because the EditText
                                // must not be touched from the render thread.
                                final String answer = input.getText().toString();
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.input(answer);
                                    }
                                });
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling rather than dismissing sends the Cancel button
                                // through the same onCancel listener as the back key, so canceled
                                // is posted from one place only.
                                dialog.cancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.canceled();
                                    }
                                });
                            }
                        })
                        .show();
            }
        });
    }
}

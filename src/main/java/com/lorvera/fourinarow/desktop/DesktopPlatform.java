/*
 * Implements the one host service the desktop game uses, text input. It does so with a blocking
 * Swing input dialog that runs on Swing's event thread. The answer is handed back to the render
 * thread, and a null answer from Swing becomes a cancel.
 */
package com.lorvera.fourinarow.desktop;

import app.PlatformInput;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Stands in for the phone as the game's host on the desktop. It offers only what the game needs
 * from its host here, text input, in a small Swing dialog (libGDX's desktop text input just
 * cancels); everything else behaves as with no host: no ads, no store, and event 9 answers 0 so
 * quitting exits.
 */
public class DesktopPlatform extends PlatformInput {

	public DesktopPlatform() {
		// showAds is inherited from PlatformInput and is cleared before this host reaches the
		// game.
		showAds = false;
	}

	/** Asks on Swing's event thread and hands the answer back on the render thread. */
	@Override
	public void showTextInput(final Input.TextInputListener listener, final String title, final String text, String hint) {
		// Swing components must be built on the event thread, and invokeLater returns at once, so
		// the render loop keeps drawing while the dialog is open.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// showInputDialog blocks until the dialog closes and returns null for Cancel or
				// the close box; text is the initial value, while hint is not shown.
				final String answer = (String) JOptionPane.showInputDialog(null, title, "Four in a Row",
						JOptionPane.PLAIN_MESSAGE, null, null, text);
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						// Exactly one of the two listener calls happens for each dialog.
						if (answer == null) listener.canceled();
						else listener.input(answer);
					}
				});
			}
		});
	}
}

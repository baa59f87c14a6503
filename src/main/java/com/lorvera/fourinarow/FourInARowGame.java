/*
 * Builds a MainGame from the string "fourinarow" and the given platform input.
 */
package com.lorvera.fourinarow;

import app.PlatformInput;
import app.game.MainGame;

public class FourInARowGame extends MainGame {

	public FourInARowGame(PlatformInput platformInput) {
		super("fourinarow", platformInput);
	}

}

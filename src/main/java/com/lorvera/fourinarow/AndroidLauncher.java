/*
 * Launcher that gives the inherited LorveraLauncher constructor a new FourInARowConfig.
 */
package com.lorvera.fourinarow;

import com.TorteRix.Utils.Application.LorveraLauncher;

public class AndroidLauncher extends LorveraLauncher {
	public AndroidLauncher() {
		super(new FourInARowConfig());
	}
}

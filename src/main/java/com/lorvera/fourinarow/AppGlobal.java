package com.lorvera.fourinarow;

import com.TorteRix.Utils.Application.LorveraAppGlobal;

/**
 * Adds nothing to LorveraAppGlobal, so all behaviour is inherited.
 */
public class AppGlobal extends LorveraAppGlobal {
	}

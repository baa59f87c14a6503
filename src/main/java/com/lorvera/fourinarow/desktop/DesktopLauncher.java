/*
 * Sets up a 480 by 800 window capped at 60 frames per second and runs FourInARowGame in it. Audio
 * is turned off when the machine reports no sound mixers. A fourinarow.prefs system property, when
 * set, gives an absolute directory for the preferences, so that two clients can run side by side.
 */
package com.lorvera.fourinarow.desktop;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.lorvera.fourinarow.FourInARowGame;

import javax.sound.sampled.AudioSystem;

/**
 * Starts the game in a desktop window through libGDX's lwjgl3 backend, with DesktopPlatform as its
 * host, the way the phone's launcher starts it with its own.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Four in a Row");
		// portrait, like the phone
		config.setWindowedMode(480, 800);
		config.setForegroundFPS(60);
		// With no sound device the sounds are silent anyway; this only keeps the audio driver quiet.
		config.disableAudio(AudioSystem.getMixerInfo().length == 0);
		// A second client on the same machine needs its own preferences (default: ~/.prefs/).
		if (System.getProperty("fourinarow.prefs") != null) config.setPreferencesConfig(System.getProperty("fourinarow.prefs"), Files.FileType.Absolute);
		// The Lwjgl3Application constructor runs the render loop on this thread, so main returns
		// only after the game exits.
		new Lwjgl3Application(new FourInARowGame(new DesktopPlatform()), config);
	}
}

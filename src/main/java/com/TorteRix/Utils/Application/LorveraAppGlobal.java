/*
 * Application object that sets up Firebase Analytics on creation and offers the launcher helpers
 * for ads and analytics. Static helpers turn the game's sound preferences into ad volume and build
 * ad requests that follow consent. Instance methods parse pipe-separated strings from the game
 * into analytics events and score posts, and lazily create one shared interstitial manager;
 * failures in these paths are swallowed.
 */
package com.TorteRix.Utils.Application;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import core.android.services.ConsentManager;
import core.android.services.JobQueue;
import core.common.util.Crypto;
import app.util.StringUtils;

public class LorveraAppGlobal extends MultiDexApplication {
	/**
	 * Static and set in onCreate; stays null if setup throws, and logEvent then returns early.
	 */
	private static FirebaseAnalytics analytics = null;
	/**
	 * Shared with the launcher, which starts, pauses, resumes and enqueues on it.
	 */
	public JobQueue jobQueue = new JobQueue(10);	
	private InterstitialAdManager interstitialManager = null;
	
	private void initAnalytics() {
		try	{
			analytics = FirebaseAnalytics.getInstance(this);
			if (analytics != null) {
				analytics.setAnalyticsCollectionEnabled(true);
				// 1800000 ms gives a 30-minute session timeout.
				analytics.setSessionTimeoutDuration(1800000);
			}
		} catch (Exception e) {}
	}

	/**
	 * Returns 0 when sounds are off, otherwise the stored volume clamped to 0..1; e.g. 1.4 gives
	 * 1.0, -0.2 gives 0.0, and any exception gives full volume.
	 */
	public static float getSoundVolume(final LorveraLauncher launcher) {
		try {
			SharedPreferences prefs = launcher.getSharedPreferences(launcher.config.prefsPrefix + "_prefs", Context.MODE_PRIVATE);
			final boolean soundsEnabled = prefs.getBoolean("config_sounds", true);
			float soundsVolume = prefs.getFloat("config_sounds_volume", 1.0f);
			if (!soundsEnabled || soundsVolume <= 0.0f) {
				return 0.0f;
			}
			if (soundsVolume >= 1.0f) {
				return 1.0f;
			}
			return soundsVolume;
		} catch (Exception ex) {
			// Default: Full volume
			return 1.0f;
		}
	}

	/**
	 * Adds npa=1 through the AdMob adapter when consent calls for non-personalized ads; returns
	 * null if building throws.
	 */
	public static AdRequest buildAdRequest(Activity activity) {
		try {
			AdRequest.Builder b = new AdRequest.Builder();

			// Non-personalized ads when consent requires it
			if (ConsentManager.useNonPersonalizedAds(activity)) {
				Bundle extras = new Bundle();
				extras.putString("npa", "1");
				b.addNetworkExtrasBundle(AdMobAdapter.class, extras);
			}

			return b.build();
		} catch (Exception ex) {
			return null;
		}
	}

	public static void applyAdVolume(LorveraLauncher launcher) {
		try {
			float vol = getSoundVolume(launcher);
			// Volumes at or below 0.05 mute ads completely.
			if (vol <= 0.05f) {
				MobileAds.setAppMuted(true);
				MobileAds.setAppVolume(0.0f);
			} else {
				MobileAds.setAppMuted(false);
				MobileAds.setAppVolume(vol);
			}
		} catch (Exception ex) {}
	}

	/**
	 * Parses category|action|label; e.g. menu|tap|play logs event A_menu with Value tap.play, and
	 * menu|tap logs Value tap. Strings shorter than two characters are ignored.
	 */
	public synchronized void trackEventFromString(String codedValues) {
		try {
			if (codedValues != null && codedValues.length() > 1) {
				String[] values = StringUtils.split(codedValues, '|');

				String category = values.length >= 1 ? values[0] : null;
				String action = values.length >= 2 ? values[1] : null;
				String label = values.length >= 3 ? values[2] : null;
				
				// Combine action and label into one event value
				String eventValue = action;
				if (label != null) {
					eventValue = action + "." + label;
				}
				
				logEvent(category, eventValue);	
			}
		} catch (Exception ex) {}		
	}

	public synchronized void logEvent(String category, String action) {
		if (analytics == null) {
			return;
		}
		try {
			Bundle params = new Bundle();
			params.putString("Value", action);
			analytics.logEvent("A_" + category, params);
		} catch (Exception ex) {}
	}

	/**
	 * Accepts only POST_SCORE|key|number and posts the number under that key; e.g.
	 * POST_SCORE|score|120 posts score=120. A non-numeric value throws in parseLong and nothing is
	 * logged.
	 */
	public synchronized void submitScore(String codedValues) {
		try {
			if (codedValues == null || codedValues.length() < 1) {
				return;
			}

			String[] values = StringUtils.split(codedValues, '|');
			if (values == null || values.length < 3) {
				return;
			}
			if (!values[0].equals("POST_SCORE")) {
				return;
			}
			// Firebase Analytics LogEvent for scoring
			Bundle params = new Bundle();
			params.putLong(values[1], Long.parseLong(values[2]));
			analytics.logEvent(FirebaseAnalytics.Event.POST_SCORE, params);
		} catch (Exception ex) {}		
	}

	/**
	 * Created on the first call and reused, so its cooldown and load state persist across
	 * requests.
	 */
	public void showInterstitial(LorveraLauncher launcher) {
		if (interstitialManager == null) {
			String adUnitId = Crypto.decrypt(launcher.config.interstitialAdUnit, "YOUR_CONFIG_KEY");
			interstitialManager = new InterstitialAdManager(launcher, adUnitId);
		}
		interstitialManager.maybeShowAd();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initAnalytics();
	}
}

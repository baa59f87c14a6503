/*
 * Decides from the device locale's country whether consent is needed, and from the stored answer
 * whether ads must be non-personalised. The answer is read from the preferences file named by
 * AndroidUtils.prefsName, so AndroidUtils.initPreferences must have run first.
 */
package core.android.services;

import android.app.Activity;
import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.ui.PrivacyInfo;

/**
 * Whether ads need the user's consent, and whether they may be personalised. Consent is asked in the
 * EEA, the UK and Switzerland; the game's privacy notice keeps the answer in its preferences
 * (PrivacyInfo.KEY: 1 allows tailored ads), and without it ads are not personalised.
 */
public class ConsentManager {
    /**
     * ISO country codes, compared with Locale.getCountry.
     */
    private static final List<String> REGIONS = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI",
            "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB", "CH");

    public static boolean isConsentRequired(Activity activity) {
        // The decision uses the locale, not the device's location: en_GB needs consent, en_US does
        // not.
        return REGIONS.contains(Locale.getDefault().getCountry());
    }

    public static boolean useNonPersonalizedAds(Activity activity) {
        // A notice that was never answered reads as 0.
        int answer = activity.getSharedPreferences(AndroidUtils.prefsName, Context.MODE_PRIVATE).getInt(PrivacyInfo.KEY, 0);
        // Outside these regions ads are always personalised. Inside them only answer 1 allows it,
        // so 0 or 2 give non-personalised ads.
        return isConsentRequired(activity) && answer != 1;
    }
}

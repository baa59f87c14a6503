package core.android.services;

import android.app.Activity;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;

/**
 * Whether ads need the user's consent, and whether they may be personalised. Consent is asked in the
 * EEA, the UK and Switzerland; a consent platform (IAB TCF) stores the user's answer in the default
 * preferences, and without consent to purposes 1, 3 and 4 ads are not personalised.
 */
public class ConsentManager {
    private static final List<String> REGIONS = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI",
            "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB", "CH");

    public static boolean isConsentRequired(Activity activity) {
        return REGIONS.contains(activity.getResources().getConfiguration().getLocales().get(0).getCountry());
    }

    public static boolean useNonPersonalizedAds(Activity activity) {
        String purposes = PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_PurposeConsents", "");
        boolean consented = purposes.length() >= 4 && purposes.charAt(0) == '1' && purposes.charAt(2) == '1' && purposes.charAt(3) == '1';
        return isConsentRequired(activity) && !consented;
    }
}

// Stand-in for Google Mobile Ads (Google's Maven only): an ad that could not be loaded.
package com.google.android.gms.ads;

/**
 * Carries no response info here, unlike the library's LoadAdError.
 */
public class LoadAdError extends AdError {
}

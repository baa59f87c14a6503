// Stand-in for Google Mobile Ads (Google's Maven only): an error of a load or a show.
package com.google.android.gms.ads;

/**
 * Carries no code, message or domain here; the library's AdError has a getter for each.
 */
public class AdError {
}

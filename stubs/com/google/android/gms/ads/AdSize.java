// Stand-in for Google Mobile Ads (Google's Maven only): a banner's size.
package com.google.android.gms.ads;

/**
 * Only SMART_BANNER is defined here; the library also has BANNER and other sizes, with getWidth
 * and getHeight.
 */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}

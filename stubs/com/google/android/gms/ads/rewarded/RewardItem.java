// Stand-in for Google Mobile Ads (Google's Maven only): what a watched rewarded ad gives.
package com.google.android.gms.ads.rewarded;

/**
 * No amount or type here; the library's RewardItem is an interface that gives both.
 */
public class RewardItem {
}

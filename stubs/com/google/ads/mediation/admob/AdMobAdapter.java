// Stand-in for Google Mobile Ads' AdMob adapter class (Google's Maven only); the app uses it only as
// the key of its network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}

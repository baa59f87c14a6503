// Stand-in for Play's in-app review (Google's Maven only): leave to show one review card.
package com.google.android.play.core.review;

public class ReviewInfo {
}

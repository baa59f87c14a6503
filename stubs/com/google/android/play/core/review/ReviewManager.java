// Stand-in for Play's in-app review (Google's Maven only). The review card is drawn by the Play
// Store app: without it installed no review can be asked for; with it, launching the flow leaves the
// card to the store and shows nothing here.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Built directly and answering at once here; the library's ReviewManager is an interface whose
 * calls return Tasks.
 */
public class ReviewManager {
    private final Context context;

    public ReviewManager(Context context) {
        this.context = context;
    }

    /** Null when the Play Store is missing. */
    public ReviewInfo requestReviewFlow() {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return new ReviewInfo();
        } catch (PackageManager.NameNotFoundException ex) {
            return null;
        }
    }

    public void launchReviewFlow(Activity activity, ReviewInfo info) {
    }
}

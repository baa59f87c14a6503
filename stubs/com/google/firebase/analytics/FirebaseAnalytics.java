// Stand-in for Firebase Analytics (Google's Maven only). Nothing is sent anywhere: while collection is
// on, each logged event is kept here as "name key=value ..." so that it can be read back.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class FirebaseAnalytics {
    /**
     * Only POST_SCORE is defined here; the library's Event has many more names.
     */
    public static class Event {
        public static final String POST_SCORE = "post_score";
    }

    private static FirebaseAnalytics instance = null;

    private final List<String> events = new ArrayList<>();
    private boolean enabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** No sessions are kept here. */
    public void setSessionTimeoutDuration(long millis) {
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (!enabled) {
            return;
        }
        StringBuilder sb = new StringBuilder(name);
        if (params != null) {
            // Keys are sorted so that a kept line doesn't depend on the Bundle's order.
            for (String key : new TreeSet<>(params.keySet())) {
                sb.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        events.add(sb.toString());
    }

    /** The events logged so far, oldest first. */
    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}

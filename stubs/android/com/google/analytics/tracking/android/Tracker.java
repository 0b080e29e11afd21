// Stand-in for Google Analytics v2 (not served by any registry): logs only, sends nothing.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void sendView(String screenName) {
        Log.d(GoogleAnalytics.TAG, "[" + trackingId + "] view " + screenName);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.d(GoogleAnalytics.TAG, "[" + trackingId + "] event " + category + " / " + action
                + " / " + label + " / " + value);
    }
}

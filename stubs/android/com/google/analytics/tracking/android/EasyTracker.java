// Stand-in for Google Analytics v2 (not served by any registry): logs only, sends nothing.
package com.google.analytics.tracking.android;

import android.util.Log;

public class EasyTracker {
    private static EasyTracker instance;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance() {
        if (instance == null) {
            instance = new EasyTracker();
            Log.d(GoogleAnalytics.TAG, "EasyTracker created");
        }
        return instance;
    }
}

// Stand-in for Crashlytics (not served by any registry): logs only, reports nothing.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    private Crashlytics() {
    }

    /**
     * Only logs here; the real Crashlytics.start sets up crash reporting.
     */
    public static void start(Context context) {
        Log.d("CrashlyticsStandIn", "start (no crash reporting in this build)");
    }
}

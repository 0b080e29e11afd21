// Stand-in for the TestFlight SDK (not served by any registry): logs only, contacts nothing.
package com.testflightapp.lib;

import android.app.Application;
import android.util.Log;

public class TestFlight {
    private TestFlight() {
    }

    public static void takeOff(Application application, String appToken) {
        Log.d("TestFlightStandIn", "takeOff " + appToken);
    }
}

// Stand-in for the apvs licence verifier (not served by any registry): it always refuses.
// It answers through the caller's PendingIntent with "apvs.verificationResult" = false;
// there is deliberately no key, setting or flag that makes it answer true.
package com.obbevex.apvs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class Verifier {
    private static final String TAG = "VerifierStandIn";
    private static final String RESULT_EXTRA = "apvs.verificationResult";

    private Verifier() {
    }

    public static void verifyApplication(Context context, String appName, PendingIntent pendingIntent) {
        Log.d(TAG, "verifyApplication " + appName + ": refused");
        if (pendingIntent == null) {
            return;
        }
        Intent fillIn = new Intent();
        fillIn.putExtra(RESULT_EXTRA, false);
        try {
            pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "result intent was cancelled", e);
        }
    }
}

/*
 * Repeats GAActivity's tracker setup for screens that need FragmentActivity. The two classes must
 * be changed together so that every screen reports with the same tracking id.
 */
package com.obbevex.randivonal;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;

import com.obbevex.randijoy.R;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class GAFragmentActivity extends FragmentActivity {
	protected Tracker mGaTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGaTracker = GoogleAnalytics.getInstance(this).getTracker(
				getString(Enums.isRandiVonal ? R.string.ga_trackingId : R.string.ga_trackingIdJOY));
	}
}

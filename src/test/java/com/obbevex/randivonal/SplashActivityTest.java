/*
 * Checks the activity the manifest registers as launcher, found through the package manager
 * instead of by class name, so the test follows the manifest. It builds that activity and checks
 * that the flMain view is visible. It then advances the main looper by five seconds and checks
 * that the activity neither started another activity nor began finishing.
 */
package com.obbevex.randivonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.obbevex.randijoy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class SplashActivityTest extends AppTest {

	@Test
	@SuppressWarnings("unchecked")
	public void launcherShowsSplashAndStaysThereBecauseTheLicenceCheckRefuses() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);

		Activity splash = Robolectric.buildActivity(cls).setup().get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.flMain).getVisibility());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}
}

/*
 * Checks how a notification broadcast turns into screens. NotificationReceiver takes the action
 * with a target class and userid and starts AutoLoginActivity. That activity logs in with the
 * token saved under "autoLoginSession" and then opens the named class with the userid. With no
 * token, or one the server refuses, it opens MainActivity instead.
 */
package com.obbevex.randivonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Member;

public class NotificationReceiverTest extends AppTest {

	/** Broadcasts a notification naming a member's profile and returns the screen it opened. */
	private Intent notifyProfile(int userid) {
		Application app = RuntimeEnvironment.getApplication();
		// The "class" extra names the screen to open after login, and the userid is passed on to
		// that screen.
		app.sendBroadcast(new Intent(NotificationReceiver.RANDIJOY_NOTIFICATION_BROADCAST_ACTION)
				.putExtra("class", ProfileViewActivity.class.getName()).putExtra("userid", userid));
		waitFor(AppTest::backgroundIdle);
		// The receiver starts the activity through the application, so the application's shadow
		// holds the intent.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void notificationLogsInWithTheStoredTokenAndOpensTheNamedProfile() {
		Member anna = member("anna@example.hu", "Anna");
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		// The server and the preferences hold the same token, so the login succeeds.
		anna.autologin = "TOKEN42";
		RuntimeEnvironment.getApplication().getSharedPreferences("RandiDatas", Context.MODE_PRIVATE).edit()
				.putString("autoLoginSession", "TOKEN42").commit();

		Intent started = notifyProfile(bela.kod);
		assertEquals(AutoLoginActivity.class.getName(), started.getComponent().getClassName());
		AutoLoginActivity a = Robolectric.buildActivity(AutoLoginActivity.class, started).setup().get();
		waitFor(() -> a.isFinishing());

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ProfileViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(bela.kod, next.getIntExtra("userid", 0));
		// The signed-in member is the token's owner, while the profile opened is the other
		// member's.
		assertEquals(anna.kod, Enums.userProfileData.kod.intValue());
	}

	@Test
	public void afterAFailedAutoLoginTheNextNotificationTriesTheLoginAgain() {
		// No member holds this token, so every automatic login fails.
		RuntimeEnvironment.getApplication().getSharedPreferences("RandiDatas", Context.MODE_PRIVATE).edit()
				.putString("autoLoginSession", "LEJART").commit();
		// Runs twice, so a failed attempt must not keep the next notification from trying the
		// login again.
		for (int i = 0; i < 2; i++) {
			// The userid value plays no part here, since no screen past login is reached.
			Intent started = notifyProfile(7);
			assertEquals(AutoLoginActivity.class.getName(), started.getComponent().getClassName());
			AutoLoginActivity a = Robolectric.buildActivity(AutoLoginActivity.class, started).setup().get();
			waitFor(() -> a.isFinishing());
			assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void withoutATokenTheNotificationOpensTheLoginScreen() {
		Intent started = notifyProfile(7);
		// No token is stored, so the activity opens the login screen right away, without waiting.
		AutoLoginActivity a = Robolectric.buildActivity(AutoLoginActivity.class, started).setup().get();

		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// No profile is loaded either.
		assertNull(Enums.userProfileData);
	}
}

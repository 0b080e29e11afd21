/*
 * Drives the login screen end to end against the stub server. Each test builds MainActivity
 * through Robolectric, then either types into its fields or relies on a token already stored. It
 * waits for the background work with waitFor and then checks the next started activity, the latest
 * toast, the field errors and the "autoLoginSession" shared preference. A test that changes shared
 * static state (Enums.uberapp or a server handler) restores it in a finally block, so later tests
 * see the default setup.
 */
package com.obbevex.randivonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obbevex.randijoy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Member;
import stubserver.StubServer;

public class MainActivityTest extends AppTest {

	/**
	 * setup() runs create, start and resume, so the views exist and any login the activity begins
	 * by itself is already under way when this returns.
	 */
	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Fills both fields and clicks the login button; callers still wait with waitFor afterwards,
	 * because the outcome only shows once the background work has ended.
	 */
	private void typeAndLogin(MainActivity a, String emil, String pass) {
		((EditText) a.findViewById(R.id.emailText)).setText(emil);
		((EditText) a.findViewById(R.id.PasswdText)).setText(pass);
		a.findViewById(R.id.LoginButton).performClick();
	}

	@Test
	public void loginOpensTheSearchListAndStoresTheAutoLoginToken() {
		Member anna = member("anna@example.hu", "Anna");
		MainActivity a = start();
		typeAndLogin(a, "anna@example.hu", "titok");
		// After a successful login the activity finishes itself, so isFinishing marks the point
		// where the started activity and the stored token can be checked.
		waitFor(() -> a.isFinishing());

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
		// The list must open in the Keres mode; 0 is only the default returned when the extra is
		// absent.
		assertEquals(Enums.ListMode.Keres.getValue(), next.getIntExtra("mode", 0));
		assertEquals(a.getString(R.string.succlogin), ShadowToast.getTextOfLatestToast());
		assertEquals(anna.kod, Enums.userProfileData.kod.intValue());
		// The token the server holds for this member must equal the one login saved in the
		// "RandiDatas" preferences; the assertNotNull after it rules out both being null and
		// matching by accident.
		assertEquals(anna.autologin, a.getSharedPreferences("RandiDatas", Context.MODE_PRIVATE).getString("autoLoginSession", null));
		assertNotNull(anna.autologin);
	}

	@Test
	public void wrongPasswordShowsTheServersError() {
		member("anna@example.hu", "Anna");
		MainActivity a = start();
		typeAndLogin(a, "anna@example.hu", "rossz");
		// A failed login neither finishes the activity nor starts another, so the first toast is
		// the only sign to wait for.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		// Both the toast and the password field error carry the server's message word for word.
		assertEquals("Hibás e-mail cím vagy jelszó!", ShadowToast.getTextOfLatestToast());
		assertEquals("Hibás e-mail cím vagy jelszó!", ((TextView) a.findViewById(R.id.PasswdText)).getError().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void emptyEmailShowsItsErrorAndSendsNothing() {
		member("anna@example.hu", "Anna");
		MainActivity a = start();
		typeAndLogin(a, "", "titok");
		// There is no result to wait for here, so the test waits until the background work is
		// idle; only then does an empty sessions store show that no request was made.
		waitFor(AppTest::backgroundIdle);

		assertEquals(a.getString(R.string.uresemail), ((EditText) a.findViewById(R.id.emailText)).getError().toString());
		assertTrue(server.store.sessions.isEmpty());
	}

	@Test
	public void theFullAppLogsInEvenWhenTheOwnProfileCannotBeFetched() {
		member("anna@example.hu", "Anna");
		// The profile endpoint now answers with an empty body; the previous handler is kept in
		// profiles so the finally block can put it back.
		StubServer.Op profiles = server.on("ada_adatlap", r -> "");
		// With uberapp set, the test expects login still to reach the list even though the profile
		// endpoint returns nothing.
		Enums.uberapp = true;
		try {
			MainActivity a = start();
			typeAndLogin(a, "anna@example.hu", "titok");
			waitFor(() -> a.isFinishing());
			assertEquals(ListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		} finally {
			Enums.uberapp = false;
			server.on("ada_adatlap", profiles);
		}
	}

	@Test
	public void storedTokenLogsInByItself() {
		Member anna = member("anna@example.hu", "Anna");
		// The stub server must link the same token the preferences hold, or the automatic login
		// would be refused.
		anna.autologin = "TOKEN42";
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("RandiDatas", Context.MODE_PRIVATE).edit()
				.putString("autoLoginSession", "TOKEN42").commit();
		// Nothing is typed: starting the activity alone must log in from the stored token.
		MainActivity a = start();
		waitFor(() -> a.isFinishing());

		assertEquals(ListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Enums.randisession must now be a session the server links to this member.
		assertEquals(anna.kod, server.store.bySession(Enums.randisession).kod);
	}

	@Test
	public void forgottenPasswordSendsAReminderToTheTypedAddress() {
		member("anna@example.hu", "Anna");
		MainActivity a = start();
		// The reminder dialog opens on the click itself, so getLatestDialog returns it straight
		// away.
		a.findViewById(R.id.ForgotPass).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.forgotemail)).setText("anna@example.hu");
		d.findViewById(R.id.dialog_btn_accept).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals(a.getString(R.string.regemail), ShadowToast.getTextOfLatestToast());
		// The stub server's mail log must hold the reminder for the typed address as its first
		// entry.
		assertEquals("anna@example.hu: jelszóemlékeztető", server.store.mails.get(0));
	}
}

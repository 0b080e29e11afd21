/*
 * Tests SettingsActivity against the in-test server: each choice is a pair of buttons, and the
 * chosen one is disabled and coloured. Once loaded, the screen disables one button of a pair, and
 * open() uses that as its sign that the settings have arrived. Changes are checked in the member's
 * beall map on the server, and again by reopening the screen. Other tests cover logout and
 * hibernation, which clear autoLoginSession in the "RandiDatas" preferences and end the server
 * session, and cover failing sessions, which show the internet error and change nothing.
 */
package com.obbevex.randivonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.comm.XMLComm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Member;
import stubserver.StubServer;

public class SettingsActivityTest extends AppTest {

	/** Opens the settings screen and waits until the loaded settings are shown. */
	private SettingsActivity open() {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Before the settings load, both buttons of the pair are enabled, as the unknown-session
		// test shows, so a disabled button marks a finished load.
		waitFor(() -> !button(a, R.id.btnMegfelelnek).isEnabled() || !button(a, R.id.BtnMindenkiIrhat).isEnabled());
		return a;
	}

	private static Button button(Activity a, int id) {
		return (Button) a.findViewById(id);
	}

	/** The pushed button of a pair: disabled, in the accent colour. */
	private static void assertPushed(Activity a, int pushed, int other) {
		assertFalse(button(a, pushed).isEnabled());
		assertEquals(a.getResources().getColor(R.color.gaypink), button(a, pushed).getCurrentTextColor());
		assertTrue(button(a, other).isEnabled());
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("RandiDatas", Context.MODE_PRIVATE);
	}

	@Test
	public void whoMayWriteComesBackOnReopeningAndReachesTheProfile() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		signIn(anna);
		SettingsActivity a = open();
		assertPushed(a, R.id.BtnMindenkiIrhat, R.id.btnMegfelelnek);
		button(a, R.id.btnMegfelelnek).performClick();
		waitFor(() -> anna.beall.get("szurakitker") == 1);

		// Reopening proves the choice comes from the server rather than from the old screen's
		// state.
		assertPushed(open(), R.id.btnMegfelelnek, R.id.BtnMindenkiIrhat);
		signIn(bela);
		// The profile that another member fetches carries the same szurakitker value.
		assertEquals(1, XMLComm.getProfileData(anna.kod).szurakitker.intValue());

		// a member outside Anna's sought ages may not write to her
		signIn(member("zoli@example.hu", "Zoli", "nem", "2", "datum", "1960-01-01"));
		ProfileViewActivity p = Robolectric.buildActivity(ProfileViewActivity.class,
				new Intent().putExtra("userid", anna.kod)).setup().get();
		// The click waits until the loading dialog is gone.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		p.findViewById(R.id.ibtnMessages).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(p.getString(R.string.messaging_permission_denied), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void mailAndPhoneNoticesAreTwoBitsOfOneSetting() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		signIn(anna);
		SettingsActivity a = open();
		assertPushed(a, R.id.mail_notify_yes, R.id.mail_notify_no);
		// Initially mail is on and phone is off.
		assertPushed(a, R.id.tel_notify_no, R.id.tel_notify_yes);

		button(a, R.id.tel_notify_yes).performClick();
		// Turning the phone on gives 3 and then turning mail off gives 2, so mail is bit 1 and
		// phone is bit 2, and the starting value was 1.
		waitFor(() -> anna.beall.get("randijoyuztip") == 3);
		button(a, R.id.mail_notify_no).performClick();
		waitFor(() -> anna.beall.get("randijoyuztip") == 2);

		SettingsActivity b = open();
		assertPushed(b, R.id.mail_notify_no, R.id.mail_notify_yes);
		assertPushed(b, R.id.tel_notify_yes, R.id.tel_notify_no);
	}

	@Test
	public void settingsOfAnUnknownSessionShowTheInternetError() {
		// No stored member has this session, so loading fails.
		Enums.randisession = "ELAVULT";
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals(a.getString(R.string.interneterror), ShadowToast.getTextOfLatestToast());
		assertTrue(button(a, R.id.btnMegfelelnek).isEnabled());
		// a setting tapped without loaded settings changes nothing
		button(a, R.id.btnMegfelelnek).performClick();
		// With nothing loaded, the click leaves the button enabled.
		assertTrue(button(a, R.id.btnMegfelelnek).isEnabled());
	}

	@Test
	public void aSaveOrHibernationTheServerNeverGotShowsTheInternetError() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		signIn(anna);
		// The token is stored first so the test can show that a failed hibernation leaves it in
		// place.
		prefs().edit().putString("autoLoginSession", anna.autologin).commit();
		SettingsActivity a = open();
		anna.offline = true;
		button(a, R.id.btnMegfelelnek).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(a.getString(R.string.interneterror), ShadowToast.getTextOfLatestToast());

		button(a, R.id.BtnHibernate).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Each failure adds exactly one toast: the save gave the first and the hibernation gives
		// the second.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(a.getString(R.string.interneterror), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals(anna.autologin, prefs().getString("autoLoginSession", null));
		assertFalse(anna.hibernated);
	}

	@Test
	public void blockedMembersButtonOpensTheBlockedList() throws Exception {
		signIn(member("anna@example.hu", "Anna"));
		SettingsActivity a = open();
		button(a, R.id.BtnLetiltottamLista).performClick();

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Enums.ListMode.Letiltottam.getValue(), next.getIntExtra("mode", 0));
		assertEquals(R.string.letiltottak, next.getIntExtra("titleResId", 0));
		// Opening the blocked list also closes the settings screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void logoutForgetsTheTokenAndTheServerRefusesTheOldSession() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		signIn(anna);
		prefs().edit().putString("autoLoginSession", anna.autologin).commit();
		SettingsActivity a = open();
		button(a, R.id.BtnExit).performClick();
		waitFor(() -> a.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The token is overwritten with an empty string rather than removed, so the null default
		// is not returned.
		assertEquals("", prefs().getString("autoLoginSession", null));
		assertNull(server.store.bySession(Enums.randisession));
		// The old session is refused both in the server records and by a real request.
		assertEquals(StubServer.notLoggedIn(), XMLComm.getProfileData(-1).code);
	}

	@Test
	public void hibernatingForgetsTheTokenAndHidesTheMember() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		signIn(anna);
		prefs().edit().putString("autoLoginSession", anna.autologin).commit();
		SettingsActivity a = open();
		button(a, R.id.BtnHibernate).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.biztos_hibernalni_szeretned), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> a.isFinishing());

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP set.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("", prefs().getString("autoLoginSession", null));
		assertEquals(StubServer.notLoggedIn(), XMLComm.getProfileData(-1).code);
		signIn(bela);
		// Seen from another member's session, the hibernated member no longer exists.
		assertEquals("A felhasználó nem létezik.", XMLComm.getProfileData(anna.kod).code);
	}
}

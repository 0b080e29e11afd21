/*
 * Robolectric tests run the registration chain from the login screen through three edit screens,
 * and each profile edit screen on its own, against the stub server. They check the server's stored
 * fields, the toasts and the field colours. Registration keeps every screen, and the intent that
 * started the next one, in fields, so the finished chain can be walked back with passBack from the
 * last screen to the login screen. Location tests fake the device's last known network position
 * before the first screen starts, and waitForLocation marks when that screen's lookup has settled
 * either way.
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
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.comm.XMLComm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.Member;

public class ProfileEditTest extends AppTest {

	private <T extends Activity> T start(Class<T> c, Intent i) {
		// Creates, starts and resumes the activity with the given intent.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private <T extends Activity> T edit(Class<T> c) {
		// The isRegistration extra set to false puts the screen into editing an existing profile.
		return start(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra("isRegistration", false));
	}

	/** The finished child's result handed to the screen that started it with this intent. */
	private void passBack(Activity parent, Intent started, Activity child) {
		// The child must have finished, otherwise its result code and intent are not final.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void pressBack(Activity a) {
		// Sends both key events, down then up, as a real key press delivers them.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The device's last known position. */
	private void deviceAt(double lat, double lon) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		// Placed as the network provider's last known location in the shadow LocationManager, with
		// the current time as its timestamp.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
	}

	private void waitForLocation(ProfileEdit1Activity a) {
		// The lookup is over either when the retry button is visible or when the location text has
		// been filled in.
		waitFor(() -> a.findViewById(R.id.ibtnLocation).getVisibility() == View.VISIBLE
				|| ((TextView) a.findViewById(R.id.etLocation)).getText().length() > 0);
	}

	private MainActivity main;
	private ProfileEdit1Activity pe1;
	private ProfileEdit2Activity pe2;
	/**
	 * Kept so the test can hand each screen's result back to its starter in reverse order.
	 */
	private Intent i1, i2, i4;

	/** From the login screen's Registration through the first two screens; returns the last screen. */
	private ProfileEdit4Activity registerUpToTheLastScreen(String emil) {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.RegButton).performClick();
		pe1 = start(ProfileEdit1Activity.class, i1 = shadowOf(main).getNextStartedActivity());
		waitForLocation(pe1);
		type(pe1, R.id.etEmail, emil);
		type(pe1, R.id.etPassword, "jelszo1");
		type(pe1, R.id.etName, "Béla");
		// Picks a choice on the ooNemed control; the saved member later has nem 2.
		pe1.findViewById(R.id.ooNemed).findViewById(R.id.btn_seen_notify_no).performClick();
		((Spinner) pe1.findViewById(R.id.spCounty)).setSelection(5);
		Spinner city = (Spinner) pe1.findViewById(R.id.spCity);
		waitFor(() -> city.getAdapter() != null && city.getAdapter().getCount() == 3);
		city.setSelection(1);
		pe1.findViewById(R.id.btnNext).performClick();

		pe2 = start(ProfileEdit2Activity.class, i2 = shadowOf(pe1).getNextStartedActivity());
		type(pe2, R.id.etMotto, "Szia!");
		pe2.findViewById(R.id.btnNext).performClick();
		// The chain goes from the second screen straight to ProfileEdit4Activity;
		// ProfileEdit3Activity is not part of it.
		return start(ProfileEdit4Activity.class, i4 = shadowOf(pe2).getNextStartedActivity());
	}

	@Test
	public void aNewMemberRegistersThroughTheThreeScreensAndIsLoggedIn() {
		ProfileEdit4Activity pe4 = registerUpToTheLastScreen("bela@example.hu");
		assertEquals("nő", ((TextView) pe4.findViewById(R.id.etNeme)).getText().toString());
		pe4.findViewById(R.id.btnSave).performClick();
		waitFor(pe4::isFinishing);
		assertEquals(pe4.getString(R.string.sikerreg), ShadowToast.getTextOfLatestToast());

		// Results go back in reverse order: from the last screen to the second, from the second to
		// the first, and from the first to the login screen.
		passBack(pe2, i4, pe4);
		passBack(pe1, i2, pe2);
		passBack(main, i1, pe1);
		waitFor(main::isFinishing);

		// After the chain finishes, the login screen opens the list, and the new member holds the
		// app's session.
		assertEquals(ListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Member bela = server.store.byEmail("bela@example.hu");
		assertEquals(bela, server.store.bySession(Enums.randisession));
		assertEquals("jelszo1", bela.pass);
		assertEquals("Béla", bela.get("kereszt"));
		assertEquals("2", bela.get("nem"));
		assertEquals("6", bela.get("regio"));
		assertEquals("Hódmezővásárhely", bela.get("varos"));
		assertEquals("Szia!", bela.get("bemutatkozasf"));
		// Fields no screen touched end up stored as 180 and 16.
		assertEquals("180", bela.get("magassag"));
		assertEquals("16", bela.get("pkortol"));
	}

	@Test
	public void theServerRefusesAnEmailInUseAndTheLastScreenShowsWhy() {
		member("anna@example.hu", "Anna");
		ProfileEdit4Activity pe4 = registerUpToTheLastScreen("anna@example.hu");
		pe4.findViewById(R.id.btnSave).performClick();
		// The server's refusal text, trailing newline included, must appear as the toast.
		waitFor(() -> "Ezzel az e-mail címmel már regisztráltak.\n".equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(pe4.isFinishing());
		// Only the member that already existed is stored.
		assertEquals(1, server.store.members.size());
	}

	@Test
	public void anEditedFieldComesBackInTheProfileReply() throws Exception {
		signIn(member("anna@example.hu", "Anna", "bemutatkozasf", "Helló!"));
		ProfileEdit2Activity a = edit(ProfileEdit2Activity.class);
		assertEquals("Helló!", ((EditText) a.findViewById(R.id.etMotto)).getText().toString());
		type(a, R.id.etMotto, "Sziasztok, itt Anna!");
		a.findViewById(R.id.btnSave).performClick();
		waitFor(a::isFinishing);

		// A successful save finishes with a true result extra and a toast that joins the
		// validation note and the success message with a blank line.
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("result", false));
		assertEquals(a.getString(R.string.a_modositott_adataid_csak_validaciot) + "\n\n" + a.getString(R.string.sikermod),
				ShadowToast.getTextOfLatestToast());
		// Reading the profile back from the server shows the new text.
		assertEquals("Sziasztok, itt Anna!", XMLComm.getProfileData(-1).bemutatkozasf);
	}

	@Test
	public void anInvalidEmailOnTheFirstScreenMarksTheFieldAndSavesNothing() throws Exception {
		Member anna = member("anna@example.hu", "Anna", "bemutatkozasf", "Helló!", "bemutatkozas", "Anna vagyok.");
		signIn(anna);
		ProfileEdit1Activity a = edit(ProfileEdit1Activity.class);
		waitForLocation(a);
		type(a, R.id.etEmail, "anna-kukac-example.hu");
		a.findViewById(R.id.btnSave).performClick();
		// Waits until AppTest reports background work idle, since a refused save leaves no finish
		// to wait for.
		waitFor(AppTest::backgroundIdle);

		// The bad email turns its label red, and the address stored on the server is unchanged.
		assertEquals(Color.RED, ((TextView) a.findViewById(R.id.tvEmail)).getCurrentTextColor());
		assertEquals(a.getString(R.string.hibasadatok), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals("anna@example.hu", anna.emil);
	}

	/** Each edit screen, saved unchanged, sends back every field it read from the profile reply. */
	@Test
	public void savingAnUnchangedScreenKeepsEveryField() throws Exception {
		// Many fields get non-default values, including multi-choice lists such as 2,4, so any
		// field a screen drops or rewrites on save shows up in the comparison.
		Member anna = member("anna@example.hu", "Anna", "bemutatkozasf", "Helló!", "bemutatkozas", "Anna vagyok.",
				"alkat_2011", "3", "svegzettseg", "5", "dohanyzas", "2", "nyelv_2011", "1", "allapot_2011", "5",
				"gyermek_2011", "2", "agyermek_2011", "3", "diplomas", "1", "ptdohanyzas", "1", "nyelv2_2011", "2,4",
				"sport", "1,5", "sfoglalkozas", "3", "sjovedelem_2011", "7", "vallas", "2", "vallas_gyak", "4",
				"hajsz", "6", "szemsz", "2", "ital", "3", "etkezes", "1", "sportgyak", "2", "regio", "6", "varos", "Szeged");
		// The snapshot is a copy taken before signing in, so later server changes don't alter it.
		Map<String, String> before = new LinkedHashMap<String, String>(anna.adat);
		signIn(anna);

		for (Class<? extends Activity> c : new Class[] { ProfileEdit1Activity.class, ProfileEdit2Activity.class,
				ProfileEdit3Activity.class, ProfileEdit4Activity.class }) {
			Activity a = edit(c);
			if (a instanceof ProfileEdit1Activity)
				waitForLocation((ProfileEdit1Activity) a);
			a.findViewById(R.id.btnSave).performClick();
			waitFor(a::isFinishing);
			// After each screen saves, the stored fields must equal the snapshot; the class name
			// in the message tells which screen changed one.
			assertEquals(c.getSimpleName(), before, anna.adat);
		}
		// Saving without touching the password keeps it as stored.
		assertEquals("titok", anna.pass);
	}

	@Test
	public void theFirstScreenLooksUpCountyAndCityForTheDevicesCurrentPosition() {
		// The Enums values name a different point from the device position, so the assertion shows
		// which one the screen used.
		Enums.GPSLat = "47.4979";
		Enums.GPSLon = "19.0402";
		deviceAt(46.2530, 20.1414);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.RegButton).performClick();
		ProfileEdit1Activity a = start(ProfileEdit1Activity.class, shadowOf(main).getNextStartedActivity());
		waitForLocation(a);

		assertEquals("Csongrád, Szeged", ((TextView) a.findViewById(R.id.etLocation)).getText().toString());
		// The resolved county and city also select the matching spinner entries.
		assertEquals(5, ((Spinner) a.findViewById(R.id.spCounty)).getSelectedItemPosition());
		assertEquals("Szeged", ((Spinner) a.findViewById(R.id.spCity)).getSelectedItem());
	}

	@Test
	public void withoutAPositionTheLocationButtonTriesAgain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.RegButton).performClick();
		ProfileEdit1Activity a = start(ProfileEdit1Activity.class, shadowOf(main).getNextStartedActivity());
		waitForLocation(a);
		// With no device position, the location text stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.etLocation).getVisibility());

		deviceAt(47.5316, 21.6273);
		a.findViewById(R.id.ibtnLocation).performClick();
		// The button reports the missing position at once; then the retried lookup, with the
		// position now known, fills in the text.
		assertEquals(a.getString(R.string.a_pozicio_nem_meghatarozhato), ShadowToast.getTextOfLatestToast());
		waitFor(() -> a.findViewById(R.id.etLocation).getVisibility() == View.VISIBLE);
		assertEquals("Hajdú-Bihar, Debrecen", ((TextView) a.findViewById(R.id.etLocation)).getText().toString());
	}

	@Test
	public void backKeepsAnInvalidRegistrationScreenOpenAndAsksBeforeLeavingAnEdit() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.RegButton).performClick();
		ProfileEdit1Activity reg = start(ProfileEdit1Activity.class, shadowOf(main).getNextStartedActivity());
		waitForLocation(reg);
		// On the registration screen, back validates instead of leaving: the empty name label
		// turns red.
		pressBack(reg);
		assertFalse(reg.isFinishing());
		assertEquals(Color.RED, ((TextView) reg.findViewById(R.id.tvName)).getCurrentTextColor());

		signIn(member("anna@example.hu", "Anna"));
		ProfileEdit4Activity a = edit(ProfileEdit4Activity.class);
		pressBack(a);
		assertFalse(a.isFinishing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// On an edit screen, back asks first. The negative button leaves without saving, with a
		// false result and no data extra.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(a::isFinishing);
		assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("result", true));
		assertNull(shadowOf(a).getResultIntent().getSerializableExtra("data"));
	}
}

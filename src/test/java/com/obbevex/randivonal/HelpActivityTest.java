/*
 * Checks the help screen against StubServer data: the subscription block for unpaid and paid
 * members, the intents started by its support buttons, the terms document, and the tutorial reset.
 * Buttons are found by their visible label, and each click helper returns the activity that the
 * click started.
 */
package com.obbevex.randivonal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obbevex.randijoy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubserver.Member;

public class HelpActivityTest extends AppTest {

	private HelpActivity open() {
		// setup runs create, start and resume and makes the activity visible, so the views exist
		// and are filled before the asserts.
		return Robolectric.buildActivity(HelpActivity.class).setup().get();
	}

	private static TextView text(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	/** The screen's button labelled with that string. */
	private static Button button(View v, String label) {
		// Depth-first search that returns the first match in child order, or null when no Button
		// in the tree has exactly that text.
		if (v instanceof Button && label.equals(((Button) v).getText().toString()))
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), label);
				if (b != null)
					return b;
			}
		return null;
	}

	private static Intent click(Activity a, int label) {
		button(a.findViewById(android.R.id.content), a.getString(label)).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so clicks made one
		// after another each get the intent their own click started.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void unpaidMemberSeesNoSubscription() throws Exception {
		signIn(member("anna@example.hu", "Anna"));
		HelpActivity a = open();

		assertEquals(a.getString(R.string.nincs_elofizetesed), text(a, R.id.tvCsomag).getText().toString());
		// Without a subscription, the payment method and the expiry with its label are hidden
		// rather than shown empty.
		assertEquals(View.GONE, text(a, R.id.tvFizetes).getVisibility());
		assertEquals(View.GONE, text(a, R.id.tvLejarat).getVisibility());
		assertEquals(View.GONE, text(a, R.id.tvLejaratLabel).getVisibility());
	}

	@Test
	public void paidMemberSeesPackagePaymentAndExpiry() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		// The markPaid arguments choose the package and payment method that the asserts below
		// expect on screen.
		server.store.markPaid(anna, 2, 3, "paypal");
		signIn(anna);
		HelpActivity a = open();

		assertEquals(a.getString(R.string.platinapack), text(a, R.id.tvCsomag).getText().toString());
		assertEquals(a.getString(R.string.paypal), text(a, R.id.tvFizetes).getText().toString());
		// lejarat is in seconds, hence the multiplication by 1000 for Date. The pattern and
		// default locale must match how the screen formats the date.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(anna.lejarat * 1000)),
				text(a, R.id.tvLejarat).getText().toString());
		assertEquals(View.VISIBLE, text(a, R.id.tvLejaratLabel).getVisibility());
	}

	@Test
	public void supportButtonsWriteCallShowTheTermsAndBuy() throws Exception {
		signIn(member("anna@example.hu", "Anna"));
		HelpActivity a = open();

		// The clicks run in this order so that each returned intent belongs to that very button.
		Intent mail = click(a, R.string.helpemail);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "info@support.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(a.getString(R.string.mobilapperd), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		Intent tel = click(a, R.string.helpteltext);
		assertEquals(Intent.ACTION_DIAL, tel.getAction());
		assertEquals("tel:" + a.getString(R.string.helptel), tel.getDataString());
		assertEquals(PdfActivity.class.getName(), click(a, R.string.title_activity_pdf).getComponent().getClassName());
		assertEquals(PaymentActivity.class.getName(), click(a, R.string.elofizetes).getComponent().getClassName());
	}

	@Test
	public void termsShowTheShippedDocument() {
		PdfActivity p = Robolectric.buildActivity(PdfActivity.class).setup().get();

		// Only the opening words are compared, so the rest of the shipped text can change.
		assertTrue(text(p, R.id.felhfelttext).getText().toString().startsWith("FELHASZNÁLÁSI FELTÉTELEK"));
	}

	@Test
	public void tutorialButtonShowsTheTutorialsAgain() throws Exception {
		signIn(member("anna@example.hu", "Anna"));
		HelpActivity a = open();
		SharedPreferences prefs = a.getSharedPreferences("RandiDatas", Context.MODE_PRIVATE);
		// commit writes synchronously, so all four flags are stored as true before the click.
		prefs.edit().putBoolean("TutorialAdatlapSeen", true).putBoolean("TutorialProfilSeen", true)
				.putBoolean("TutorialMapSeen", true).putBoolean("TutorialListSeen", true).commit();
		click(a, R.string.helpbemutat);

		assertEquals(a.getString(R.string.tution), ShadowToast.getTextOfLatestToast());
		// The default true means a removed key would also fail: each flag must be stored as false.
		for (String seen : new String[] { "TutorialAdatlapSeen", "TutorialProfilSeen", "TutorialMapSeen", "TutorialListSeen" })
			assertFalse(prefs.getBoolean(seen, true));
	}
}

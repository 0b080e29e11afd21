/*
 * Drives the member lists of ListActivity against StubServer data. It covers each drawer list and
 * the relation it shows, cell marks, empty and error toasts, paging to the end, the offer list,
 * session expiry, badge counts, back navigation, the tutorial and the activation banner. The grid
 * adapter belongs to RandiApp, so helpers read it from the application, wait until loading ends,
 * and turn each adapter position into a label: a header kind, or the space-joined names of that
 * row's cells. A drawer click finishes the current list, and the helper builds the started one in
 * its place.
 */
package com.obbevex.randivonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.SearchSendParameterek;
import com.obbevex.randivonal.util.StoreObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.Member;
import stubserver.Message;

public class ListActivityTest extends AppTest {

	static ListActivity open(Intent i) {
		return Robolectric.buildActivity(ListActivity.class, i).setup().get();
	}

	/** Opens a list as the drawer does. */
	static ListActivity open(Enums.ListMode mode, int titleResId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class);
		i.putExtra("mode", mode.getValue());
		i.putExtra("titleResId", titleResId);
		return open(i);
	}

	/** Clicks the drawer entry and opens the list it starts. */
	static ListActivity drawer(ListActivity a, int button) {
		a.findViewById(button).performClick();
		// Each drawer entry finishes the current list, so the list returned is a new activity
		// built from the started intent.
		assertTrue(a.isFinishing());
		return open(shadowOf(a).getNextStartedActivity());
	}

	/** Waits for the list to load, then gives each row of the grid as the screen draws it. */
	static List<String> rows(ListActivity a) {
		ListImageAdapter adapter = ((RandiApp) a.getApplication()).getListImageAdapter();
		// Waits until the latest dialog is closed and the adapter reports no load in progress;
		// both change on the main looper, which waitFor runs.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && !adapter.isLoading());
		List<String> res = new ArrayList<String>();
		for (int p = 0; p < adapter.getCount(); p++) {
			// A view built without a recycled one reflects the adapter's data, not the rows the
			// ListView currently shows.
			View v = row(a, p);
			if (v.findViewById(R.id.offer_info_message) != null)
				res.add("info");
			else if (v.findViewById(R.id.offer_detail_message) != null)
				res.add("details");
			else if (v.findViewById(R.id.tvKeres) != null)
				res.add("filters");
			else {
				// A member row holds one child per cell. For example, four cells give their four
				// names joined by spaces, and a last row with one cell gives a single name.
				String names = "";
				for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++)
					names += " " + ((TextView) ((ViewGroup) v).getChildAt(c).findViewById(R.id.tvUserName)).getText();
				res.add(names.trim());
			}
		}
		return res;
	}

	static View row(ListActivity a, int p) {
		// The adapter is shared through RandiApp, so this reads the rows of whichever list last
		// loaded into it.
		return ((RandiApp) a.getApplication()).getListImageAdapter().getView(p, null, (ListView) a.findViewById(R.id.lvUser));
	}

	@Test
	public void eachListShowsTheMembersItsRelationSelects() throws Exception {
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		Member anna = member("anna@example.hu", "Anna");
		Member cili = member("cili@example.hu", "Cili");
		Member dora = member("dora@example.hu", "Dóra");
		Member edit = member("edit@example.hu", "Edit");
		Member flora = member("flora@example.hu", "Flóra");
		Member gizi = member("gizi@example.hu", "Gizi");
		member("imre@example.hu", "Imre", "nem", "2");
		member("hanna@example.hu", "Hanna").hibernated = true;
		// Relations are stored as add(from, to). The test expects Latott and Kedvel to list
		// members who added the signed-in member, and Lattam, Kedvencem and Letiltottam to list
		// those it added.
		server.store.lattam.add(anna.kod, bela.kod);
		server.store.kedvenc.add(cili.kod, bela.kod);
		server.store.lattam.add(bela.kod, dora.kod);
		server.store.kedvenc.add(bela.kod, edit.kod);
		server.store.tilt.add(bela.kod, flora.kod);
		// The first sign-in leaves that member with a session, which makes it the only entry on
		// the Online list. The second sign-in sets the sessions the lists use.
		signIn(gizi);
		signIn(bela);

		ListActivity a = open(Enums.ListMode.Keres, R.string.Kereses);
		// The search list starts with the filters header and then rows of up to four cells. It
		// leaves out the member in tilt, the hibernated member, and the one with the same nem as
		// the searcher.
		assertEquals(Arrays.asList("filters", "Anna Cili Dóra Edit", "Gizi"), rows(a));
		a = drawer(a, R.id.btnOnline);
		assertEquals(Arrays.asList("Gizi"), rows(a));
		a = drawer(a, R.id.btnLatott);
		assertEquals(Arrays.asList("Anna"), rows(a));
		a = drawer(a, R.id.btnKedvel);
		assertEquals(Arrays.asList("Cili"), rows(a));
		a = drawer(a, R.id.btnLattam);
		assertEquals(Arrays.asList("Dóra"), rows(a));
		a = drawer(a, R.id.btnKedvencem);
		assertEquals(Arrays.asList("Edit"), rows(a));
		assertEquals(a.getString(R.string.Kedvencem), ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
		// The drawer entry of the open list is shown in the gaypink colour.
		assertEquals(a.getResources().getColor(R.color.gaypink), ((Button) a.findViewById(R.id.btnKedvencem)).getCurrentTextColor());

		// This list has no header, so row 0's first cell is its only member. Clicking the photo
		// opens that member's profile by kod.
		row(a, 0).findViewById(R.id.ivUserImage).performClick();
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(ProfileViewActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(edit.kod, profile.getIntExtra("userid", 0));

		assertEquals(Arrays.asList("Flóra"), rows(open(Enums.ListMode.Letiltottam, R.string.letiltottak)));
	}

	@Test
	public void aCellShowsThePhotoAndTheOnlineAndPlatinumMarks() throws Exception {
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		Member anna = member("anna@example.hu", "Anna");
		Member cili = member("cili@example.hu", "Cili");
		// A 30 px wide PNG gives the photo a width that the wait below can recognise.
		BufferedImage img = new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		server.store.addPhoto(anna, png.toByteArray(), 1);
		server.store.markPaid(anna, 2, 1, "bank");
		// Signing this member in first makes it online, and the member with the photo is paid, so
		// each of the two cells shows a different mark.
		signIn(cili);
		signIn(bela);
		ListActivity a = open(Enums.ListMode.Keres, R.string.Kereses);
		ListView lv = (ListView) a.findViewById(R.id.lvUser);
		// the row as the list shows it: a row built beside it would hand the photo on to the list's own
		waitFor(() -> {
			// Adapter position 1 is the first member row after the filters header. Subtracting the
			// first visible position turns it into a child index of the ListView, and a null child
			// means the row is not laid out yet.
			ViewGroup shown = (ViewGroup) lv.getChildAt(1 - lv.getFirstVisiblePosition());
			Drawable photo = shown == null ? null : ((ImageView) shown.getChildAt(0).findViewById(R.id.ivUserImage)).getDrawable();
			return photo instanceof BitmapDrawable && ((BitmapDrawable) photo).getBitmap().getWidth() == 30;
		});
		ViewGroup row = (ViewGroup) lv.getChildAt(1 - lv.getFirstVisiblePosition());
		View annaCell = row.getChildAt(0), ciliCell = row.getChildAt(1);
		assertEquals(View.VISIBLE, annaCell.findViewById(R.id.ivPlatina).getVisibility());
		assertEquals(View.GONE, annaCell.findViewById(R.id.ivOnline).getVisibility());
		assertEquals(View.GONE, ciliCell.findViewById(R.id.ivPlatina).getVisibility());
		assertEquals(View.VISIBLE, ciliCell.findViewById(R.id.ivOnline).getVisibility());
	}

	@Test
	public void anEmptyListSaysSo() throws Exception {
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		member("anna@example.hu", "Anna");
		signIn(bela);
		ListActivity a = open(Enums.ListMode.Kedvencem, R.string.Kedvencem);
		// The empty Kedvencem list is reported by a toast.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(a.getString(R.string.nincskedvenc), ShadowToast.getTextOfLatestToast());
	}

	/** Opens the search list of 101 members and scrolls to its end until no more rows come. */
	private static ListActivity scrolledToTheEnd() throws Exception {
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		// With the searcher excluded, the 101 members fill 25 rows of four plus one row holding a
		// single cell.
		for (int i = 1; i <= 101; i++)
			member("n" + i + "@example.hu", "N" + i);
		signIn(bela);
		ListActivity a = open(Enums.ListMode.Keres, R.string.Kereses);
		ListView lv = (ListView) a.findViewById(R.id.lvUser);
		// Each pass selects the last row to reach the end, lets one simulated second pass, and
		// counts again. The loop stops on the first pass that adds no rows.
		for (int before = 0, now = rows(a).size(); before < now; now = rows(a).size()) {
			before = now;
			lv.setSelection(before - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		return a;
	}

	@Test
	public void scrollingToTheEndLoadsTheRestAndThenNothingMore() throws Exception {
		ListActivity a = scrolledToTheEnd();
		ListView lv = (ListView) a.findViewById(R.id.lvUser);
		ListImageAdapter adapter = ((RandiApp) a.getApplication()).getListImageAdapter();
		List<String> shown = rows(a);
		// 27 is the filters header plus ceil(101 / 4) = 26 member rows, and the last row holds
		// only the 101st member.
		assertEquals(27, shown.size());
		assertEquals("N101", shown.get(26));
		// the server can't answer while the store is held, so a request would leave the list loading
		synchronized (server.store) {
			lv.setSelection(26);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// After the final page, reaching the end again must leave the adapter idle.
			assertFalse(adapter.isLoading());
		}
	}

	@Test
	@Config(qualifiers = "w320dp-h2400dp")
	public void aScreenShowingMoreThanAQuarterPageStillLoadsTheRestAtTheEnd() throws Exception {
		assertEquals(27, rows(scrolledToTheEnd()).size());
	}

	@Test
	public void offerListShowsEveryOfferedMemberBetweenItsInfoAndDetails() throws Exception {
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		for (String name : new String[] { "Anna", "Cili", "Dóra", "Edit", "Flóra", "Gizi" })
			member(name + "@example.hu", name);
		// Both of these members are expected to stay out of the offer: one has a 1960 datum, the
		// other a pkortol–pkorig of 18–22, where the defaults are 1990, 25 and 45.
		member("zita@example.hu", "Zita", "datum", "1960-01-01");
		member("vera@example.hu", "Vera", "pkortol", "18", "pkorig", "22");
		signIn(bela);
		ListActivity a = open(Enums.ListMode.OFFER, R.string.we_offer_them);
		// The offer list shows the info header, then the six members as a row of four and a row of
		// two, then the details footer.
		assertEquals(Arrays.asList("info", "Anna Cili Dóra Edit", "Flóra Gizi", "details"), rows(a));

		a.findViewById(R.id.buttonInfo).performClick();
		OfferInfoActivity info = Robolectric.buildActivity(OfferInfoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals(String.format(a.getString(R.string.offer_info_message_3), a.getString(R.string.app_nameJoy)),
				((TextView) info.findViewById(R.id.info_box_3).findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void anExpiredSessionReturnsToTheLoginScreen() {
		// These sessions are set without signing in, and the test expects the server to reject
		// them, after which the list finishes.
		Enums.session = "lejart";
		Enums.randisession = "lejart";
		ListActivity a = open(Enums.ListMode.Keres, R.string.Kereses);
		waitFor(() -> a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Masking checks only that the CLEAR_TOP bit is set, whatever other flags the intent
		// carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void anotherServerErrorOnTheFirstLoadIsShown() throws Exception {
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		member("anna@example.hu", "Anna");
		signIn(bela);
		SearchSendParameterek ssp = new SearchSendParameterek();
		ssp.kortol = 50;
		ssp.korig = 30;
		// The saved filter has kortol above korig. The test expects the search list to send it on
		// its first load and to show the server's error text word for word in a toast.
		StoreObject.writeObjectToFile(RuntimeEnvironment.getApplication(), ssp, "SearchSendParameterek");
		open(Enums.ListMode.Keres, R.string.Kereses);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Hibás keresési feltétel: az alsó határ nagyobb a felsőnél.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void badgesShowTheServersCountsAndOpeningWhoViewedMeResetsItsCount() throws Exception {
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		Member anna = member("anna@example.hu", "Anna");
		Member cili = member("cili@example.hu", "Cili");
		Message m = new Message();
		m.felado = anna.kod;
		m.cimzett = bela.kod;
		server.store.messages.add(m);
		server.store.addNew(server.store.newViews, bela.kod, anna.kod);
		server.store.addNew(server.store.newViews, bela.kod, cili.kod);
		// Expected badges: 1 message, 2 new views and 1 new like, so the sum badge shows 4.
		server.store.addNew(server.store.newLikes, bela.kod, cili.kod);
		signIn(bela);

		ListActivity a = open(Enums.ListMode.Keres, R.string.Kereses);
		TextView sum = (TextView) a.findViewById(R.id.tvBadgeSum);
		waitFor(() -> sum.getVisibility() == View.VISIBLE);
		assertEquals("4", sum.getText().toString());
		assertEquals("1", ((TextView) a.findViewById(R.id.tvBadgeMessage)).getText().toString());
		assertEquals("2", ((TextView) a.findViewById(R.id.tvBadgeSeen)).getText().toString());
		assertEquals("1", ((TextView) a.findViewById(R.id.tvBadgeLiked)).getText().toString());

		ListActivity latott = drawer(a, R.id.btnLatott);
		// Opening the Latott list clears the member's newViews on the server. The sum then drops
		// to 2 and the views badge hides, while newLikes stays.
		waitFor(() -> !server.store.newViews.containsKey(bela.kod));
		TextView seen = (TextView) latott.findViewById(R.id.tvBadgeSeen);
		waitFor(() -> "2".equals(((TextView) latott.findViewById(R.id.tvBadgeSum)).getText().toString()));
		assertEquals(View.GONE, seen.getVisibility());
		assertTrue(server.store.newLikes.containsKey(bela.kod));
	}

	@Test
	public void backClosesTheDrawerLeadsToTheSearchListAndThereOffersToLeave() throws Exception {
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		signIn(bela);
		ListActivity online = open(Enums.ListMode.Online, R.string.Online);
		// The menu button opens the drawer. The first back only closes it, and the second leaves
		// the Online list for the search list.
		online.findViewById(R.id.buttonMenu).performClick();
		assertTrue(online.findViewById(R.id.btnKeres).isShown());
		online.onBackPressed();
		assertFalse(online.findViewById(R.id.btnKeres).isShown());
		online.onBackPressed();
		ListActivity keres = open(shadowOf(online).getNextStartedActivity());
		assertEquals(keres.getString(R.string.Kereses), ((TextView) keres.findViewById(R.id.tvTitle)).getText().toString());

		keres.onBackPressed();
		// On the search list, back asks before leaving. Accepting starts MainActivity with exit
		// set and finishes this list.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_accept).performClick();
		Intent next = shadowOf(keres).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("exit", false));
		assertTrue(keres.isFinishing());
	}

	@Test
	public void theSearchListsTutorialShowsUntilItsLastStep() throws Exception {
		signIn(member("bela@example.hu", "Béla", "nem", "2"));
		View tutorial = open(Enums.ListMode.Keres, R.string.Kereses).findViewById(R.id.tutorialLayout);
		// Each of the three taps advances the tutorial while it is still visible. After the third
		// it is gone, and a newly opened search list does not show it again.
		for (int step = 1; step <= 3; step++) {
			assertEquals(View.VISIBLE, tutorial.getVisibility());
			tutorial.performClick();
		}
		assertEquals(View.GONE, tutorial.getVisibility());
		assertEquals(View.GONE, open(Enums.ListMode.Keres, R.string.Kereses).findViewById(R.id.tutorialLayout).getVisibility());
	}

	@Test
	public void activationBannerResendsTheMailToTheTypedAddress() throws Exception {
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		// statusz 1 makes the list show the activation banner.
		bela.statusz = 1;
		signIn(bela);
		ListActivity a = open(Enums.ListMode.Keres, R.string.Kereses);
		TextView banner = (TextView) a.findViewById(R.id.tvActivation);
		assertEquals(a.getString(R.string.aktivald_az_email_cimed), banner.getText().toString());

		banner.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is the address field, prefilled with the member's own address.
		EditText input = (EditText) shadowOf(ask).getView();
		assertEquals("bela@example.hu", input.getText().toString());
		input.setText("rossz");
		// The negative button sends, so an invalid address only raises a toast.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(a.getString(R.string.a_megadott_email_cim_hibas), ShadowToast.getTextOfLatestToast());
		input.setText("bela2@example.hu");
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Waits for a new alert dialog that is not the progress dialog, which is the confirmation
		// shown after the request returns.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		// The server records the mail it sent, and the confirmation names the new address.
		assertEquals("bela2@example.hu: aktiváló levél", server.store.mails.get(0));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("bela2@example.hu"));
	}
}

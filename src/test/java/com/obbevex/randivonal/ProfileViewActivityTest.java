/*
 * Robolectric tests of ProfileViewActivity, driven against the in-test server whose records live
 * in server.store. Every test first calls bela(), which fills the shared fields me and anna,
 * stores Anna's two photos and signs Béla in. open() then starts the screen with a "userid" extra,
 * where -1 selects the signed-in member's own profile, and waits for the first load. Each test
 * clicks a view and then waits on a condition, because the screen's requests finish on background
 * work. Only after that wait does it compare views, read through the small finder helpers, with
 * the server records and the intents the activity started.
 */
package com.obbevex.randivonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbevex.randijoy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.Member;

public class ProfileViewActivityTest extends AppTest {
	private Member me;
	private Member anna;

	/** Béla is signed in; Anna, with two photos, is the member he looks at. */
	private void bela() throws Exception {
		// After the e-mail and display name, member() takes key/value pairs; Anna's datum of
		// 1990-01-01 is what the age assertions later subtract from the current year.
		me = member("bela@example.hu", "Béla", "nem", "2");
		anna = member("anna@example.hu", "Anna", "datum", "1990-01-01", "hajsz", "2", "bemutatkozasf", "Szia!",
				"bemutatkozas", "Szeretek túrázni.");
		server.store.addPhoto(anna, jpeg(0xFF0000), 1);
		server.store.addPhoto(anna, jpeg(0x0000FF), 1);
		// Signing in comes last, after both members and the photos are stored.
		signIn(me);
	}

	/**
	 * Runs create, start and resume through setup(); the title text and the pager's first page may
	 * still be missing when setup returns, so the wait keeps later assertions from reading empty
	 * text or a null page.
	 */
	private static ProfileViewActivity open(int userid) {
		ProfileViewActivity a = Robolectric
				.buildActivity(ProfileViewActivity.class, new Intent().putExtra("userid", userid)).setup().get();
		waitFor(() -> text(a, R.id.tvTitle).length() > 0 && page(a) != null);
		return a;
	}

	/** Waits until the condition holds and the screen's background tasks have finished. */
	private static void settle(java.util.function.BooleanSupplier condition) {
		waitFor(() -> condition.getAsBoolean() && backgroundIdle());
	}

	/**
	 * findViewWithTag compares with equals, so this matches only a page tagged with the Integer 0,
	 * and it gives null until the pager has built that page.
	 */
	private static View page(Activity a) {
		return ((ViewPager) a.findViewById(R.id.pgrMain)).findViewWithTag(0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the drawable resource id the ImageView's drawable was loaded from, so tests can
	 * compare it with R.drawable ids instead of comparing bitmaps.
	 */
	private static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The names of the rows under the pictures, each with its value when it has one. */
	private static List<String> rows(Activity a) {
		List<String> res = new ArrayList<String>();
		LinearLayout ll = (LinearLayout) a.findViewById(R.id.llMain);
		for (int i = 0; i < ll.getChildCount(); i++) {
			TextView name = (TextView) ll.getChildAt(i).findViewById(R.id.tvName);
			TextView value = (TextView) ll.getChildAt(i).findViewById(R.id.tvValue);
			res.add(((name == null ? "" : name.getText() + " ") + (value == null ? "" : value.getText())).trim());
		}
		return res;
	}

	/**
	 * Paints a solid 300×360 RGB image in the given colour and encodes it as JPEG bytes for
	 * addPhoto.
	 */
	private static byte[] jpeg(int rgb) throws Exception {
		BufferedImage img = new BufferedImage(300, 360, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(new java.awt.Color(rgb));
		g.fillRect(0, 0, 300, 360);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", bos);
		return bos.toByteArray();
	}

	@Test
	public void anotherMembersProfileShowsTheirDataAndPhotos() throws Exception {
		bela();
		ProfileViewActivity a = open(anna.kod);

		// With a birth date of 1 January, the year difference equals the age on every day of the
		// year, so the expected title and age row stay correct whenever the test runs.
		int kor = Calendar.getInstance().get(Calendar.YEAR) - 1990;
		assertEquals("Anna, " + kor, text(a, R.id.tvTitle));
		// Anna was given no regio or varos, so this fixes what the location line shows for the
		// values member() leaves by default.
		assertEquals(a.getResources().getStringArray(R.array.counties)[0] + ", Budapest", text(a, R.id.tvLocation));
		assertEquals("Szia!", text(a, R.id.tvShortMessage));
		// Shows the first of Anna's two photos.
		assertEquals("1 / 2", text(a, R.id.tvImageCount));
		List<String> rows = rows(a);
		assertEquals("Szeretek túrázni.", rows.get(0));
		assertTrue(rows.contains("Kor: " + kor + " év"));
		// The hajsz value "2" must come out as index 2 of R.array.haircolor.
		assertTrue(rows.contains("Hajszín: " + a.getResources().getStringArray(R.array.haircolor)[2]));
		// a non-paying viewer sees the blurred photo with the sharp thumbnail over it
		View page = page(a);
		// The width of 300 matches jpeg(), which shows that the downloaded bitmap itself was set
		// on ivPhoto.
		assertEquals(300, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.ivPhoto)).getDrawable()).getBitmap().getWidth());
		assertEquals(View.VISIBLE, page.findViewById(R.id.ivPhotoThumb).getVisibility());
		assertEquals("Nézd meg Anna fotóit nagy méretben!", ((TextView) page.findViewById(R.id.tvPhoto)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnLetiltom).getVisibility());
		// Opening someone else's profile must leave a lattam record for the pair (me, anna) on the
		// server.
		assertTrue(server.store.lattam.has(me.kod, anna.kod));
	}

	@Test
	public void likeThenUnlikeFlipsTheButtonAndTheServersRecord() throws Exception {
		bela();
		ProfileViewActivity a = open(anna.kod);
		View like = a.findViewById(R.id.ibtnLike);

		like.performClick();
		// settle also waits for background work, so the button image checked next is the final one
		// and not one set while the request was still running.
		settle(() -> server.store.kedvenc.has(me.kod, anna.kod));
		assertEquals(R.drawable.prof_button_like_selected, image(a, R.id.ibtnLike));
		assertTrue(server.store.newLikes.get(anna.kod).contains(me.kod));

		like.performClick();
		settle(() -> !server.store.kedvenc.has(me.kod, anna.kod));
		assertEquals(R.drawable.prof_button_like, image(a, R.id.ibtnLike));
	}

	@Test
	public void blockThenUnblockFlipsTheButtonAndTheServersRecord() throws Exception {
		bela();
		ProfileViewActivity a = open(anna.kod);
		Button block = (Button) a.findViewById(R.id.btnLetiltom);
		// The button text alternates between R.string.letiltom and R.string.engedelyezem; each
		// click is checked by waiting for the new text and then reading the server's tilt record.
		assertEquals(a.getString(R.string.letiltom), block.getText().toString());

		block.performClick();
		waitFor(() -> block.getText().toString().equals(a.getString(R.string.engedelyezem)));
		assertTrue(server.store.tilt.has(me.kod, anna.kod));

		block.performClick();
		waitFor(() -> block.getText().toString().equals(a.getString(R.string.letiltom)));
		assertFalse(server.store.tilt.has(me.kod, anna.kod));
	}

	@Test
	public void ownProfileShowsItsSectionsAndNoBlockButton() throws Exception {
		bela();
		// The userid -1 opens the signed-in member's own profile, as the e-mail and masked
		// password rows below show.
		ProfileViewActivity a = open(-1);

		List<String> rows = rows(a);
		assertEquals("Alapadatok", rows.get(0));
		assertTrue(rows.contains("E-mail: bela@example.hu"));
		assertTrue(rows.contains("Jelszó: ********"));
		assertTrue(rows.contains("Nemed: férfi"));
		assertTrue(rows.contains("Akit keresel"));
		// On the own profile, block and like are hidden and settings is shown instead.
		assertEquals(View.GONE, a.findViewById(R.id.btnLetiltom).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ibtnLike).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ibtnSettings).getVisibility());
	}

	@Test
	public void profileButtonCollapsesAndExpandsThePhotoArea() throws Exception {
		bela();
		ProfileViewActivity a = open(anna.kod);
		View pictures = a.findViewById(R.id.rlPictures);
		// Taken before any click, this is the expanded height that the second click must restore
		// exactly.
		int max = pictures.getLayoutParams().height;

		a.findViewById(R.id.ibtnProfile).performClick();
		waitFor(() -> pictures.getLayoutParams().height < max);
		// When collapsed, the photo area is exactly as tall as the two background images together.
		assertEquals(a.findViewById(R.id.ivUpperBackground).getHeight() + a.findViewById(R.id.ivLowerBackground).getHeight(),
				pictures.getLayoutParams().height);
		assertEquals(View.GONE, page(a).findViewById(R.id.tvPhoto).getVisibility());

		a.findViewById(R.id.ibtnProfile).performClick();
		waitFor(() -> pictures.getLayoutParams().height == max);
		assertEquals(View.VISIBLE, page(a).findViewById(R.id.tvPhoto).getVisibility());
	}

	@Test
	public void payingViewersPhotoTapOpensTheFullScreenViewer() throws Exception {
		bela();
		// After this payment record the viewer counts as paying, so the page shows no thumbnail
		// overlay.
		server.store.markPaid(me, 1, 1, "bank");
		ProfileViewActivity a = open(anna.kod);
		assertEquals(View.GONE, page(a).findViewById(R.id.ivPhotoThumb).getVisibility());

		page(a).findViewById(R.id.ivPhoto).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ProfileViewImagesActivity.class.getName(), next.getComponent().getClassName());
		// The viewer receives the keppath values of both photos, in the order they were stored.
		assertEquals(Arrays.asList(anna.photos.get(0).keppath, anna.photos.get(1).keppath),
				next.getStringArrayListExtra("photoURLs"));

		// The viewer is built from the intent the profile started, so it gets the same extras a
		// real launch would.
		ProfileViewImagesActivity v = Robolectric.buildActivity(ProfileViewImagesActivity.class, next).setup().get();
		waitFor(() -> ((ImageView) v.findViewById(R.id.pvPhoto)).getDrawable() != null
				&& v.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
		v.findViewById(R.id.closeBtn).performClick();
		assertTrue(v.isFinishing());
	}

	@Test
	public void mapButtonOpensTheMembersMap() throws Exception {
		bela();
		ProfileViewActivity a = open(anna.kod);

		a.findViewById(R.id.ibtnMap).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ProfileMapActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(anna.kod, next.getIntExtra("kod", 0));
		assertEquals(anna.foto(), next.getStringExtra("foto"));
		// The coordinates are passed as strings made with String.valueOf, not as numbers.
		assertEquals(String.valueOf(anna.szelesseg), next.getStringExtra("szelesseg"));
		assertEquals(String.valueOf(anna.hosszusag), next.getStringExtra("hosszusag"));
		assertEquals(text(a, R.id.tvTitle), next.getStringExtra("title"));
	}

	@Test
	public void withoutAMainPhotoTheMapGetsTheDefaultPositionNotAPhotos() throws Exception {
		bela();
		// Both photo fields are changed before open(), so the profile load already sees them: no
		// photo is valasztott, and the second photo's randijoypoz of 3 must not be used.
		anna.photos.get(0).valasztott = false;
		anna.photos.get(1).randijoypoz = 3;
		ProfileViewActivity a = open(anna.kod);

		a.findViewById(R.id.ibtnMap).performClick();
		// Expects 1, not the second photo's 3.
		assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("randijoypoz", 0));
	}

	@Test
	public void unconfirmedMembersGetAToastInsteadOfLikingOrBlocking() throws Exception {
		bela();
		// Each statusz change is followed by signIn again, before the click that is meant to see
		// the new value.
		me.statusz = 1;
		signIn(me);
		ProfileViewActivity a = open(anna.kod);

		a.findViewById(R.id.ibtnLike).performClick();
		assertEquals(a.getString(R.string.aktivalj_az_email_cimedre_kuldott), ShadowToast.getTextOfLatestToast());
		me.statusz = 2;
		signIn(me);
		a.findViewById(R.id.btnLetiltom).performClick();
		assertEquals(a.getString(R.string.adatlapod_elfogadasra_var), ShadowToast.getTextOfLatestToast());
		// Background work is allowed to finish first, so any request the clicks might have sent
		// would already show up in the server records checked next.
		waitFor(AppTest::backgroundIdle);
		assertFalse(server.store.kedvenc.has(me.kod, anna.kod) || server.store.tilt.has(me.kod, anna.kod));
		assertEquals(R.drawable.prof_button_like, image(a, R.id.ibtnLike));
	}

	@Test
	public void likeAndBlockTheServerRefusesLeaveTheButtonsAsTheyWere() throws Exception {
		bela();
		ProfileViewActivity a = open(anna.kod);
		// The session ends on the server after the page has loaded, so the next like and block
		// requests are refused.
		server.store.logout(me.kod);

		a.findViewById(R.id.ibtnLike).performClick();
		// The like image changes at once on the click, before any answer, and only goes back once
		// the refusal arrives.
		assertEquals(R.drawable.prof_button_like_selected, image(a, R.id.ibtnLike));
		waitFor(() -> image(a, R.id.ibtnLike) == R.drawable.prof_button_like);
		a.findViewById(R.id.btnLetiltom).performClick();
		// This expects a dialog to have been shown already; getLatestDialog() would be null
		// otherwise and the condition would throw.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(a.getString(R.string.letiltom), text(a, R.id.btnLetiltom));
	}

	@Test
	public void missingMemberIsToldAndAnExpiredSessionClosesThePage() throws Exception {
		bela();
		// The userid 999 belongs to no stored member.
		Robolectric.buildActivity(ProfileViewActivity.class, new Intent().putExtra("userid", 999)).setup();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("A felhasználó nem létezik.", ShadowToast.getTextOfLatestToast());

		server.store.logout(me.kod);
		ProfileViewActivity a = Robolectric
				.buildActivity(ProfileViewActivity.class, new Intent().putExtra("userid", anna.kod)).setup().get();
		// With the session ended on the server, loading the profile closes the activity instead of
		// showing it.
		waitFor(() -> a.isFinishing());
	}

	@Test
	public void sectionEditOpensItsEditorAndASaveReloadsThePage() throws Exception {
		bela();
		ProfileViewActivity a = open(-1);

		((LinearLayout) a.findViewById(R.id.llMain)).getChildAt(0).findViewById(R.id.ibtnEdit).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(ProfileEdit1Activity.class.getName(), edit.getComponent().getClassName());
		// The default passed is true, so the assertion also fails when the isRegistration extra is
		// missing.
		assertFalse(edit.getBooleanExtra("isRegistration", true));

		// The name changes on the server before the result is delivered, so only a reload that
		// fetches again can show "Bence".
		me.adat.put("kereszt", "Bence");
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("result", true));
		waitFor(() -> rows(a).contains("Neved: Bence"));
		// Exactly one "Alapadatok" header means the reload replaced the rows instead of appending
		// a second set.
		assertEquals(1, Collections.frequency(rows(a), "Alapadatok"));
	}

	@Test
	public void whileASaveReloadsThePhotosThePagerKeepsItsPages() throws Exception {
		bela();
		server.store.addPhoto(me, jpeg(0x00FF00), 1);
		server.store.addPhoto(me, jpeg(0x00FF00), 1);
		ProfileViewActivity a = open(-1);
		PagerAdapter pages = ((ViewPager) a.findViewById(R.id.pgrMain)).getAdapter();
		((LinearLayout) a.findViewById(R.id.llMain)).getChildAt(0).findViewById(R.id.ibtnEdit).performClick();
		// The reference is kept so the loop below can detect, by identity, when a reload replaces
		// the object.
		Object before = Enums.userProfileData;
		// the reload fetches the photos in the background; the pages shown meanwhile keep theirs
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("result", true));
		// The loop spins without sleeping for at most 15 seconds while the old object is still in
		// place or background work is running, and asserts two pages on every pass; the check
		// after the loop fails if no new object arrived within that time.
		for (long end = System.currentTimeMillis() + 15000; (Enums.userProfileData == before || !backgroundIdle())
				&& System.currentTimeMillis() < end;)
			assertEquals(2, pages.getCount());
		assertTrue(Enums.userProfileData != before);
	}

	@Test
	public void nonPayingViewersPhotoTapOpensThePaymentScreenAndAfterPayingThePhotosTurnSharp() throws Exception {
		bela();
		ProfileViewActivity a = open(anna.kod);
		page(a).findViewById(R.id.ivPhoto).performClick();
		IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
		// A tap on a photo by a non-paying viewer starts PaymentActivity for a result with request
		// code 9.
		assertEquals(9, pay.requestCode);

		server.store.markPaid(me, 2, 1, "bank");
		shadowOf(a).receiveResult(pay.intent, Activity.RESULT_OK, null);
		// Integer.valueOf(2).equals(...) stays false rather than throwing while tipus is still
		// null.
		waitFor(() -> Integer.valueOf(2).equals(Enums.userProfileData.tipus) && page(a) != null
				&& page(a).findViewById(R.id.ivPhotoThumb).getVisibility() == View.GONE);
		waitForProfileRefreshes();
		// After the refreshes settle, userProfileData still holds the viewer's own data, not
		// Anna's.
		assertEquals(me.kod, Enums.userProfileData.kod.intValue());
	}
}

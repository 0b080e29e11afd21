package com.obbevex.randivonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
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
import org.robolectric.shadows.ShadowToast;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import stubserver.Member;

public class ProfileViewActivityTest extends AppTest {
	private Member me;
	private Member anna;

	/** Béla is signed in; Anna, with two photos, is the member he looks at. */
	private void bela(String... fields) throws Exception {
		me = member("bela@example.hu", "Béla", fields);
		me.adat.put("nem", "2");
		anna = member("anna@example.hu", "Anna", "datum", "1990-01-01", "hajsz", "2", "bemutatkozasf", "Szia!",
				"bemutatkozas", "Szeretek túrázni.");
		server.store.addPhoto(anna, jpeg(0xFF0000), 1);
		server.store.addPhoto(anna, jpeg(0x0000FF), 1);
		signIn(me);
	}

	private static ProfileViewActivity open(int userid) {
		ProfileViewActivity a = Robolectric
				.buildActivity(ProfileViewActivity.class, new Intent().putExtra("userid", userid)).setup().get();
		waitFor(() -> text(a, R.id.tvTitle).length() > 0 && page(a) != null);
		return a;
	}

	/** Waits until the condition holds and the screen's background tasks have finished. */
	private static void settle(java.util.function.BooleanSupplier condition) {
		waitFor(() -> condition.getAsBoolean() && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		waitFor(() -> true);
	}

	private static View page(Activity a) {
		return ((ViewPager) a.findViewById(R.id.pgrMain)).findViewWithTag(0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int image(View v, int id) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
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

		int kor = Calendar.getInstance().get(Calendar.YEAR) - 1990;
		assertEquals("Anna, " + kor, text(a, R.id.tvTitle));
		assertEquals(a.getResources().getStringArray(R.array.counties)[0] + ", Budapest", text(a, R.id.tvLocation));
		assertEquals("Szia!", text(a, R.id.tvShortMessage));
		assertEquals("1 / 2", text(a, R.id.tvImageCount));
		List<String> rows = rows(a);
		assertEquals("Szeretek túrázni.", rows.get(0));
		assertTrue(rows.contains("Kor: " + kor + " év"));
		assertTrue(rows.contains("Hajszín: " + a.getResources().getStringArray(R.array.haircolor)[2]));
		// a non-paying viewer sees the blurred photo with the sharp thumbnail over it
		View page = page(a);
		assertNotNull(((ImageView) page.findViewById(R.id.ivPhoto)).getDrawable());
		assertEquals(View.VISIBLE, page.findViewById(R.id.ivPhotoThumb).getVisibility());
		assertEquals("Nézd meg Anna fotóit nagy méretben!", text(a, R.id.tvPhoto));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnLetiltom).getVisibility());
		assertTrue(server.store.lattam.has(me.kod, anna.kod));
	}

	@Test
	public void likeThenUnlikeFlipsTheButtonAndTheServersRecord() throws Exception {
		bela();
		ProfileViewActivity a = open(anna.kod);
		View like = a.findViewById(R.id.ibtnLike);

		like.performClick();
		settle(() -> server.store.kedvenc.has(me.kod, anna.kod));
		assertEquals(R.drawable.prof_button_like_selected, image(a.getWindow().getDecorView(), R.id.ibtnLike));
		assertTrue(server.store.newLikes.get(anna.kod).contains(me.kod));

		like.performClick();
		settle(() -> !server.store.kedvenc.has(me.kod, anna.kod));
		assertEquals(R.drawable.prof_button_like, image(a.getWindow().getDecorView(), R.id.ibtnLike));
	}

	@Test
	public void blockThenUnblockFlipsTheButtonAndTheServersRecord() throws Exception {
		bela();
		ProfileViewActivity a = open(anna.kod);
		Button block = (Button) a.findViewById(R.id.btnLetiltom);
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
		ProfileViewActivity a = open(-1);

		List<String> rows = rows(a);
		assertEquals("Alapadatok", rows.get(0));
		assertTrue(rows.contains("E-mail: bela@example.hu"));
		assertTrue(rows.contains("Jelszó: ********"));
		assertTrue(rows.contains("Nemed: férfi"));
		assertTrue(rows.contains("Akit keresel"));
		assertEquals(View.GONE, a.findViewById(R.id.btnLetiltom).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ibtnLike).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ibtnSettings).getVisibility());
	}

	@Test
	public void nonPayingViewersPhotoTapOpensThePaymentScreen() throws Exception {
		bela();
		ProfileViewActivity a = open(anna.kod);

		page(a).findViewById(R.id.ivPhoto).performClick();

		IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PaymentActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(9, next.requestCode);
	}
}

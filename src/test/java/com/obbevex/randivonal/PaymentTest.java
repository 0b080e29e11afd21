/*
 * Walks through the subscription and payment screens against the stub server. The helpers chain
 * screens the way the app does: next waits for an activity's next started intent, checks its class
 * and builds that screen from it. packages, mcm and pollAfterStart lead from the package list to
 * the phone-bill form, then to its progress screen and its result. Timing is driven by idling the
 * paused main looper for simulated seconds, so the 10-second polls fire without real waiting.
 * Payment outcomes are set in the server's store and read back from the member's tipus, lejarat
 * and rendeles.
 */
package com.obbevex.randivonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obbevex.randijoy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.Member;

public class PaymentTest extends AppTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The screen the activity started next, built from that intent. */
	private static <T extends Activity> T next(Activity a, Class<T> cls) {
		// Waits rather than reading at once, because the start can follow a server reply; peek
		// leaves the intent queued for the get below.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The platinum package list as PaymentActivity opens it, once loaded. */
	private Payment2Activity packages() {
		// Builds the list with the extras PaymentActivity sends for the platinum package: its name
		// as tipus and 2 as tipusId.
		Payment2Activity p = Robolectric.buildActivity(Payment2Activity.class, new Intent()
				.putExtra("tipus", RuntimeEnvironment.getApplication().getString(R.string.platinapack)).putExtra("tipusId", 2)).setup().get();
		// textView7 stays empty until the prices arrive, so non-empty text marks the list as
		// loaded.
		waitFor(() -> text(p, R.id.textView7).length() > 0);
		return p;
	}

	/** The phone-bill screen of the 3-month platinum package with this number typed in. */
	private PaymentMcmActivity mcm(String phone) {
		// mcmBuy opens the phone-bill form for the package and period selected by default in the
		// list.
		PaymentMcmActivity m = next(clickIn(packages(), R.id.mcmBuy), PaymentMcmActivity.class);
		((EditText) m.findViewById(R.id.etMcmPhone)).setText(phone);
		return m;
	}

	/**
	 * Returns the same activity, so a click can be chained or passed straight to next.
	 */
	private static <T extends Activity> T clickIn(T a, int id) {
		a.findViewById(id).performClick();
		return a;
	}

	/** Starts the phone-bill payment and polls once, 10 s later: the result screen. */
	private McmPaymentResult pollAfterStart(PaymentMcmActivity m, Runnable meanwhile) {
		McmPaymentProgress p = next(clickIn(m, R.id.btnNext), McmPaymentProgress.class);
		meanwhile.run();
		// meanwhile runs before the 10 simulated seconds, so it can change the order's state
		// before the progress screen polls.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		return next(p, McmPaymentResult.class);
	}

	@Test
	public void subscriptionScreenShowsTheOwnSubscriptionAndOpensTheChosenType() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		server.store.markPaid(anna, 2, 1, "bank");
		signIn(anna);
		PaymentActivity a = Robolectric.buildActivity(PaymentActivity.class).setup().get();
		// Waits until the status text ends with "Platina" for the package paid with 2.
		waitFor(() -> text(a, R.id.textView1).endsWith("Platina"));

		// imageButton1 opens the package list for tipusId 1 under the goldpack name.
		Intent i = shadowOf(clickIn(a, R.id.imageButton1)).getNextStartedActivity();
		assertEquals(Payment2Activity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("tipusId", 0));
		assertEquals(a.getString(R.string.goldpack), i.getStringExtra("tipus"));
	}

	@Test
	public void packageListShowsTheChosenTypesPeriodsAndPrices() throws Exception {
		signIn(member("anna@example.hu", "Anna"));
		Payment2Activity p = packages();
		Spinner periods = (Spinner) p.findViewById(R.id.spinner1);

		// Three periods, with the 3-month one selected by default.
		assertEquals(3, periods.getCount());
		assertEquals("3 hónap (90 nap)", ((TextView) periods.getSelectedView()).getText().toString());
		// 133 is 11990 divided by the 90 days, with the fraction dropped.
		assertEquals("133 Ft", text(p, R.id.textView6));
		assertEquals("11990 Ft", text(p, R.id.textView7));
		// The phone-bill price equals the list price, while the mobile way costs 700 Ft more.
		assertEquals("11990 Ft", text(p, R.id.mcmCurrency));
		assertEquals("12690 Ft", text(p, R.id.mvCurrency));
	}

	@Test
	public void unpaidPhoneBillPaymentEndsOnTheFailureScreen() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		signIn(anna);
		// The order is never marked paid, so the single poll finds it unpaid.
		McmPaymentResult r = pollAfterStart(mcm("301234567"), () -> {});

		assertEquals(r.getString(R.string.mcm_transaction_failed), text(r, R.id.tvTransactionResult));
		assertEquals("A fizetést nem hagytad jóvá.", text(r, R.id.failure_reason));
		assertEquals(View.VISIBLE, r.findViewById(R.id.resultFailedBox).getVisibility());
		assertEquals(0, anna.tipus);
		clickIn(r, R.id.retry);
		// retry ends the result screen with result code 999.
		assertEquals(999, shadowOf(r).getResultCode());
	}

	@Test
	public void phoneBillPaymentMarkedPaidEndsOnTheSuccessScreenWithTheSubscriptionSet() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		signIn(anna);
		// The order is paid before the poll, so the poll reports success.
		McmPaymentResult r = pollAfterStart(mcm("301234567"), () -> server.store.markOrderPaid(anna));

		assertEquals(r.getString(R.string.mcm_transaction_success), text(r, R.id.tvTransactionResult));
		assertEquals(r.getString(R.string.platinapack), text(r, R.id.tvPackageType));
		assertEquals("11990 Ft", text(r, R.id.tvPaidAmount));
		assertEquals(2, anna.tipus);
		// lejarat is in seconds and must lie at least 89 days ahead, which leaves one day of slack
		// for the 90-day package.
		assertTrue(anna.lejarat > System.currentTimeMillis() / 1000 + 89L * 24 * 3600);
		clickIn(r, R.id.btnNext);
		// btnNext closes the result screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
	}

	@Test
	public void phoneBillProgressPollsOnceAfterAReturn() throws Exception {
		signIn(member("anna@example.hu", "Anna"));
		PaymentMcmActivity m = clickIn(mcm("301234567"), R.id.btnNext);
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		// A pause followed by a resume is a return to the progress screen; the poll must still
		// lead to the result once.
		McmPaymentProgress p = Robolectric.buildActivity(McmPaymentProgress.class, shadowOf(m).getNextStartedActivity())
				.setup().pause().resume().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		next(p, McmPaymentResult.class);
		waitFor(AppTest::backgroundIdle);
		// After the result screen has opened there is no second start, so only one poll produced a
		// result.
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void elevenDigitNumberIsGroupedAndAccepted() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		signIn(anna);
		PaymentMcmActivity m = mcm("+36 (30) 123-4567");

		// Everything but digits is stripped, and the 11 digits are grouped 2-3-4 after the first
		// two: "36 30 123 4567".
		assertEquals("36 30 123 4567", text(m, R.id.etMcmPhone));
		next(clickIn(m, R.id.btnNext), McmPaymentProgress.class);
		// The order holds the digits only and has "mcm" as its ftipus.
		assertEquals("36301234567", anna.rendeles.get("mcm_szam"));
		assertEquals("mcm", anna.rendeles.get("ftipus"));
	}

	@Test
	public void wrongNumberShowsTheFormatErrorAndSendsNothing() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		signIn(anna);
		// Seven digits are too short for the phone-bill format.
		PaymentMcmActivity m = clickIn(mcm("3012345"), R.id.btnNext);
		waitFor(AppTest::backgroundIdle);

		assertEquals(m.getString(R.string.mcm_error_not_valid_number_format),
				((EditText) m.findViewById(R.id.etMcmPhone)).getError().toString());
		assertNull(shadowOf(m).getNextStartedActivity());
		// rendeles stays null, so no order was created.
		assertNull(anna.rendeles);
	}

	@Test
	public void bankCardOpensTheStandInBankPageAndBackAsksBeforeLeaving() throws Exception {
		signIn(member("anna@example.hu", "Anna"));
		OtpActivity o = next(clickIn(packages(), R.id.buyButton), OtpActivity.class);

		// The bank card way loads the stub server's otp_start.php page in the WebView.
		assertEquals("http://" + server.address() + "/otp/otp_start.php",
				shadowOf((WebView) o.findViewById(R.id.webView1)).getLastLoadedUrl());
		// Back first asks for confirmation; accepting the dialog finishes the screen with result
		// code 0, which is RESULT_CANCELED.
		o.onBackPressed();
		assertFalse(o.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_accept).performClick();
		waitFor(() -> o.isFinishing());
		assertEquals(0, shadowOf(o).getResultCode());
	}

	@Test
	public void mcmInformationShowsTheAssetPage() throws Exception {
		signIn(member("anna@example.hu", "Anna"));
		// The info button opens its page even while the number field is empty.
		McmInformationActivity i = next(clickIn(mcm(""), R.id.buttonInfo), McmInformationActivity.class);

		assertEquals("file:///android_asset/mcm_information.html",
				shadowOf((WebView) i.findViewById(R.id.tvMcmInformation)).getLastLoadedUrl());
	}

	@Test
	public void unpaidMobilePurchaseEndsOnTheFailureScreen() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		signIn(anna);
		PaymentMvActivity m = next(clickIn(packages(), R.id.mvBuy), PaymentMvActivity.class);
		((EditText) m.findViewById(R.id.etMvPhone)).setText("123-4567");
		clickIn(m, R.id.proceed);
		// proceed hides as soon as the purchase starts.
		assertEquals(View.GONE, m.findViewById(R.id.proceed).getVisibility());
		// polls every 10 s once the payment has started
		waitFor(() -> {
			// Advances one simulated second at a time until the result screen starts, so the test
			// does not depend on exactly when the first poll fires.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return shadowOf(m).peekNextStartedActivity() != null;
		});
		MvPaymentResult r = next(m, MvPaymentResult.class);

		// The order stores "20" as t_elotag and the typed number's digits without the dash as
		// t_szam.
		assertEquals("20", anna.rendeles.get("t_elotag"));
		assertEquals("1234567", anna.rendeles.get("t_szam"));
		assertEquals(r.getString(R.string.mv_transaction_failure_title), text(r, R.id.tvTransactionResult));
		assertEquals("A vásárlás nem sikerült. A fizetést nem hagytad jóvá.", text(r, R.id.tvTransactionResultMessage));
		r.onBackPressed();
		// Back on the mobile result screen also ends it with 999, like retry on the phone-bill
		// result.
		assertEquals(999, shadowOf(r).getResultCode());
	}

	@Test
	public void withoutALoadedPackageListThePhoneWaysStayOnTheScreen() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		signIn(anna);
		// With offline set for this member, the test expects the package list not to load.
		anna.offline = true;
		Payment2Activity p = Robolectric.buildActivity(Payment2Activity.class,
				new Intent().putExtra("tipus", "Platina").putExtra("tipusId", 2)).setup().get();
		waitFor(AppTest::backgroundIdle);
		// Both phone buttons are clicked, and neither may start a screen while no package is
		// loaded.
		clickIn(clickIn(p, R.id.mcmBuy), R.id.mvBuy);
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	/** The mobile purchase screen with the payment started: it polls every 10 s from then on. */
	private ActivityController<PaymentMvActivity> mvStarted(Intent i, Member m) {
		ActivityController<PaymentMvActivity> c = Robolectric.buildActivity(PaymentMvActivity.class, i).setup();
		((EditText) c.get().findViewById(R.id.etMvPhone)).setText("1234567");
		// Cleared so the waits below see the order this click creates, not one left from an
		// earlier call.
		m.rendeles = null;
		clickIn(c.get(), R.id.proceed);
		// The first wait sees the order with its ftipus, and the second lets the start task end.
		waitFor(() -> m.rendeles != null && m.rendeles.get("ftipus") != null);
		waitFor(AppTest::backgroundIdle);
		return c;
	}

	@Test
	public void mobilePurchasePollsOnceAfterAReturnAndNoMoreOnceClosed() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		signIn(anna);
		Intent i = shadowOf(clickIn(packages(), R.id.mvBuy)).getNextStartedActivity();
		// Returning to the screen through pause and resume must still lead to exactly one result
		// screen.
		PaymentMvActivity m = mvStarted(i, anna).pause().resume().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		waitFor(AppTest::backgroundIdle);
		// Takes the result screen; the assert after it shows that no second one followed.
		shadowOf(m).getNextStartedActivity();
		assertNull(shadowOf(m).getNextStartedActivity());

		// A destroyed screen must stop polling, so ten simulated seconds start nothing.
		PaymentMvActivity closed = mvStarted(i, anna).pause().stop().destroy().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(AppTest::backgroundIdle);
		assertNull(shadowOf(closed).getNextStartedActivity());
	}
}

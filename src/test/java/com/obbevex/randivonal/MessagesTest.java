/*
 * Exercises messaging end to end: sending in a conversation, the inbox and outbox lists, picture
 * attachments, deletion, paging, and the payment and permission gates. start builds each activity
 * through Robolectric, records its controller so stopTimers can pause it after the test, and waits
 * for its progress dialog to close, so every returned screen has finished its first load. Messages
 * are either put straight into the stub server's store with sent, or typed and sent through the UI
 * with send, which waits until the new row is no longer pending. inBackground lets a task finish
 * on AsyncTask's pool without running its main-thread callbacks, so a test can inspect the state
 * between the two.
 */
package com.obbevex.randivonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.PostafiokLevelekResponse;
import com.obbevex.randivonal.Models.UserPhotosData;
import com.obbevex.randivonal.comm.calls.CheckPermissionForMessaging;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.Member;
import stubserver.Message;
import stubserver.Photo;

public class MessagesTest extends AppTest {
	/**
	 * Controllers of every activity built through start, in the order they were built; stopTimers
	 * pauses each one.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@After
	public void stopTimers() {
		// First lets the running background tasks end, then pauses every activity the test
		// started.
		waitFor(AppTest::backgroundIdle);
		for (ActivityController<?> c : started)
			c.pause();
	}

	private <T extends Activity> T start(Class<T> cls, Intent i) {
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		started.add(c);
		// Precondition: the screen has shown at least one dialog, since getLatestDialog would
		// otherwise be null. Waiting for that dialog to close means the first load has returned.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return c.get();
	}

	private MessageActivity conversation(Member partner) {
		// These are the extras the conversation screen reads: the partner's kod as userid, the
		// name from the member's "kereszt" entry, and fixed values of 1 for randijoypoz and 0 for
		// position.
		Intent i = new Intent().putExtra("userid", partner.kod).putExtra("randijoypoz", 1)
				.putExtra("username", partner.get("kereszt")).putExtra("position", 0);
		return start(MessageActivity.class, i);
	}

	private static View row(Activity a, int position) {
		ListView lv = (ListView) a.findViewById(R.id.lvUzenet);
		// getChildAt counts from the first visible row, so the adapter position is shifted by
		// getFirstVisiblePosition. The result is null when that row is off screen.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** A message the partner sent earlier, stored on the server. */
	private static void sent(Member from, Member to, String text) {
		Message m = new Message();
		m.id = server.store.nextId();
		m.felado = from.kod;
		m.cimzett = to.kod;
		m.text = text;
		// Time is stored in whole seconds, so 12345 ms becomes 12.
		m.ido = System.currentTimeMillis() / 1000;
		server.store.messages.add(m);
	}

	/** Types and sends the text, and waits until no row is pending and the sending task has ended. */
	private static void send(MessageActivity a, String text) {
		((EditText) a.findViewById(R.id.etMessage)).setText(text);
		a.findViewById(R.id.btnSend).performClick();
		// The last row is the one just sent, and it counts as done once its pbNotSent view is
		// GONE. A null row keeps the wait going. An empty list also ends the wait, which covers
		// sends that were refused and added no row.
		waitFor(() -> (rows(a) == 0 || row(a, rows(a) - 1) != null
				&& row(a, rows(a) - 1).findViewById(R.id.pbNotSent).getVisibility() == View.GONE) && backgroundIdle());
		// Runs the main-thread work the finished task posted, so the list and the toasts show the
		// send before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Does the action and lets the background task it starts end, but runs nothing it posts to the main thread. */
	private static void inBackground(Runnable action) throws InterruptedException {
		// This is AsyncTask's shared pool; casting it to ThreadPoolExecutor gives access to its
		// task counters.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		action.run();
		// The count is read after the action, so it includes the task just submitted. Waiting
		// until the completed count reaches it means that task and every earlier one have ended.
		// The main looper is not idled, so whatever they posted stays queued.
		long started = pool.getTaskCount();
		while (pool.getCompletedTaskCount() < started)
			Thread.sleep(20);
	}

	private static int rows(Activity a) {
		// Counts the adapter's items rather than the visible children, so rows beyond the screen
		// are included.
		return ((ListView) a.findViewById(R.id.lvUzenet)).getAdapter().getCount();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void sentMessageAppearsInThePartnersInboxAndThread() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		// Without a paid subscription the send would open payment instead, as
		// nonPayingMemberIsSentToPaymentAndCanWriteAfterPaying shows.
		server.store.markPaid(anna, 1, 1, "bank");
		signIn(anna);
		MessageActivity a = conversation(bela);
		send(a, "Szia Béla!");
		assertEquals("Szia Béla!", text(row(a, 0), R.id.tvMessage));

		// The same process now acts as the recipient. The inbox row must show the sender's name, a
		// count of one, the text, and the name in black while the conversation is unread.
		signIn(bela);
		MessageListActivity list = start(MessageListActivity.class, new Intent());
		View r = row(list, 0);
		assertEquals("Anna", text(r, R.id.tvName));
		assertEquals("(1)", text(r, R.id.tvMessageCount));
		assertEquals("Szia Béla!", text(r, R.id.tvMessage));
		assertEquals(Color.BLACK, ((TextView) r.findViewById(R.id.tvName)).getCurrentTextColor());

		ListView lv = (ListView) list.findViewById(R.id.lvUzenet);
		// Clicking the row opens the conversation with the sender's kod as userid.
		lv.performItemClick(r, 0, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(anna.kod, open.getIntExtra("userid", 0));
		MessageActivity thread = start(MessageActivity.class, open);
		assertEquals("Anna", ((TextView) thread.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("Szia Béla!", text(row(thread, 0), R.id.tvMessage));
		// Opening the thread marks the stored message as read.
		assertTrue(server.store.messages.get(0).read);

		// Back finishes the thread with a result. Feeding that result to the list makes it rebuild
		// the row, which then shows the name in gray.
		thread.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(thread.isFinishing());
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(thread).getResultIntent());
		// The row is null while the list rebuilds after the result.
		waitFor(() -> row(list, 0) != null);
		assertEquals(Color.GRAY, ((TextView) row(list, 0).findViewById(R.id.tvName)).getCurrentTextColor());
	}

	@Test
	public void outboxListsTheConversationsTheMemberWrote() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		Member cili = member("cili@example.hu", "Cili");
		sent(anna, bela, "Szia Béla!");
		sent(cili, anna, "Szia Anna!");
		signIn(anna);
		MessageListActivity list = start(MessageListActivity.class, new Intent());
		// The inbox opens first and lists only the conversation with a received message.
		assertEquals("Cili", text(row(list, 0), R.id.tvName));

		// btnKimeno switches to the conversations this member wrote and reloads behind a progress
		// dialog. After the dialog closes there is one row, the message to bela, and not the one
		// from cili.
		list.findViewById(R.id.btnKimeno).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, rows(list));
		assertEquals("Béla", text(row(list, 0), R.id.tvName));
		assertEquals("Szia Béla!", text(row(list, 0), R.id.tvMessage));
	}

	@Test
	public void pictureMessageCarriesItsPhoto() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		server.store.markPaid(anna, 1, 1, "bank");
		// A small, solid red JPEG, so the store holds real image bytes for the photo.
		Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Photo photo = server.store.addPhoto(anna, jpeg.toByteArray(), 1);
		signIn(anna);
		MessageActivity a = conversation(bela);

		a.findViewById(R.id.attachment_image).performClick();
		// The attachment button opens the picker, which must be told that attachments are allowed.
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(MessageImageAttachmentActivity.class.getName(), pick.getComponent().getClassName());
		assertTrue(pick.getBooleanExtra("isAttachmentAllowed", false));
		// Builds the picker's answer from the stored photo's id and keppath and returns it in the
		// "attachment" extra.
		UserPhotosData chosen = new UserPhotosData();
		chosen.setId(photo.id);
		chosen.setKeppath(photo.keppath);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("attachment", chosen));
		// With an attachment chosen, the delete button shows; after the send it must be hidden
		// again.
		assertEquals(View.VISIBLE, a.findViewById(R.id.deleteImageButton).getVisibility());

		send(a, "Nézd!");
		assertEquals(View.GONE, a.findViewById(R.id.deleteImageButton).getVisibility());
		waitFor(() -> rows(a) == 1 && row(a, 0).findViewById(R.id.thumbnail_view).getVisibility() == View.VISIBLE);
		// The server keeps the attachment as the photo's keppath on the message.
		assertEquals(photo.keppath, server.store.messages.get(0).keppath);
		assertEquals("Nézd!", text(row(a, 0), R.id.tvMessage));

		// Tapping the thumbnail opens the full image viewer with a photoURLs list of one item.
		row(a, 0).findViewById(R.id.thumbnail_view).performClick();
		Intent full = shadowOf(a).getNextStartedActivity();
		assertEquals(ProfileViewImagesActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(Arrays.asList(photo.keppath), full.getStringArrayListExtra("photoURLs"));
	}

	@Test
	public void deletingAConversationRemovesIt() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		sent(anna, bela, "Szia Béla!");
		signIn(bela);
		MessageListActivity list = start(MessageListActivity.class, new Intent());

		// A long press opens a menu whose first item deletes the conversation.
		row(list, 0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> rows(list) == 0);
		// Deletion applies per member: the message stays in the store, with bela listed in
		// deletedFor.
		assertTrue(server.store.messages.get(0).deletedFor.contains(bela.kod));

		// A fresh list screen loads from the server, which shows the deletion is not only local.
		MessageListActivity again = start(MessageListActivity.class, new Intent());
		assertEquals(0, rows(again));
	}

	@Test
	public void afterADeletionScrollingLoadsEachOtherConversationOnceAndThenNothingMore() throws Exception {
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		// Twenty-three different senders give 23 conversations, more than one page.
		for (int i = 1; i <= 23; i++)
			sent(member("n" + i + "@example.hu", "Nő" + i), bela, "Szia " + i);
		signIn(bela);
		MessageListActivity list = start(MessageListActivity.class, new Intent());
		// The first page holds 20 rows.
		assertEquals(20, rows(list));
		row(list, 0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// After one deletion, 19 rows are loaded and 3 conversations remain on the server, 22 in
		// all.
		waitFor(() -> rows(list) == 19);

		ListView lv = (ListView) list.findViewById(R.id.lvUzenet);
		// Selecting near the end starts the next page. It must bring exactly the 3 remaining
		// conversations, for 22 rows (23 - 1), and the set of userids shows that none is repeated
		// or skipped.
		lv.setSelection(18);
		waitFor(() -> rows(list) == 22 && !ShadowDialog.getLatestDialog().isShowing());
		Set<Integer> partners = new HashSet<Integer>();
		for (int i = 0; i < 22; i++)
			partners.add(((PostafiokLevelekResponse) lv.getAdapter().getItem(i)).userid);
		assertEquals(22, partners.size());
		// the server can't answer while the store is held, so a request would leave its progress dialog showing
		synchronized (server.store) {
			// Scrolling to the final row, 21, must not start another load now that all 22
			// conversations are present.
			lv.setSelection(21);
			// Advances the paused main looper by one simulated second and runs anything queued in
			// that time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void rowsLoadedInTheBackgroundReachTheListsTogetherWithTheirNotice() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		server.store.markPaid(anna, 1, 1, "bank");
		// Twenty received conversations fill exactly one page of the mailbox, so scrolling to the
		// end asks for more.
		for (int i = 1; i <= 20; i++)
			sent(member("n" + i + "@example.hu", "Nő" + i), anna, "Szia " + i);
		signIn(anna);
		MessageActivity a = conversation(bela);
		ListView lv = (ListView) a.findViewById(R.id.lvUzenet);
		// Béla writes while Anna's message is on its way: her pending row gives way to two messages
		sent(bela, anna, "Szia Anna!");
		// The click runs inside inBackground, so the send's task ends but its result is not yet
		// posted. ListView's getCount is the count it last took from its adapter, so equal values
		// show that the adapter's data did not change off the main thread.
		inBackground(() -> {
			((EditText) a.findViewById(R.id.etMessage)).setText("Szia Béla!");
			a.findViewById(R.id.btnSend).performClick();
		});
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
		// Once the result is posted, the pending row gives way to two rows, bela's message and the
		// one just sent.
		waitFor(() -> rows(a) == 2 && backgroundIdle());
		assertEquals(2, lv.getCount());

		MessageListActivity list = start(MessageListActivity.class, new Intent());
		ListView mails = (ListView) list.findViewById(R.id.lvUzenet);
		assertEquals(20, rows(list));
		// Scrolling to the last of the 20 rows starts the next page load, and inBackground lets it
		// finish without posting its rows.
		inBackground(() -> {
			mails.setSelection(19);
			shadowOf(Looper.getMainLooper()).idle();
		});
		assertEquals(mails.getCount(), mails.getAdapter().getCount());
		// After posting, one more conversation has arrived, the one with bela, making 21.
		waitFor(() -> rows(list) == 21 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(21, mails.getCount());
	}

	@Test
	public void mailboxWithoutLoginReturnsToTheLoginScreen() {
		// No signIn here, so the mailbox opens without a session.
		MessageListActivity list = start(MessageListActivity.class, new Intent());
		// Without a login the mailbox finishes itself and opens MainActivity.
		assertTrue(list.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nonPayingMemberIsSentToPaymentAndCanWriteAfterPaying() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		signIn(anna);
		MessageActivity a = conversation(bela);
		// Without a subscription the send stops at payment: nothing reaches the store, and
		// PaymentActivity is opened for a result with request code 9.
		send(a, "Szia Béla!");
		IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
		assertEquals(9, pay.requestCode);
		assertTrue(server.store.messages.isEmpty());

		server.store.markPaid(anna, 1, 1, "bank");
		// Handing back RESULT_OK with no data shows the success toast; the test then waits for the
		// screen's progress dialog to close before sending again.
		shadowOf(a).receiveResult(pay.intent, Activity.RESULT_OK, null);
		assertEquals(a.getString(R.string.sikeresfizetes), ShadowToast.getTextOfLatestToast());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		send(a, "Szia Béla!");
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertEquals(1, server.store.messages.size());
		assertEquals("Szia Béla!", server.store.messages.get(0).text);
		// Waits for the profile refreshes, so Enums.userProfileData shows the tipus value that
		// matches the first number passed to markPaid.
		waitForProfileRefreshes();
		assertEquals(1, Enums.userProfileData.tipus.intValue());
	}

	@Test
	public void nonPayingMemberMayWriteToAPlatinumMember() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		// Here the recipient has paid, with 2 where the previous test used 1, and the sender has
		// not. The message must still go through and no screen may open.
		server.store.markPaid(bela, 2, 1, "bank");
		signIn(anna);
		MessageActivity a = conversation(bela);
		send(a, "Szia Béla!");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(1, server.store.messages.size());
	}

	@Test
	public void senderWhoDoesNotMeetTheCriteriaOrIsBlockedIsRefused() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		Member cili = member("cili@example.hu", "Cili", "datum", "1960-01-01");
		Member bela = member("bela@example.hu", "Béla", "nem", "2");
		// The "szurakitker" setting is set on bela. The test expects cili, whose "datum" is given,
		// to be refused while anna is allowed.
		bela.beall.put("szurakitker", 1);
		// A plain Activity serves as the screen for CheckPermissionForMessaging.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> answers = new ArrayList<String>();
		// Records each answer in order, so both calls can be checked as one sequence.
		CheckPermissionForMessaging.MessagingPermissionListener listener = new CheckPermissionForMessaging.MessagingPermissionListener() {
			public void allowed() {
				answers.add("allowed");
			}

			public void denied() {
				answers.add("denied");
			}
		};
		signIn(anna);
		// anna has not paid yet and is allowed, while cili has paid and is denied, so the answer
		// does not follow payment.
		new CheckPermissionForMessaging(screen, listener).execute(bela.kod);
		waitFor(() -> answers.size() == 1);
		server.store.markPaid(cili, 1, 1, "bank");
		signIn(cili);
		new CheckPermissionForMessaging(screen, listener).execute(bela.kod);
		waitFor(() -> answers.size() == 2);
		assertEquals(Arrays.asList("allowed", "denied"), answers);

		// cili is still signed in, so the send is refused with the denial toast and adds no row.
		MessageActivity a = conversation(bela);
		send(a, "Szia!");
		assertEquals(a.getString(R.string.messaging_permission_denied), ShadowToast.getTextOfLatestToast());

		server.store.markPaid(anna, 1, 1, "bank");
		// Adds the pair (bela.kod, anna.kod) to the store's tilt. Even a paying sender then gets
		// the server's message and nothing is stored.
		server.store.tilt.add(bela.kod, anna.kod);
		signIn(anna);
		send(conversation(bela), "Szia!");
		assertEquals("Ez a tag letiltott, nem írhatsz neki.", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.messages.isEmpty());
	}
}

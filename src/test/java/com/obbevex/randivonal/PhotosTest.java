/*
 * Robolectric tests drive the own-photos grid, its picker mode, the older photo screen and the
 * two-step upload flow against the stub server, then check both what the screens show and what the
 * server stored. The helpers open the grid and wait for the expected photo count, tap rows, read
 * row titles and confirm the latest dialog. pick starts the upload screen through the grid's
 * button and keeps that request in the upload field, so a later answer can hand the result back.
 * Results travel up the chain by hand with receiveResult, from child to starter. Media is
 * registered under the MediaStore authority, so the app's media lookups reach a provider the test
 * controls.
 */
package com.obbevex.randivonal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.UserPhotosData;
import com.obbevex.randivonal.comm.XMLComm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import stubserver.Member;
import stubserver.Photo;
import stubserver.StubServer;

/**
 * Native graphics mode makes Bitmap creation, JPEG compression, scaling and getPixel work on real
 * pixels, which the size and colour checks below depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest extends AppTest {

	/** The media provider with one picture, the file in picked; scanning a file makes it that picture. */
	public static class Media extends ContentProvider {
		/**
		 * Path of the only picture: call sets it from its arg, the gallery test sets it directly,
		 * and query reports it. It is static because Robolectric creates the provider instance
		 * itself.
		 */
		static String picked;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Whatever arg the app passes becomes the picture's file path; the camera test later
			// writes its JPEG to exactly this path.
			picked = arg;
			Bundle out = new Bundle();
			// The answer always points at picture 1 of the external images, the same URI the
			// gallery test returns from its pick.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Every query gets one row with just the DATA column holding picked, whatever the URI,
			// projection or selection, so a lookup of picture 1 resolves to that file.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picked });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are accepted but change nothing: insert yields null, and delete and update
			// report zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Encodes a w×h bitmap filled with one colour as a JPEG at quality 90. The single colour lets
	 * tests recognise the picture after scaling and recompression; for example, jpeg(1280, 960,
	 * Color.BLUE) is later checked as mostly blue.
	 */
	private static byte[] jpeg(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * Creates a member through the AppTest helper and signs the app in as that member.
	 */
	private static Member signedIn() throws Exception {
		Member anna = member("anna@example.hu", "Anna");
		signIn(anna);
		return anna;
	}

	/** The own photos screen (or the picker), once it shows the server's photos. */
	private static MessageImageAttachmentActivity open(boolean attach, int photos) {
		Intent i = new Intent();
		// Only picker mode gets this extra; without it the screen is the own-photos grid.
		if (attach)
			i.putExtra(MessageImageAttachmentActivity.IS_ATTACHMENT_ALLOWED, true);
		MessageImageAttachmentActivity a = Robolectric.buildActivity(MessageImageAttachmentActivity.class, i).setup().get();
		// Returns only once the adapter holds exactly photos rows, so callers must pass the count
		// the server will send, 0 for an empty account.
		waitFor(() -> grid(a).getAdapter().getCount() == photos);
		return a;
	}

	private static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.attachment_grid);
	}

	private static void tap(Activity a, int pos) {
		// No row view is passed; pos serves both as the position and as the row id.
		grid(a).performItemClick(null, pos, pos);
	}

	private static String title(Activity a, int pos) {
		// Builds a fresh row from the adapter with no convertView on each call, so it reflects the
		// adapter's current data rather than a view on screen.
		return ((TextView) grid(a).getAdapter().getView(pos, null, grid(a)).findViewById(R.id.title)).getText().toString();
	}

	private static void confirm() {
		// Precondition: an alert dialog has just been shown; this presses its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Runs the started screen for its result and hands that back to the starter. */
	private static void answer(Activity starter, IntentForResult started, Activity screen) {
		// The started intent identifies which request the result answers; the screen must already
		// have set its result.
		shadowOf(starter).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** The upload screen started from the grid's upload button (source 0 gallery, 1 camera). */
	private IntentForResult upload;

	private UploadPhotoActivity pick(MessageImageAttachmentActivity a, int source) {
		// The button opens a chooser dialog whose item index is the source; the chosen item starts
		// the upload screen for a result.
		a.findViewById(R.id.btnUploadProfilePic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		upload = shadowOf(a).getNextStartedActivityForResult();
		UploadPhotoActivity up = Robolectric.buildActivity(UploadPhotoActivity.class, upload.intent).setup().get();
		// Lets half a second of main-looper time pass, so the upload screen can start its own
		// gallery or camera request before the test reads it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return up;
	}

	@Test
	public void aPhotoTakenWithTheCameraIsUploadedAndAppearsInTheGrid() throws Exception {
		Member anna = signedIn();
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		// Registers a camera activity for ACTION_IMAGE_CAPTURE so the capture intent resolves in
		// the test's package manager.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		// The provider must be registered before the upload screen asks the media store for a
		// capture target.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		MessageImageAttachmentActivity a = open(false, 0);
		UploadPhotoActivity up = pick(a, 1);

		IntentForResult shot = shadowOf(up).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// Media.picked was set when the app called the provider, so this writes the camera output
		// where the app looks for it. The result intent that follows is null.
		Files.write(new File(Media.picked).toPath(), jpeg(1280, 960, Color.BLUE));
		shadowOf(up).receiveResult(shot.intent, Activity.RESULT_OK, null);
		// The preview is shown at half size, so 1280 wide becomes 640. After a quarter-turn
		// rotation the width is the former height, 960 / 2 = 480.
		assertEquals(640, shown(up).getWidth());
		up.findViewById(R.id.btnRotatePoz).performClick();
		assertEquals(480, shown(up).getWidth());
		up.findViewById(R.id.btnNext).performClick();

		IntentForResult next = shadowOf(up).getNextStartedActivityForResult();
		UploadPhoto2Activity up2 = Robolectric.buildActivity(UploadPhoto2Activity.class, next.intent).setup().get();
		// Clicks imbtnListMapSel before uploading; the server later records randijoypoz 2 for this
		// photo.
		up2.findViewById(R.id.imbtnListMapSel).performClick();
		up2.findViewById(R.id.btnUpload).performClick();
		waitFor(() -> up2.isFinishing());
		assertEquals(up.getString(R.string.sikeresfeltoltes), ShadowToast.getTextOfLatestToast());
		// Results go back in order: the second upload screen's result goes to the first, then the
		// first's goes to the grid, which reloads and shows the new photo.
		answer(up, next, up2);
		assertTrue(up.isFinishing());
		answer(a, upload, up);
		waitFor(() -> grid(a).getAdapter().getCount() == 1);

		Photo p = anna.photos.get(0);
		assertEquals(2, p.randijoypoz);
		assertEquals(a.getString(R.string.profile_photo), title(a, 0));
		ImageView thumb = (ImageView) grid(a).getAdapter().getView(0, null, grid(a)).findViewById(R.id.image);
		waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable);
		int px = ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(5, 5);
		// Loose colour bounds allow for JPEG loss across the upload, scaling and thumbnail steps.
		assertTrue(Color.blue(px) > 200 && Color.red(px) < 50 && Color.green(px) < 50);
		// The thumbnail the app downloads by the photo's keppath must be byte for byte what the
		// server stored.
		assertArrayEquals(p.bytes, Utils.loadBitmapByteArray("http://www.dating-site.example/photo/site" + p.keppath + "_t.jpg"));
	}

	@Test
	public void aPictureFromTheGalleryIsShownShrunkAndTheOriginalStaysAsItWas() throws Exception {
		File original = new File(RuntimeEnvironment.getApplication().getFilesDir(), "holiday.jpg");
		byte[] bytes = jpeg(1600, 1200, Color.GREEN);
		Files.write(original.toPath(), bytes);
		// No provider call happens on the gallery path, so the picture's path is set here.
		Media.picked = original.getPath();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		UploadPhotoActivity up = pick(open(false, 0), 0);

		IntentForResult gallery = shadowOf(up).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// The pick result carries the URI of picture 1, which the provider's query maps to the
		// file.
		shadowOf(up).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		// A picture 1600 wide is shown at half size, giving 800.
		assertEquals(800, shown(up).getWidth());
		// The file on disk still holds the exact bytes written, so the shrink left the source
		// untouched.
		assertArrayEquals(bytes, Files.readAllBytes(original.toPath()));
	}

	@Test
	public void theChosenPhotoBecomesTheProfilePhoto() throws Exception {
		Member anna = signedIn();
		server.store.addPhoto(anna, jpeg(60, 60, Color.RED), 1);
		Photo second = server.store.addPhoto(anna, jpeg(60, 60, Color.GREEN), 1);
		MessageImageAttachmentActivity a = open(false, 2);
		// Selects the second row, which is not yet the profile photo, and then makes it the
		// profile photo with the primary button.
		tap(a, 1);
		a.findViewById(R.id.primary_button).performClick();
		waitFor(() -> a.getString(R.string.sikeresbeallitas).equals(ShadowToast.getTextOfLatestToast()));
		// Waits for the grid to refresh: the first row loses its title and the second gains the
		// profile-photo title.
		waitFor(() -> "".equals(title(a, 0)));
		assertEquals(a.getString(R.string.profile_photo), title(a, 1));
		// The server's own profile reply must now name the second photo.
		assertEquals(second.keppath, XMLComm.getProfileData(-1).foto);
	}

	@Test
	public void aPhotoMadePrivateAndThenPublicIsStoredSoByTheServer() throws Exception {
		Member anna = signedIn();
		server.store.addPhoto(anna, jpeg(60, 60, Color.RED), 1);
		Photo p = server.store.addPhoto(anna, jpeg(60, 60, Color.GREEN), 1);
		MessageImageAttachmentActivity a = open(false, 2);
		TextView privacy = (TextView) a.findViewById(R.id.privacy_button);
		tap(a, 1);
		// With a public photo selected the button offers the private action; after confirming, the
		// server flag and then the row title follow.
		assertEquals(a.getString(R.string.private_photo), privacy.getText().toString());
		privacy.performClick();
		confirm();
		waitFor(() -> !p.publikus);
		waitFor(() -> a.getString(R.string.private_photo_title).equals(title(a, 1)));

		// Selecting the now-private photo again flips the button to the public action, and
		// confirming restores the server flag.
		tap(a, 1);
		assertEquals(a.getString(R.string.public_photo), privacy.getText().toString());
		privacy.performClick();
		confirm();
		waitFor(() -> p.publikus);
	}

	@Test
	public void deletingTheProfilePhotoMakesTheOtherOneTheProfilePhoto() throws Exception {
		Member anna = signedIn();
		Photo first = server.store.addPhoto(anna, jpeg(60, 60, Color.RED), 1);
		Photo second = server.store.addPhoto(anna, jpeg(60, 60, Color.GREEN), 1);
		MessageImageAttachmentActivity a = open(false, 2);
		// Row 0 is the profile photo at this point; deleting it must promote the remaining photo.
		tap(a, 0);
		a.findViewById(R.id.delete_button).performClick();
		confirm();
		waitFor(() -> grid(a).getAdapter().getCount() == 1);

		assertEquals(a.getString(R.string.sikerestorles), ShadowToast.getTextOfLatestToast());
		assertEquals(a.getString(R.string.profile_photo), title(a, 0));
		// The server no longer knows the deleted photo, and it now names the other photo as the
		// member's profile photo.
		assertNull(server.store.photo(first.keppath));
		assertEquals(second.keppath, anna.foto());
	}

	@Test
	public void theOlderPhotoScreenSetsTheChosenMainPhotoAndDeletesTheTwoChosen() throws Exception {
		Member anna = signedIn();
		server.store.addPhoto(anna, jpeg(60, 60, Color.RED), 1);
		server.store.addPhoto(anna, jpeg(60, 60, Color.GREEN), 1);
		Photo third = server.store.addPhoto(anna, jpeg(60, 60, Color.BLUE), 1);
		PhotoActivity a = Robolectric.buildActivity(PhotoActivity.class).setup().get();
		GridView gv = (GridView) a.findViewById(R.id.gvPhotos);
		waitFor(() -> gv.getAdapter() != null && gv.getAdapter().getCount() == 3);
		// With nothing selected, each button only shows its own warning toast.
		a.findViewById(R.id.btnSetProfilePic).performClick();
		assertEquals(a.getString(R.string.chooseonepic), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btnDelProfilePic).performClick();
		assertEquals(a.getString(R.string.choosepic), ShadowToast.getTextOfLatestToast());

		// The screen reloads after setting by installing a new adapter, so comparing references
		// tells when the reload has happened.
		Object before = gv.getAdapter();
		gv.performItemClick(gv.getAdapter().getView(2, null, gv), 2, 2);
		a.findViewById(R.id.btnSetProfilePic).performClick();
		waitFor(() -> gv.getAdapter() != before);
		assertEquals(third.keppath, anna.foto());

		// Selects rows 0 and 1 of the reloaded list; deleting both leaves only the third photo on
		// the server.
		for (int i = 0; i < 2; i++)
			gv.performItemClick(gv.getAdapter().getView(i, null, gv), i, i);
		a.findViewById(R.id.btnDelProfilePic).performClick();
		confirm();
		waitFor(() -> gv.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList(third), anna.photos);
	}

	@Test
	public void theOlderPhotoScreenSetsTheMainPhotoWhenTheListLacksTheMainAndPublicFlags() throws Exception {
		Member anna = signedIn();
		server.store.addPhoto(anna, jpeg(60, 60, Color.RED), 1);
		Photo second = server.store.addPhoto(anna, jpeg(60, 60, Color.GREEN), 1);
		// A one-element array lets the lambda call the Op that server.on hands back. That Op is
		// the handler being replaced, and the finally block reinstalls it.
		StubServer.Op[] list = { null };
		// The wrapped reply loses every publikus and valasztott element with a single-digit value,
		// so the screen must cope without those flags.
		list[0] = server.on("reg_fotok", r -> list[0].handle(r).replaceAll("<(publikus|valasztott)>\\d</\\1>", ""));
		try {
			PhotoActivity a = Robolectric.buildActivity(PhotoActivity.class).setup().get();
			GridView gv = (GridView) a.findViewById(R.id.gvPhotos);
			waitFor(() -> gv.getAdapter() != null && gv.getAdapter().getCount() == 2);
			gv.performItemClick(gv.getAdapter().getView(1, null, gv), 1, 1);
			a.findViewById(R.id.btnSetProfilePic).performClick();
			waitFor(() -> second.keppath.equals(anna.foto()));
		} finally {
			// Restores the handler even if the test fails, so later tests see the normal reply.
			server.on("reg_fotok", list[0]);
		}
	}

	@Test
	public void theOlderPhotoScreenShowsAnApprovedPhotoUnfadedInARowThatShowedAFadedOne() throws Exception {
		Member anna = signedIn();
		// aktiv false on the first photo and aktivListed false on the third give two photos that
		// must show faded.
		server.store.addPhoto(anna, jpeg(60, 60, Color.RED), 1).aktiv = false;
		server.store.addPhoto(anna, jpeg(60, 60, Color.GREEN), 1);
		server.store.addPhoto(anna, jpeg(60, 60, Color.BLUE), 1).aktivListed = false;
		PhotoActivity a = Robolectric.buildActivity(PhotoActivity.class).setup().get();
		GridView gv = (GridView) a.findViewById(R.id.gvPhotos);
		waitFor(() -> gv.getAdapter() != null && gv.getAdapter().getCount() == 3);
		// One row view is reused as convertView for all three positions, so the checks prove
		// getView resets alpha each time: 70 when faded, 255 for the approved photo, then 70
		// again.
		View row = gv.getAdapter().getView(0, null, gv);
		assertEquals(70, ((ImageView) row.findViewById(R.id.ivPhoto)).getImageAlpha());
		gv.getAdapter().getView(1, row, gv);
		assertEquals(255, ((ImageView) row.findViewById(R.id.ivPhoto)).getImageAlpha());
		gv.getAdapter().getView(2, row, gv);
		assertEquals(70, ((ImageView) row.findViewById(R.id.ivPhoto)).getImageAlpha());
	}

	@Test
	public void thePickerReturnsTheChosenPhotoButNotOneAwaitingApproval() throws Exception {
		Member anna = signedIn();
		Photo approved = server.store.addPhoto(anna, jpeg(60, 60, Color.RED), 1);
		server.store.addPhoto(anna, jpeg(60, 60, Color.GREEN), 1).aktiv = false;
		server.store.addPhoto(anna, jpeg(60, 60, Color.BLUE), 1).aktivListed = false;
		// Picker mode with three photos, of which only the first is approved.
		MessageImageAttachmentActivity a = open(true, 3);
		assertEquals(a.getString(R.string.photo_attachment), ((TextView) a.findViewById(R.id.header)).getText().toString());
		assertEquals(a.getString(R.string.waiting_for_acceptance), title(a, 1));
		assertEquals(a.getString(R.string.waiting_for_acceptance), title(a, 2));
		tap(a, 1);
		// Attaching a photo that awaits approval only shows a toast and keeps the picker open.
		a.findViewById(R.id.attach_button).performClick();
		assertEquals(a.getString(R.string.error_photo_not_allowed), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		tap(a, 0);
		a.findViewById(R.id.attach_button).performClick();
		assertTrue(a.isFinishing());
		// An accepted choice finishes with result code 1234 and the chosen UserPhotosData in the
		// attachment extra; its id matches the server's photo.
		assertEquals(1234, shadowOf(a).getResultCode());
		UserPhotosData chosen = (UserPhotosData) shadowOf(a).getResultIntent().getSerializableExtra("attachment");
		assertEquals(approved.id, chosen.GetId().intValue());
	}

	@Test
	public void anUploadTheServerRefusesIsReportedAndNothingIsStored() throws Exception {
		Member anna = signedIn();
		// Ending the session on the server makes the upload fail.
		server.store.logout(anna.kod);
		byte[] bytes = jpeg(200, 200, Color.RED);
		((RandiApp) RuntimeEnvironment.getApplication()).setUploadBmp(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		UploadPhoto2Activity up2 = Robolectric.buildActivity(UploadPhoto2Activity.class).setup().get();
		up2.findViewById(R.id.btnUpload).performClick();
		waitFor(() -> up2.isFinishing());

		// The server's not-logged-in message reaches the toast unchanged, and the screen finishes
		// cancelled.
		assertEquals(StubServer.notLoggedIn(), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(up2).getResultCode());
		assertTrue(anna.photos.isEmpty());
	}

	private static Bitmap shown(Activity up) {
		// The bitmap currently in the upload screen's preview image view.
		return ((BitmapDrawable) ((ImageView) up.findViewById(R.id.ivLista)).getDrawable()).getBitmap();
	}
}

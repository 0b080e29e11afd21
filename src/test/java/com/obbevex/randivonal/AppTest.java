/*
 * Shared base for Robolectric tests of the app. Before each test it empties the StubServer's store
 * and its plain-request record and resets the static session, profile and location fields in
 * Enums. After each test it waits for AsyncTask work to finish. Helpers create members with a full
 * default profile, log them in, and run the main looper until a condition holds, which is how
 * tests wait for background results.
 */
package com.obbevex.randivonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import com.obbevex.randivonal.Models.LoginData;
import com.obbevex.randivonal.Models.LoginResp;
import com.obbevex.randivonal.comm.XMLComm;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.Member;
import stubserver.StubServer;

/**
 * Base of the app's tests: one stand-in server per Robolectric sandbox, which the setting
 * randivonal.server points the app at before its first request; a clean store and session per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The static field outlives one test class within the same sandbox, so later classes reuse
		// the running server instead of binding another port. The port passed in is 0, and the
		// port that start returns is the one put into the property.
		if (server == null) {
			server = new StubServer();
			System.setProperty("randivonal.server", "127.0.0.1:" + server.start(0));
		}
	}

	@Before
	public void resetState() {
		// a device has an id, which several requests send as their session
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"0123456789abcdef");
		server.store.clear();
		server.plain.clear();
		// Enums holds static state that would otherwise carry over from the previous test in the
		// same sandbox.
		Enums.userProfileData = null;
		Enums.android_id = null;
		Enums.session = null;
		Enums.randisession = null;
		Enums.randiAutoLogin = null;
		Enums.GPSLat = null;
		Enums.GPSLon = null;
		Enums.CountyId = null;
		Enums.City = null;
	}

	/** Lets the test's background tasks end, so they cannot reach into the next test; no request went as plain http. */
	@After
	public void endBackgroundWork() {
		waitFor(AppTest::backgroundIdle);
		// Comparing with "[]" requires the plain list to be empty.
		assertEquals("[]", server.plain.toString());
	}

	public static boolean backgroundIdle() {
		// Counts the threads running work in AsyncTask's shared pool. The cast relies on that
		// executor being a ThreadPoolExecutor.
		return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
	}

	/** Runs the main looper until the condition holds (background work posts its results there). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				// Idles once more after success, so that callbacks posted while the condition
				// became true also run before the test goes on.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			// Gives up after 15 s of real time. The 20 ms sleep lets background threads progress
			// between looper runs.
			if (System.currentTimeMillis() > end)
				fail("condition not met in time");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Waits for RefreshProfileData's three fetches of the own profile (10 s apart, started after a
	 * payment), so its timer cannot overwrite the profile during a later test.
	 */
	public static void waitForProfileRefreshes() {
		for (int i = 0; i < 3; i++) {
			// Compares by reference, so each pass waits for a new profile object whatever its
			// content; three passes mean three replacements.
			Object before = Enums.userProfileData;
			waitFor(() -> Enums.userProfileData != before);
		}
	}

	/** A member of the stand-in server with a complete profile; fields override the defaults. */
	public static Member member(String emil, String kereszt, String... fields) {
		Map<String, String> adat = new HashMap<String, String>();
		adat.put("kereszt", kereszt);
		adat.put("nem", "1");
		adat.put("datum", "1990-05-10");
		adat.put("orszag", "1");
		adat.put("regio", "1");
		adat.put("varos", "Budapest");
		adat.put("magassag", "170");
		adat.put("pkortol", "25");
		adat.put("pkorig", "45");
		// Fields are key-value pairs, for example ("nem", "2") overrides the default nem. An odd
		// count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i += 2)
			adat.put(fields[i], fields[i + 1]);
		return server.store.addMember(emil, "titok", adat);
	}

	/** Logs the member in as the login screen does: the login request, then the own profile. */
	public static void signIn(Member m) throws Exception {
		LoginResp resp = new XMLComm<LoginResp>().SendData(new LoginData(1, "sessionszam", m.emil, m.pass, 1, null,
				null, null, null), "https://login.example/ujrandi_2011_index_randijoy.php", LoginResp.class);
		// Both sessions from the login answer are stored before the own profile is fetched with
		// -1.
		Enums.randisession = resp.getRandijoysession();
		Enums.session = resp.getSession();
		Enums.userProfileData = XMLComm.getProfileData(-1);
	}
}

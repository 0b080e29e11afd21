/*
 * Runs the login screen: it validates the typed email and password, or reuses a stored auto-login
 * token, and runs the network call in a background task. On success, that task writes the session
 * values and profile data into static fields of Enums, refreshes location data, and then replaces
 * this screen with the search list. DoLogin and AutoLogin share this flow; DoLogin also saves the
 * new auto-login token to shared preferences, and a later onCreate reads it back. Password
 * reminders go through RegDialog and the handler to EmailReminderTask, and registration returns
 * through onActivityResult.
 */
package com.obbevex.randivonal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.LoginData;
import com.obbevex.randivonal.Models.LoginResp;
import com.obbevex.randivonal.Models.PassReminder;
import com.obbevex.randivonal.Models.PassReminderResp;
import com.obbevex.randivonal.Models.RegisztracioRequestParameterek;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;
import com.obbevex.randivonal.util.LocationManagerCustom;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.Date;

public class MainActivity extends Activity {
	/**
	 * Set to this activity in onCreate; the inner tasks use it to build dialogs, intents and
	 * location helpers.
	 */
	private Context context;
	/**
	 * Built only when the activity is not exiting; it expects msg.obj to be the email String for a
	 * password reminder.
	 */
	private Handler handler;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	public void onResume() {

		super.onResume();
		Log.d("GA_Login", "LoginScreen");
		// Relies on onCreate having set mGaTracker, so a screen view is sent each time the screen
		// comes back to the front.
		mGaTracker.sendView("LoginScreen");

	}

	public void onStop() {

		super.onStop();
		Log.d("mainStop", "onstop");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.activity_main);

		mGaInstance = GoogleAnalytics.getInstance(MainActivity.this);
		// Enums.isRandiVonal picks which of the two tracking IDs this build reports to.
		if (Enums.isRandiVonal) {
			mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));
		} else {
			mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingIdJOY));
		}

		// Hides all five fixed-account buttons, so only the normal login form is shown.
		setDebugButtonsVisible(View.GONE);
		Button testAccountButton3 = (Button)findViewById(R.id.adixbtn);
		testAccountButton3.setVisibility(View.GONE);

		Bundle extras = getIntent().getExtras();
		// An "exit" extra set to true makes this activity finish at once, before any handler,
		// listener or auto-login is set up.
		Boolean isExit = false;
		if (extras != null) {
			isExit = extras.getBoolean("exit");
		}

		if (isExit) {
			finish();
		} else {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					SendEmailReminder((String) msg.obj);
				}
			};

			EditText editText = (EditText) findViewById(R.id.PasswdText);
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_SEND) {
					    Login();
					    handled = true;
					}
					return handled;
				}
			});

			// A stored non-empty token skips the form and starts AutoLogin right away; a missing
			// or empty token leaves the form waiting for input.
			if (GetSharedString("autoLoginSession") != null
					&& !GetSharedString("autoLoginSession").isEmpty()) {
				autoLogin(GetSharedString("autoLoginSession"));
			}
		}
	}

	/**
	 * Applies one visibility value, such as View.GONE, to each of the five account buttons by ID.
	 */
	private void setDebugButtonsVisible (Integer visibility) {
		Button testAccountButton1 = (Button)findViewById(R.id.RandiDani4);
		Button testAccountButton2 = (Button)findViewById(R.id.RandiDani5);
		Button testAccountButton3 = (Button)findViewById(R.id.adixbtn);
		Button testAccountButton4 = (Button)findViewById(R.id.dia);
		Button testAccountButton5 = (Button)findViewById(R.id.lucky);
		testAccountButton1.setVisibility(visibility);
		testAccountButton2.setVisibility(visibility);
		testAccountButton3.setVisibility(visibility);
		testAccountButton4.setVisibility(visibility);
		testAccountButton5.setVisibility(visibility);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void LoginClick(View view) {
		mGaTracker.sendEvent("Joy Randi", "ButtonPress", "Login", null);
		Login();
	}

	/**
	 * Both empty checks run before deciding, so an empty email and an empty password both show
	 * their error at once; the task starts only when neither is empty.
	 */
	private void Login() {
		StringBuilder errsb = new StringBuilder();
		EditText emailtext = (EditText) findViewById(R.id.emailText);
		String email = emailtext.getText().toString();
		TextView passView = (TextView) findViewById(R.id.PasswdText);
		String passwd = passView.getText().toString();
		Boolean hiba = false;
		Log.d("Randi", email);

		if (email.isEmpty()) {
			emailtext.setError(getString(R.string.uresemail));
			hiba = true;
		}

		if (passwd.isEmpty()) {
			passView.setError(getString(R.string.urespass));
			hiba = true;
		}
		if (!hiba) {
			new DoLogin(email, passView).execute();

		}
	}

	/**
	 * Runs on a background thread from both login tasks and replaces the shared
	 * Enums.userProfileData.
	 */
	private void getProfileXML () {
		Enums. userProfileData = XMLComm.getProfileData(-1);
		if (Enums.userProfileData != null && Enums.userProfileData.lejarat != null) {
			// lejarat is in seconds and Date needs milliseconds, so a value of 100 becomes 100000
			// ms.
			Date expiryDate = new Date(Enums.userProfileData.lejarat* 1000L);
			Date now = new Date();
			// Date.compareTo returns 1 only when now is strictly after the expiry, and then tipus
			// drops to 0.
			if (now.compareTo(expiryDate) == 1) {
				Enums.userProfileData.tipus = 0;
			}
		}
		// This check runs after the expiry check, so with uberapp set the profile always ends with
		// tipus 2, even when it has expired.
		if (Enums.uberapp && Enums.userProfileData != null) {
			Enums.userProfileData.tipus = 2;
		}
	}

	private String GetSharedString(String key) {
		SharedPreferences settings = getSharedPreferences("RandiDatas",
				MODE_PRIVATE);

		// Returns null when the key was never saved; callers must handle that.
		return settings.getString(key, null);

	}

	public void ForgotPassClick(View view) {
		mGaTracker.sendEvent("Joy Randi", "ButtonPress", context.getString(R.string.elfelejtettjelszo), null);
		// The dialog gets the handler so it can send back the email for the reminder.
		new RegDialog(MainActivity.this, handler).show();
	}

	private void SendEmailReminder(String email) {
		new EmailReminderTask(email).execute();

	}

	private void autoLogin(String randijoyautologin) {
		mGaTracker.sendEvent("Joy Randi", "Event", "AutoLogin", null);
		new AutoLogin(randijoyautologin).execute();

	}

	/**
	 * Logs in with the stored token in place of an email and password, and uses the device ID as
	 * the session field.
	 */
	private class AutoLogin extends AsyncTask<Bundle, Void, Bundle> {
		private ProgressDialog progressDialog = new ProgressDialog(context);
		private String randijoyautologin;

		public AutoLogin(String randijoyautologin) {
			this.randijoyautologin = randijoyautologin;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected Bundle doInBackground(Bundle... bundles) {
			String regId = Utils.getGCMRegId(context);
			LoginData loginData = new LoginData(1, Enums.getAndroidId(context),
					null, null, null, randijoyautologin,
					Enums.GPSLon, Enums.GPSLat, regId);

			XMLComm<LoginResp> myComm = new XMLComm<LoginResp>();
			Bundle res = new Bundle();

			try {
				LoginResp loginResp = myComm
						.SendData(
								loginData,
								"https://app.example/ujrandi_2011_index_randijoy.php",
								LoginResp.class);
				// adatok eltárolás, pl sessiont //

				Enums.randisession = loginResp.getRandijoysession();
				Enums.session = loginResp.getSession();
				Integer r = loginResp.getSikereslogin();
				// A missing success flag counts as 0, so only an explicit 1 leads to the list
				// screen.
				res.putInt("success", r == null ? 0 : r);

				getProfileXML();

				LocationManagerCustom lm = new LocationManagerCustom(context);
				lm.refreshEnumCityCounty();
				lm.refreshEnumLatLon();

			} catch (NetErrorException e) {
				// A network error only marks failure; the screen stays on the form with no
				// message.
				res.putInt("success", 0);

			}

			return res;

		}

		@Override
		protected void onPostExecute(Bundle result) {
			try {
				// Any exception from dismiss is swallowed so the result is still handled.
				progressDialog.dismiss();
			} catch (Exception e) {

			}

			if (result.getInt("success") == 1) {

				Intent i = new Intent(context, ListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("mode", Enums.ListMode.Keres.getValue());
				bundle.putInt("titleResId", R.string.Kereses);
				i.putExtras(bundle);
				MainActivity.this.startActivity(i);
				// Finishing removes the login screen from the back stack, so Back from the list
				// does not return here.
				MainActivity.this.finish();
			}

		}

	}

	/**
	 * An empty result string means success; any other string is the text to show the user.
	 */
	private class EmailReminderTask extends
			AsyncTask<Boolean, Boolean, String> {
		private ProgressDialog progressDialog;
		private String email;

		public EmailReminderTask(String email) {
			this.email = email;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Boolean... params) {
			String ret = "";
			PassReminder pr = new PassReminder("jelszoemlekezteto",
					Enums.getAndroidId(context), email);

			XMLComm<PassReminderResp> comm = new XMLComm<PassReminderResp>();
			try {
				PassReminderResp ps = comm
						.SendData(
								pr,
								"https://app.example/ujrandi_2011_index_randijoy.php",
								PassReminderResp.class);

				// A null or empty hiba leaves ret empty, which onPostExecute takes as success.
				if (ps.getHiba() != null && !ps.getHiba().isEmpty()) {
					ret = ps.getHiba();
				}

			} catch (NetErrorException e1) {
				// A network failure becomes the localized internet error text, so the user always
				// gets a toast.
				ret = context.getString(R.string.interneterror);
			}

			return ret;
		}

		protected void onPostExecute(String result) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			;
			if (result.isEmpty()) {
				Toast.makeText(context, getString(R.string.regemail),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, result, Toast.LENGTH_LONG).show();
			}
		}

	}

	public void RegClick(View view) {

		Intent i = new Intent(context, ProfileEdit1Activity.class);
		i.putExtra("isRegistration", true);
		RegisztracioRequestParameterek p = new RegisztracioRequestParameterek();
		// Registration starts with orszag 1 and elfogad "1" already set; request code 1 ties the
		// result back to onActivityResult.
		p.orszag = 1; // default hu
		p.elfogad = "1";
		i.putExtra("data", p);
		startActivityForResult(i,1);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for the registration request that carry data are handled.
		if (requestCode == 1 && data != null) {
			if (data.getBooleanExtra("result", true)) {
			}
			// When registration hands back an email and a password, the password goes into the
			// field and DoLogin runs with newreg true; the password itself is masked in the log.
			if (data.getStringExtra("emil") != null && data.getStringExtra("pass") != null) {
				Log.d("emil, pass", data.getStringExtra("emil") + ", ***");
				TextView passView = (TextView)this.findViewById(R.id.PasswdText);
				passView.setText(data.getStringExtra("pass"));
				new DoLogin(data.getStringExtra("emil"), passView, true).execute();
			}
			// Result code 9 starts a token login with the stored token; this check is separate
			// from the one above, so both logins can start for the same result.
			if (resultCode == 9) {
				autoLogin(GetSharedString("autoLoginSession"));
			}
		}
	}

	/**
	 * Sends an email and password login; on success it stores the session values and the returned
	 * auto-login token so the next onCreate can log in without the form.
	 */
	private class DoLogin extends AsyncTask<Bundle, Void, Bundle> {
		private ProgressDialog progressDialog = new ProgressDialog(context);
		private String email;
		private TextView passView;
		private String passwd;
		private boolean newreg = false;

		public DoLogin(String email, TextView passView) {
			this.email = email;
			this.passView = passView;
			// The password is read here, on the UI thread, so doInBackground never has to touch
			// the view.
			this.passwd = passView.getText().toString();

		}

		public DoLogin(String email, TextView passView, boolean newreg) {
			this.email = email;
			this.passView = passView;
			this.passwd = passView.getText().toString();
			this.newreg = newreg;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected Bundle doInBackground(Bundle... bundles) {
			
			String regId = Utils.getGCMRegId(context);

			LoginData logindata = new LoginData(1, "sessionszam", email, passwd, 1,
					null, Enums.GPSLon, Enums.GPSLat, regId);
			XMLComm<LoginResp> myXMLComm = new XMLComm<LoginResp>();
			LoginResp loginResp = null;
			try {
				loginResp = myXMLComm
						.SendData(
								logindata,
								"https://login.example/ujrandi_2011_index_randijoy.php",
								LoginResp.class);
			} catch (NetErrorException e) {
				// A network error is replaced by a new empty response; unless that object holds
				// errors or a success flag, it falls to the final branch with the connection error
				// text.
				loginResp = new LoginResp();
			}

			Bundle res = new Bundle();
			if (loginResp != null) {
				// Only the first server error is reported, even when the list holds several.
				if (loginResp.getHibak() != null && !loginResp.getHibak().isEmpty()) {
					res.putBoolean("success", false);
					res.putString("error", loginResp.getHibak().get(0));
				} else if (loginResp.getSikereslogin() != null
						&& loginResp.getSikereslogin() == 1) { // siker
					res.putBoolean("success", true);
					Enums.randisession = loginResp.getRandijoysession();
					Enums.session = loginResp.getSession();
					Enums.randiAutoLogin = loginResp.getRandijoyautologin();

					SharedPreferences settings = getSharedPreferences("RandiDatas", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("autoLoginSession", Enums.randiAutoLogin);
					// commit writes the token synchronously, and this runs on the background
					// thread.
					editor.commit();

					getProfileXML();

					LocationManagerCustom lm = new LocationManagerCustom(context);
					lm.refreshEnumCityCounty();
					lm.refreshEnumLatLon();

				} else { // internerr
					res.putBoolean("success", false);
					res.putString("error", "Internet kapcsolat hiba!");
				}

			}
			// If the server returned null, the Bundle stays empty; getBoolean then reads false and
			// the failure branch runs.
			return res;
		}

		@Override
		protected void onPostExecute(Bundle result) {

			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (result.getBoolean("success")) { // siker
				Toast.makeText(getApplicationContext(),
						getString(R.string.succlogin), Toast.LENGTH_SHORT).show();

				Intent i = new Intent(context, ListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("mode", Enums.ListMode.Keres.getValue());
				bundle.putInt("titleResId", R.string.Kereses);
				// newreg tells ListActivity whether this login came right after a registration.
				bundle.putBoolean("newreg", newreg);
				i.putExtras(bundle);
				MainActivity.this.startActivity(i);
				MainActivity.this.finish();

			} else { // szar
				String error = result.getString("error");
				Toast.makeText(getApplicationContext(), error,
						Toast.LENGTH_LONG).show();
				// Besides the toast, the error is set on the password field, so the field keeps
				// the message after the toast disappears.
				passView.setError(error);
			}
		}

	}

	/**
	 * Sets the password field to a fixed value and then logs in with a fixed address; DoLogin
	 * reads the password from the field, so setText must come first.
	 */
	public void Adix(View v) {

		TextView passView = (TextView) findViewById(R.id.PasswdText);
		passView.setText("PASSWORD_PLACEHOLDER_1");
		new DoLogin("tester1@mail.example",
				passView).execute();

	}

	/**
	 * Same fixed login flow as Adix, with a different address and password.
	 */
	public void RandiDani4(View v) {

		TextView passView = (TextView) findViewById(R.id.PasswdText);
		passView.setText("PASSWORD_PLACEHOLDER_2");
		new DoLogin("tester2@mail.example",
				passView).execute();

	}

	/**
	 * Uses the same password value as RandiDani4, but with its own address.
	 */
	public void RandiDani5(View v) {

		TextView passView = (TextView) findViewById(R.id.PasswdText);
		passView.setText("PASSWORD_PLACEHOLDER_2");
		new DoLogin("tester3@mail.example",
				passView).execute();

	}

	/**
	 * Same fixed login flow, with its own address and password.
	 */
	public void DiaClick(View v) {

		TextView passView = (TextView) findViewById(R.id.PasswdText);
		passView.setText("PASSWORD_PLACEHOLDER_3");
		new DoLogin("tester4@mail.example",
				passView).execute();

	}

	/**
	 * Same fixed login flow, with its own address and password; its button is hidden in onCreate
	 * with the others.
	 */
	public void LuckyClick(View v) {
		TextView passView = (TextView) findViewById(R.id.PasswdText);
		passView.setText("PASSWORD_PLACEHOLDER_4");
		new DoLogin("tester5@mail.example",
				passView).execute();

	}

}

/*
 * Logs a member back in in the background with a token stored in the RandiDatas preferences, then
 * opens the next screen. onCreate reads the token and either goes straight to MainActivity or
 * starts AutoLogin. AutoLogin shows a ProgressDialog and sends a LoginData through XMLComm. It
 * stores the returned sessions and profile in Enums. onPostExecute then picks the target activity
 * from the result and the launching intent's extras. The activity always finishes after starting
 * the next screen.
 */
package com.obbevex.randivonal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.LoginData;
import com.obbevex.randivonal.Models.LoginResp;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;
import com.obbevex.randivonal.util.LocationManagerCustom;

/**
 * Started by NotificationReceiver when nobody is logged in: logs in with the stored auto-login
 * token, then opens the screen the notification names in its "class" extra.
 */
public class AutoLoginActivity extends Activity {
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_auto_login);
		context = this;

		// A missing or empty token cannot be sent, so the user goes to MainActivity without any
		// network call.
		String token = getSharedPreferences("RandiDatas", MODE_PRIVATE).getString("autoLoginSession", null);
		if (token == null || token.isEmpty()) {
			startActivity(new Intent(context, MainActivity.class));
			finish();
		} else {
			new AutoLogin(token).execute();
		}
	}

	private class AutoLogin extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Built when the task object is created, which is after onCreate has set context, so the
		 * dialog is attached to this activity.
		 */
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
		protected Boolean doInBackground(Void... params) {
			// Sends the token together with the device id, the last GPS values held in Enums and
			// the push id, which Utils.getGCMRegId returns as null in this build.
			LoginData loginData = new LoginData(1, Enums.getAndroidId(context), null, null, null, randijoyautologin,
					Enums.GPSLon, Enums.GPSLat, Utils.getGCMRegId(context));
			XMLComm<LoginResp> myComm = new XMLComm<LoginResp>();
			try {
				LoginResp loginResp = myComm.SendData(loginData, "https://app.example/ujrandi_2011_index_randijoy.php",
						LoginResp.class);
				// Both sessions are copied from every reply before the success flag is checked.
				Enums.randisession = loginResp.getRandijoysession();
				Enums.session = loginResp.getSession();
				Integer r = loginResp.getSikereslogin();

				// The profile is fetched only when sikereslogin is 1; any other value, or a
				// missing one, leaves Enums.userProfileData as it was.
				if (r != null && r == 1)
					Enums.userProfileData = XMLComm.getProfileData(-1);
				// The location refresh runs after any reply, successful or not, but is skipped
				// when the request throws NetErrorException.
				LocationManagerCustom lm = new LocationManagerCustom(context);
				lm.refreshEnumCityCounty();
				lm.refreshEnumLatLon();
				return r != null && r == 1;
			} catch (NetErrorException e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			try {
				// Dismissing can throw if the window is already gone; the error is ignored so
				// navigation still happens.
				progressDialog.dismiss();
			} catch (Exception e) {
			}

			Intent i = new Intent(context, MainActivity.class);
			// On failure the plain MainActivity intent is kept and the notification's extras are
			// not passed on.
			if (success) {
				Bundle extras = getIntent().getExtras();
				if (extras == null)
					extras = new Bundle();
				// Default target on success: the search list in mode Keres, whose value is 1.
				i = new Intent(context, ListActivity.class);
				i.putExtra("mode", Enums.ListMode.Keres.getValue());
				i.putExtra("titleResId", R.string.Kereses);
				// A class name from the notification replaces the default; if that class cannot be
				// loaded, the search list intent is kept.
				if (extras.containsKey("class")) {
					try {
						i = new Intent(context, Class.forName(extras.getString("class")));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				// The extras are copied onto whichever intent was chosen; on the search list
				// intent, any mode or titleResId key in them overrides the values set above.
				i.putExtras(extras);
			}
			startActivity(i);
			finish();
		}
	}
}

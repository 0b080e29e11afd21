/*
 * Runs a payment page from the "otplink" extra in a WebView while an AsyncTask refreshes the
 * profile's efi data. All navigation stays in the WebView, and reaching a URL containing the
 * service host finishes with RESULT_OK. Back finishes at once on the return page and otherwise
 * shows a cancelable dialog whose cancel finishes with result 0. The handler turns a touch on the
 * WebView into a delayed click message that a CLICK_ON_URL message can withdraw.
 */
package com.obbevex.randivonal;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.EfiResponse;
import com.obbevex.randivonal.Models.EfiStatusRequest;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;
import com.google.analytics.tracking.android.EasyTracker;

public class OtpActivity extends GAActivity implements View.OnTouchListener,
		Handler.Callback {
	private WebView mWeb;
	/**
	 * Equal to RESULT_CANCELED, which is also 0.
	 */
	private static final int FINISH_RESULT = 0;
	private static final int CLICK_ON_WEBVIEW = 1;
	private static final int CLICK_ON_URL = 2;
	/**
	 * Built on the UI thread with this activity as callback, so handleMessage runs there.
	 */
	private final Handler handler = new Handler(this);
	private Context context;
	EasyTracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_otp);
		context=this;
		getEfiStatusz();
		mGaTracker.sendEvent("Joy Randi", "Event" , "OtpFizetes", null);

		Bundle b = this.getIntent().getExtras();
		// The launching intent must carry extras with otplink.
		String link = b.getString("otplink");
		mWeb = (WebView) findViewById(R.id.webView1);
		mWeb.getSettings().setJavaScriptEnabled(true);

		mWeb.setWebViewClient(new MyWebViewClient());

		mWeb.loadUrl(link);
		tracker = EasyTracker.getInstance();
	}

	private class EfiStatusTask extends AsyncTask<Bundle, Void, EfiResponse> {
		
		private EfiStatusRequest myData;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected EfiResponse doInBackground(Bundle... b) {

			myData = new EfiStatusRequest("szo_2007fizkapcs",Enums.android_id,Enums.randisession, null, null, "get");
			XMLComm<EfiResponse> myComm = new XMLComm<EfiResponse>();
			EfiResponse myResponse = null;
			try {
				myResponse = myComm.SendData(myData,"https://api.service.example/index.php", EfiResponse.class);
			} catch (NetErrorException e) {
				// A network failure yields an empty reply, so onPostExecute finds no parameterek
				// and leaves the profile as it was.
				myResponse = new EfiResponse();
			}

			return myResponse;
		}
		
		@Override
		protected void onPostExecute(EfiResponse result)
		{
						// Runs on the UI thread and only overwrites efi when the reply has
						// parameterek.
						if (result.parameterek!=null){
							Enums.userProfileData.efi=result.parameterek;
						}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.webView1
				&& event.getAction() == MotionEvent.ACTION_DOWN) {

			// The click is reported after 500 ms unless CLICK_ON_URL removes it first; returning
			// false lets the WebView still handle the touch.
			handler.sendEmptyMessageDelayed(CLICK_ON_WEBVIEW, 500);

		}
		Log.d("onTouched", "done");
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == CLICK_ON_URL) {
			handler.removeMessages(CLICK_ON_WEBVIEW);
			return true;
		} else if (msg.what == CLICK_ON_WEBVIEW) {
			Toast.makeText(this, "WebView clicked", Toast.LENGTH_SHORT).show();
			return true;
		}
		
		return false;
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every URL in this same view and returns true, so no browser is opened.
			view.loadUrl(url);
			Log.d("otpurl", url);

			// Any URL on the service host counts as a completed payment.
			if (url.contains("www.service.example")) {
				setResult(RESULT_OK);
				finish();
			}

			return true;
		}
	}

	@Override
	public void onBackPressed() {
		String url = mWeb.getUrl();
		// Before any page has loaded the URL is null and back does nothing.
		if (url != null) {

			if (url.contains("otp_visszatero.php")) {
				finish();
				return;
			}
			OtpBackPressed eDialog = new OtpBackPressed(this);
			eDialog.setCancelable(true);
			eDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					setResult(FINISH_RESULT);
					finish();
				}
			});
			eDialog.show();

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.otp, menu);
		return true;
	}

	private void getEfiStatusz(){
		EfiStatusTask myTask = new EfiStatusTask();
		myTask.execute();
	}
}

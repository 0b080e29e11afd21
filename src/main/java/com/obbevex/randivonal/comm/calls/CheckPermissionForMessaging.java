/*
 * Asks the server whether the current user may message another user, whose id is the single
 * Integer given to execute, and reports the answer to a listener on the UI thread. onPreExecute
 * shows a blocking progress dialog. doInBackground builds the request from the shared session
 * values in Enums and sends it through XMLComm. onPostExecute closes the dialog and calls allowed
 * or denied.
 */
package com.obbevex.randivonal.comm.calls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.obbevex.randivonal.Enums;
import com.obbevex.randivonal.Models.MessagingPermissionRequest;
import com.obbevex.randivonal.Models.MessagingPermissionRequestParameters;
import com.obbevex.randivonal.Models.MessagingPermissionResponse;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;

public class CheckPermissionForMessaging extends AsyncTask<Integer, Void, String> {
	
	/**
	 * Only a reply equal to this string, ignoring case, counts as permission; any other reply,
	 * including null, leads to denied.
	 */
	private static final String ALLOWED_PERMISSION_INDICATOR = "kuldhet";
	private Context ctx;
	private ProgressDialog progressDialog;
	private MessagingPermissionListener listener;
	
	public CheckPermissionForMessaging(Context ctx, MessagingPermissionListener listener) {
		super();
		this.ctx = ctx;
		this.listener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(ctx, null, null);
		progressDialog.setContentView(new ProgressBar(ctx));
	}
	
	@Override
	protected String doInBackground(Integer... params) {
		// A missing id skips the network call and returns null, which onPostExecute turns into
		// denied.
		if (params == null || params.length == 0 || params[0] == null) {
			return null;
		}
		MessagingPermissionRequest req = new MessagingPermissionRequest();
		req.parameterek = new MessagingPermissionRequestParameters();
		req.session = Enums.session;
		req.randijoysession = Enums.randisession;
		req.parameterek.userid2 = params[0];
		XMLComm<MessagingPermissionResponse> comm = new XMLComm<MessagingPermissionResponse>();
		String resultToReturn = null;
		try {
			MessagingPermissionResponse resp = comm.SendData(req, "https://api.example/index.php",
					MessagingPermissionResponse.class);
			if (resp != null) {
				resultToReturn = resp.eredmeny;
			}
		} catch (NetErrorException e) {
			e.printStackTrace();
		}
		return resultToReturn;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if (progressDialog != null) {
			try {
				// Dismissing can throw once the window is gone; the exception is swallowed so the
				// listener is still called.
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			if (listener != null) {
				if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase(ALLOWED_PERMISSION_INDICATOR)) {
					listener.allowed();
				} else {
					listener.denied();
				}
			}
		}
		
	}
	
	public interface MessagingPermissionListener {
		public void allowed();
		
		public void denied();
	}
}

/*
 * Shows or hides an account-status banner in the hosting activity and, for status 1, lets the user
 * resend an activation email. setActivationHeader reads the shared Enums.userProfileData, picks
 * the banner text and click dialog for status 1 or 2, and hides the banner otherwise. A valid
 * address starts ActivationTask, which sends the request off the UI thread and shows the server's
 * reply in a second dialog. The stored context must be an Activity, because it is cast to one to
 * find the banner view and owns every dialog and toast.
 */
package com.obbevex.randivonal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.DefaultRequest;
import com.obbevex.randivonal.Models.DefaultStringResponse;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;

public class HeaderHandler {
	
	private Context context;
	
	// ------------------------------------------------------------------------------------
	
	public HeaderHandler(Context context) {
		this.context = context;
	}
	
	// ------------------------------------------------------------------------------------
	
	public void setActivationHeader(){
		TextView tvActivation = (TextView) ((Activity) context).findViewById(R.id.tvActivation);
		// Only statuses 1 and 2 show the banner; a null profile, a null status or any other value,
		// such as 3, falls to the branch that hides it.
		if(Enums.userProfileData != null && Enums.userProfileData.statusz != null && (Enums.userProfileData.statusz.equals(1) || Enums.userProfileData.statusz.equals(2))){	
			tvActivation.setVisibility(View.VISIBLE);
			if(Enums.userProfileData.statusz.equals(1)){
				tvActivation.setText(context.getResources().getString(R.string.aktivald_az_email_cimed));
				tvActivation.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						AlertDialog.Builder alert = new AlertDialog.Builder(context);
						
						alert.setMessage(context.getResources().getString(R.string.aktivalj_az_email_cimedre_kuldott));
						
						// The input starts with the stored address, so the user can resend to it
						// unchanged or correct it first.
						final EditText input = new EditText(context);
						input.setText(Enums.userProfileData.emil);
						alert.setView(input);
						alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) { dialog.cancel();  } });  
						// This handler stays empty because getButton returns the button only after
						// the dialog is shown, so the real listener is attached after show()
						// below.
						alert.setNegativeButton(R.string.ujrakuldes, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) {} });

						final AlertDialog alertd = alert.create();
						alertd.show();
						// replace the default negative handler so the dialog stays open on invalid input
						alertd.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

						    @Override
						    public void onClick(View v) {
						        String value = input.getText().toString();

						        if(Utils.isEmailValid(value)){
									// Valid input starts the network task and closes the dialog,
									// while invalid input only shows a toast and leaves the dialog
									// open for editing.
									new ActivationTask(value).execute();
									try{alertd.dismiss();}catch(Exception e){}
								}else{
									Toast.makeText(context, context.getResources().getString(R.string.a_megadott_email_cim_hibas), Toast.LENGTH_LONG).show();
								}	        
						    }
						});
					}
				});			
			}else{
				// Status 2 gets a banner whose dialog only shows a message with one dismiss
				// button.
				tvActivation.setText(context.getResources().getString(R.string.adatlapod_elfogadasra_var));
				tvActivation.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

						// set dialog message
						alertDialogBuilder.setMessage(context.getResources().getString(R.string.adatlapodat_moderatoraink))
								.setNeutralButton(android.R.string.ok,new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog,int id) { dialog.cancel(); } });

						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
						// show it
						alertDialog.show();
					}
				});
			}			
		}else{
			tvActivation.setVisibility(View.GONE);
		}		
	}
	
	// ------------------------------------------------------------------------------------
	
	private class ActivationTask extends AsyncTask<Boolean, Boolean, String> {
		/**
		 * ActivationTask shows this progress dialog on the UI thread before the request, and
		 * onPostExecute dismisses it; a new task is built for each valid submit.
		 */
		private ProgressDialog progressDialog;
		private String email;
		
		public ActivationTask(String email) {
			super();
			this.email = email;
		}
		
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.show();
		}
		
		@Override
		protected String doInBackground(Boolean... params) {
			String res;
			// The request carries the shared session values and the address typed in the dialog,
			// not the stored profile address.
			DefaultRequest rq = new DefaultRequest("aktivaloemlekezteto", Enums.session, Enums.randisession, null, null);
			rq.emil = email;
			XMLComm<DefaultStringResponse> comm = new XMLComm<DefaultStringResponse>();
			try {
				DefaultStringResponse rs = comm.SendData(rq, "https://api.example/index.php", DefaultStringResponse.class);
				// The result prefers the success text, then the error text, then an empty string;
				// for example, a null siker with hiba "x" yields "x".
				if (rs.siker == null) {
					if (rs.hiba == null) {
						res = "";
					} else {
						res = rs.hiba;
					}
				} else {
					res = rs.siker;
				}
			} catch (NetErrorException e) {
				// A network failure becomes a localized error message, so onPostExecute shows a
				// message instead of the task failing.
				res = context.getString(R.string.interneterror);
			}
			return res;
		}
		
		@Override
	    protected void onPostExecute(final String result) {
			try{progressDialog.dismiss();}catch(Exception e){}
	    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
	    		// set dialog message
	    		alertDialogBuilder.setMessage(result)
	    			.setNeutralButton(android.R.string.ok,new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog,int id) { dialog.cancel(); } });
	    		// BadTokenException is thrown when the owning activity's window is no longer
	    		// valid, and the reply is then dropped without a dialog.
	    		try {
	        		// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
	    			// show it
	    			alertDialog.show();
				} catch (WindowManager.BadTokenException e) {
					
				}
	    }
	}
}

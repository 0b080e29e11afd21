/*
 * Shows and edits the user's notification and privacy settings on a screen of paired yes/no
 * buttons. On creation an AsyncTask fetches the settings from the server into mySettings, and its
 * onPostExecute marks one button of each pair as pushed. Each click handler then changes one field
 * of mySettings, restyles its pair and posts the whole object back through another AsyncTask. All
 * tasks share one endpoint, the session values in Enums, and a progress dialog built on this
 * activity. Hibernate and exit send raw XML requests and, on their success paths, clear the stored
 * auto-login session before leaving the screen.
 */
package com.obbevex.randivonal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.DefaultRequest;
import com.obbevex.randivonal.Models.DefaultResponse;
import com.obbevex.randivonal.Models.SettingsData;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;

public class SettingsActivity extends GAActivity {

	private Button btn_mail_notify_yes;
	private Button btn_mail_notify_no;
	private Button btn_seen_notify_yes;
	private Button btn_seen_notify_no;
	private Button like_notify_yes;
	private Button like_notify_no;
	private Button uzen_notify_yes;
	private Button uzen_notify_no;
	private Button tel_notify_yes;
	private Button tel_notify_no;
	private Button btnPontos_poz_all;
	private Button btnPontos_poz_none;
	private Button btnMegfelelnek;
	private Button btnMindenkiIrhatButton;
	
	/**
	 * Shared between the UI thread and the tasks: SettingsTask replaces it from its background
	 * thread with the server's reply, and every click handler edits its parameters in place before
	 * SetSettingsTask sends it.
	 */
	public SettingsData mySettings;
	/**
	 * Kept so the inner tasks can build dialogs and toasts against this activity.
	 */
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings);
		
		context = this;
		
		btn_mail_notify_yes = (Button) findViewById(R.id.mail_notify_yes);
		btn_mail_notify_no = (Button) findViewById(R.id.mail_notify_no);
		btn_seen_notify_yes = (Button) findViewById(R.id.btn_seen_notify_yes);
		btn_seen_notify_no = (Button) findViewById(R.id.btn_seen_notify_no);
		like_notify_yes = (Button) findViewById(R.id.like_notify_yes);
		like_notify_no = (Button) findViewById(R.id.like_notify_no);
		uzen_notify_yes = (Button) findViewById(R.id.uzen_notify_yes);
		uzen_notify_no = (Button) findViewById(R.id.uzen_notify_no);
		tel_notify_yes = (Button) findViewById(R.id.tel_notify_yes);
		tel_notify_no = (Button) findViewById(R.id.tel_notify_no);
		btnPontos_poz_all = (Button) findViewById(R.id.btnPontos_poz_all);
		btnPontos_poz_none = (Button) findViewById(R.id.btnPontos_poz_noone);
		btnMegfelelnek = (Button) findViewById(R.id.btnMegfelelnek);
		btnMindenkiIrhatButton = (Button) findViewById(R.id.BtnMindenkiIrhat);
		
		// Starts the fetch asynchronously, so the assignment below runs right away. Until the
		// task's background step replaces mySettings, the handlers see this new object, and they
		// return early whenever its parameters are null.
		GetSettings();
		mySettings = new SettingsData();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}
	
	/**
	 * Styles a yes/no pair so that pushed shows the chosen option. It gets the pushed background
	 * and a highlight colour (red when Enums.isRandiVonal is set, gaypink otherwise) and is
	 * disabled so it cannot be pressed again. btnDef is reset to the plain look and re-enabled.
	 */
	private void setBtnStyles ( Button btnDef, Button pushed ) {
		btnDef.setBackgroundResource(R.drawable.light_gradient_button);
		btnDef.setTextColor(getResources().getColor(R.color.black));
		
		pushed.setBackgroundResource(R.drawable.pushed_light_gradient_button);
		if ( Enums.isRandiVonal ) {
			pushed.setTextColor(getResources().getColor(R.color.red));
		}else{
			pushed.setTextColor(getResources().getColor(R.color.gaypink));
		}
		btnDef.setEnabled(true);
		pushed.setEnabled(false);
	}
	
	 public void mailNotifyYesClick (View v) {
		 if (mySettings.getParameterek() == null) return;
		 // Randijoyuztip packs two flags, 1 for mail and 2 for phone, so 0 is neither and 3 is
		 // both. Turning mail on adds 1 only when it was off, e.g. 2 becomes 3. Values that
		 // already contain mail, or lie outside 0..3, are left as they are but still sent.
		 switch ( mySettings.getParameterek().getRandijoyuztip()) {
		 	case 0:
		 		mySettings.getParameterek().setRandijoyuztip(1);
		 		break;
		 	case 2:
		 		mySettings.getParameterek().setRandijoyuztip(3);
		 		break;
		 }
		 // Posts the whole settings object, not only the changed field. The button is restyled at
		 // once without waiting for the server's answer.
		 new SetSettingsTask().execute(new Bundle[0]);
		 
		 setBtnStyles( btn_mail_notify_no, btn_mail_notify_yes);
		 mGaTracker.sendEvent("Joy Randi", "ButtonPress", "mailNotifyYesClick", null);
	 }
	 
	 public void mailNotifyNoClick (View v) {
		 if (mySettings.getParameterek() == null) return;
		 // Clears the mail bit: 1 becomes 0 and 3 becomes 2, keeping the phone bit.
		 switch ( mySettings.getParameterek().getRandijoyuztip()) {
		 	case 1:
		 		mySettings.getParameterek().setRandijoyuztip(0);
		 		break;
		 	case 3:
		 		mySettings.getParameterek().setRandijoyuztip(2);
		 		break;
		 }
		 new SetSettingsTask().execute(new Bundle[0]);
		 
		 setBtnStyles(btn_mail_notify_yes, btn_mail_notify_no );
		 mGaTracker.sendEvent("Joy Randi", "ButtonPress", "mailNotifyNoClick", null);
	 }
	 public void seenNotifyYesClick (View v) {
		 if (mySettings.getParameterek() == null) return;
		 
		 setBtnStyles(btn_seen_notify_no, btn_seen_notify_yes);
		 // Randijoylatott is 1 for on and 0 for off, matching how the load step reads it.
		 mySettings.getParameterek().setRandijoylatott(1);
		 new SetSettingsTask().execute(new Bundle[0]);
		 mGaTracker.sendEvent("Joy Randi", "ButtonPress", "seenNotifyYesClick", null);
	 }
	 public void seenNotifyNoClick (View v) {
		 if (mySettings.getParameterek() == null) return;
		 
		 setBtnStyles( btn_seen_notify_yes, btn_seen_notify_no );
		 mySettings.getParameterek().setRandijoylatott(0);
		 new SetSettingsTask().execute(new Bundle[0]);
		 mGaTracker.sendEvent("Joy Randi", "ButtonPress", "seenNotifyNoClick", null);
	 }
	 
	 public void likeNotifyYesClick (View v) {
		 if (mySettings.getParameterek() == null) return;
		 
		 setBtnStyles(like_notify_no, like_notify_yes );
		 // Randijoykedvenc follows the same 1 for on, 0 for off rule that the load step checks.
		 mySettings.getParameterek().setRandijoykedvenc(1);
		 new SetSettingsTask().execute(new Bundle[0]);
		 mGaTracker.sendEvent("Joy Randi", "ButtonPress", "likeNotifyYesClick", null);
	 }
	 public void likeNotifyNoClick (View v) {
		 if (mySettings.getParameterek() == null) return;
		 
		 setBtnStyles(like_notify_yes, like_notify_no );
		 mySettings.getParameterek().setRandijoykedvenc(0);
		 new SetSettingsTask().execute(new Bundle[0]);
		 mGaTracker.sendEvent("Joy Randi", "ButtonPress", "likeNotifyNoClick", null);
	 }
	 
	 public void uzenNotifyYesClick(View v ) {
		 if (mySettings.getParameterek() == null) return;
		 // Elevel uses 2 for on and 1 for off. The load step styles this pair only for those two
		 // values.
		 mySettings.getParameterek().setElevel(2);
		 setBtnStyles(uzen_notify_no, uzen_notify_yes );
		 new SetSettingsTask().execute(new Bundle[0]);
		 mGaTracker.sendEvent("Joy Randi", "ButtonPress", "uzenNotifyYesClick", null);
	 }
	 
	 public void uzenNotifyNoClick(View v ) {
		 if (mySettings.getParameterek() == null) return;
		 mySettings.getParameterek().setElevel(1);
		 setBtnStyles(uzen_notify_yes, uzen_notify_no );
		 new SetSettingsTask().execute(new Bundle[0]);
		 mGaTracker.sendEvent("Joy Randi", "ButtonPress", "uzenNotifyNoClick", null);
	 }
	 
	 public void telNotifyYesClick(View v ) {
		 if (mySettings.getParameterek() == null) return;
		 // Sets the phone bit (value 2) of Randijoyuztip: 0 becomes 2 and 1 becomes 3.
		 switch ( mySettings.getParameterek().getRandijoyuztip()) {
		 	case 0:
		 		mySettings.getParameterek().setRandijoyuztip(2);
		 		break;
		 	case 1:
		 		mySettings.getParameterek().setRandijoyuztip(3);
		 		break;
		 }
		 new SetSettingsTask().execute(new Bundle[0]);
		 
		 setBtnStyles(tel_notify_no, tel_notify_yes );
		 mGaTracker.sendEvent("Joy Randi", "ButtonPress", "telNotifyYesClick", null);
	 }
	 
	 public void telNotifyNoClick(View v ) {
		 if (mySettings.getParameterek() == null) return;
		 // Clears the phone bit: 2 becomes 0 and 3 becomes 1, keeping the mail bit.
		 switch ( mySettings.getParameterek().getRandijoyuztip()) {
		 	case 2:
		 		mySettings.getParameterek().setRandijoyuztip(0);
		 		break;
		 	case 3:
		 		mySettings.getParameterek().setRandijoyuztip(1);
		 		break;
		 }
		 new SetSettingsTask().execute(new Bundle[0]);
		 
		 setBtnStyles(tel_notify_yes, tel_notify_no );
		 mGaTracker.sendEvent("Joy Randi", "ButtonPress", "telNotifyNoClick", null);
	 }
	 
	 public void pozNotifySenkiClick (View v) {
		 if (mySettings.getParameterek() == null) return;
		 setBtnStyles(btnPontos_poz_all, btnPontos_poz_none );
		 // On load, any non-zero Randijoypontospoz is shown as none and 0 means all. 200 is the
		 // value this handler writes for none.
		 mySettings.getParameterek().setRandijoypontospoz(200);
		 new SetSettingsTask().execute(new Bundle[0]);
		 mGaTracker.sendEvent("Joy Randi", "ButtonPress", "pozNotifySenkiClick", null);
	 }
	 
	 public void pozNotifyMindenClick (View v) {
		 if (mySettings.getParameterek() == null) return;
		 setBtnStyles(btnPontos_poz_none, btnPontos_poz_all );
		 mySettings.getParameterek().setRandijoypontospoz(0);
		 new SetSettingsTask().execute(new Bundle[0]);
		 mGaTracker.sendEvent("Joy Randi", "ButtonPress", "pozNotifyMindenClick", null);
	 }
	 
	 public void MegfelelClick(View v ) {
		 if (mySettings.getParameterek() == null) return;
		 setBtnStyles(btnMindenkiIrhatButton, btnMegfelelnek);
		 // Szurakitker 1 selects the matching-only option and 0 lets everyone write. On load, null
		 // counts like 0.
		 mySettings.getParameterek().setSzurakitker(1);
		 new SetSettingsTask().execute(new Bundle[0]);
		 mGaTracker.sendEvent("Joy Randi", "ButtonPress", "MegfelelClick", null);
	 }
	 
	 public void MindenkiClick(View v ) {
		 if (mySettings.getParameterek() == null) return;
		 setBtnStyles(btnMegfelelnek, btnMindenkiIrhatButton);
		 mySettings.getParameterek().setSzurakitker(0);
		 new SetSettingsTask().execute(new Bundle[0]);
		 mGaTracker.sendEvent("Joy Randi", "ButtonPress", "MindenkiClick", null);
	 }
	 
	 public void LetiltottakClick(View v ) {
		// Opens the list in blocked-users mode with its title passed as a resource id, then
		// finishes this screen so back does not return here.
		Intent i = new Intent(getApplicationContext(), ListActivity.class );
		Bundle b  = new Bundle();
		b.putInt("mode", Enums.ListMode.Letiltottam.getValue());
		b.putInt("titleResId", R.string.letiltottak);
		i.putExtras(b);
		startActivity(i);
		
		mGaTracker.sendEvent("Joy Randi", "ButtonPress", "LetiltottakClick", null);
		finish();
	 }
	 
	 private void GetSettings() {
		 SettingsTask mySettingTask = new SettingsTask();
		 mySettingTask.execute(new Bundle[0]);
	 }
	 
	 /**
	  * Posts mySettings to the server on a background thread behind a progress dialog. It never
	  * updates the buttons, which the click handlers have already restyled.
	  */
	 private class SetSettingsTask extends AsyncTask<Bundle, Void, DefaultResponse> {
	     private SettingsData myData;
	     private ProgressDialog progressDialog = new ProgressDialog(context); 
		 
		 protected SettingsData GetSettingsData() {
			 return myData;
		 }
		 
		 
		 @Override
		    protected void onPreExecute() {
		       progressDialog.show();
		    }
		 
	    	@Override
	        protected DefaultResponse doInBackground(Bundle... b) {
	    		
			    // The code field selects the save operation, so it is set on the shared object
			    // just before sending. It overwrites whatever code the fetched object carried.
			    mySettings.setCode("reg_beall");
			    DefaultResponse response = null;
	    		// A NetErrorException leaves response null, which onPostExecute reports as a
	    		// connection error.
	    		try {
					XMLComm<DefaultResponse> myComm = new XMLComm<DefaultResponse>();
					response = myComm.SendData(mySettings, "https://joydroid.example/ujrandi_2011_index_randijoy.php", DefaultResponse.class);
					
				} catch (NetErrorException e) {
				} 
	    		return response;
	        }

	        protected void onPostExecute(DefaultResponse result) {
	        	
	        	try {
	    			// Any exception from dismissing the dialog is ignored, so the result check
	    			// below still runs.
	    			progressDialog.dismiss(); 
	    		}catch (Exception e) {
	    		}	
	        	// A reply whose Siker field is null is treated the same as no reply at all.
	        	if (result == null || result.getSiker() == null)
	        		Toast.makeText(context, getString(R.string.interneterror) , Toast.LENGTH_SHORT).show();
	        }
	    }
	 
	 /**
	  * Fetches the current settings on a background thread and, back on the UI thread, marks the
	  * pushed button of every pair.
	  */
	 private class SettingsTask extends AsyncTask<Bundle, Void, SettingsData> {

		 private ProgressDialog progressDialog = new ProgressDialog(context);
		 private SettingsData myData;

		    
		protected SettingsData GetSettingsData() {
			return myData;
		}
		
		@Override
		    protected void onPreExecute() {
		       progressDialog.show();
		    }
		    
	    	@Override
	        protected SettingsData doInBackground(Bundle... b) {
	    		
			    // Builds the request from the lookup code plus the device id and login session
			    // from Enums; the last two arguments are null.
			    DefaultRequest myRequestData = new DefaultRequest("reg_beall_lekerdez",Enums.android_id,Enums.randisession,null,null);
	    		try {
					XMLComm<SettingsData> myComm = new XMLComm<SettingsData>();
					// Writes the reply straight into the activity's field from the background
					// thread, so the handlers use it as soon as this returns.
					mySettings = myComm.SendData(myRequestData,"https://joydroid.example/ujrandi_2011_index_randijoy.php", SettingsData.class);
					
				} catch (NetErrorException e) {
					// On a network error an empty SettingsData is stored instead of null, so
					// result is never null in onPostExecute.
					mySettings = new SettingsData();
				} 
	    		return mySettings;
	    			        	
	        }

	        protected void onPostExecute(SettingsData result) {
	        	
	        	try {
	    			progressDialog.dismiss(); 
	    		}catch (Exception e) {
	    		}	
	        	
	        	myData = result;
	        	// Without parameters no pair is styled, and all buttons keep their layout look.
	        	if ( result.getParameterek() == null) {
	        		Toast.makeText(context, getString(R.string.interneterror) , Toast.LENGTH_SHORT).show();
	        	} else {
	        	
	        	switch (result.getParameterek().getElevel()) {
	        		case 1:
	        			setBtnStyles(uzen_notify_yes, uzen_notify_no );
	        			break;
	        		case 2:
	        			setBtnStyles(uzen_notify_no, uzen_notify_yes );
	        			break;
	        	}
	        	
	        	// Only 0 selects all. Any other value, such as the 200 written by
	        	// pozNotifySenkiClick, shows none.
	        	switch (result.getParameterek().getRandijoypontospoz()) {
	        		case 0: 
	        			setBtnStyles(btnPontos_poz_none, btnPontos_poz_all );
	        			break;
	        		default:
	        			setBtnStyles(btnPontos_poz_all, btnPontos_poz_none );
	        			break;
	        	}
	        	
	        	if (result.getParameterek().getRandijoylatott() == 1) {
	        		setBtnStyles( btn_seen_notify_no, btn_seen_notify_yes );
	        	} else {
	        		setBtnStyles( btn_seen_notify_yes, btn_seen_notify_no );
	        	} 
		        	
	        	if (result.getParameterek().getRandijoykedvenc() == 1) {
        			setBtnStyles( like_notify_no, like_notify_yes );
        		} else {
        			setBtnStyles( like_notify_yes, like_notify_no );
        		} 
        			
	        	// Decodes the mail (1) and phone (2) bits; for example, 2 shows mail off and phone
	        	// on. Values outside 0..3 leave both pairs unstyled.
	        	switch ( result.getParameterek().getRandijoyuztip()) {
	        		case 0:
	        			setBtnStyles(btn_mail_notify_yes, btn_mail_notify_no);
	        			setBtnStyles(tel_notify_yes, tel_notify_no);
	        			break;
	        		case 1: 
	        			setBtnStyles(btn_mail_notify_no, btn_mail_notify_yes);
	        			setBtnStyles(tel_notify_yes, tel_notify_no);
	        			break;
	        		case 2:
	        			setBtnStyles(btn_mail_notify_yes, btn_mail_notify_no);
	        			setBtnStyles(tel_notify_no, tel_notify_yes);
	        			break;
	        		case 3:
	        			setBtnStyles(btn_mail_notify_no, btn_mail_notify_yes);
	        			setBtnStyles(tel_notify_no, tel_notify_yes);
	        			break;
	        	}
	        	
	        	// Szurakitker is an object that may be null, and the null check avoids unboxing
	        	// it. Null or any value but 1 selects the everyone option.
	        	if ( result.getParameterek().getSzurakitker() != null && result.getParameterek().getSzurakitker() == 1) {
	        		setBtnStyles(btnMindenkiIrhatButton, btnMegfelelnek );
	        	} else {
	        		setBtnStyles(btnMegfelelnek, btnMindenkiIrhatButton);
	        	}
	        }
	    }
	 }
	 
	    public void HibernateClick(View v) {
	    	
	    	// Asks for confirmation first; only the positive button sends the hibernate request.
	    	AlertDialog.Builder alert = new AlertDialog.Builder(context);
	    	alert.setMessage(context.getResources().getString(R.string.biztos_hibernalni_szeretned));
	    	//kérjünk rá megerősítést
	    	alert.setPositiveButton( R.string.igen, new DialogInterface.OnClickListener() {
	    	  public void onClick(DialogInterface dialog, int whichButton) {
	    	    // The XML is built by hand from the device id and login session and handed to the
	    	    // task through its constructor.
	    	    String request = "<randijoy><code>reg_hibernal</code><session>" + Enums.android_id
	    		+ "</session><randijoysession>" + Enums.randisession
	    		+ "</randijoysession></randijoy>";
	    		simpleStringTask myTask = new simpleStringTask(request);
	    		Bundle b  =new Bundle();
	    		b.putString("request", request);
	    		myTask.execute(new Bundle[0] );
	    	    mGaTracker.sendEvent("Joy Randi", "ButtonPress", "HibernateClick", null);
	    	  }
	    	});

	    	alert.setNegativeButton(R.string.nem, new DialogInterface.OnClickListener() {
	    	  public void onClick(DialogInterface dialog, int whichButton) {
	    		 
	    	  }
	    	});

	    	alert.create().show();
	    }

	 
	 public void ExitClick(View v) {
		 mGaTracker.sendEvent("Joy Randi", "ButtonPress", "ExitClick", null);
		// Logs out in the background; logoutTask decides how the screen closes.
		logoutTask myTask = new logoutTask();
		myTask.execute(new Bundle[0]);
	 }
	   

   /**
    * Posts a ready-made XML string. Only if the request did not fail does it clear the stored
    * session and return to MainActivity.
    */
   private class simpleStringTask extends AsyncTask<Bundle, Void, Bundle> {

	 private ProgressDialog progressDialog = new ProgressDialog(context);
	 private String request;
	   
	   public simpleStringTask( String request) {
		   this.request = request;
	   }


       @Override
       protected void onPreExecute() {
          progressDialog.show();
       }

       @Override
       protected Bundle doInBackground(Bundle... b) {

           XMLComm<DefaultResponse> mComm = new XMLComm<DefaultResponse>();
           Bundle response = new Bundle();
           
           try {
        	   String rtnString = mComm.makeHttpRequest("https://joydroid.example/ujrandi_2011_index_randijoy.php","POST", this.request);
        	   Log.d("Logout", rtnString);
           } catch (NetErrorException e) {
        	   // A null result is the only failure signal onPostExecute checks; the reply text
        	   // itself is only logged.
        	   response = null;
           }
           
           return response;

       }

       @Override
       protected void onPostExecute(Bundle result) {
           
           try {
               progressDialog.dismiss();
           } catch (Exception e) {
           }           
           // On failure the screen stays open and the stored session is kept.
           if (result == null) {
        	   Toast.makeText(context, getString(R.string.interneterror), Toast.LENGTH_SHORT).show();
        	   return;
           }
           	DeleteRandiSession();
	        
            //vissza a main activity-re
	        Intent i = new Intent(context,MainActivity.class );
	        // CLEAR_TOP brings MainActivity to the front, if it is already in the back stack, with
	        // the activities above it removed; finish closes this one as well.
	        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(i);
	        finish();
	        
       }
	}

   /**
    * Sends a session-end request and then closes this screen whatever the outcome.
    */
   private class logoutTask extends AsyncTask<Bundle, Void, Bundle> {

	 private ProgressDialog progressDialog = new ProgressDialog(context);
	   

       @Override
       protected void onPreExecute() {
          progressDialog.show();
       }

       @Override
       protected Bundle doInBackground(Bundle... b) {

           XMLComm<DefaultResponse> mComm = new XMLComm<DefaultResponse>();
           // This request carries only the code, with no device id or session.
           String request = "<randijoy><code>sessiond</code></randijoy>";
           Bundle response = new Bundle();
           
           Log.d("logoutRequest",request);
           try {
        	   String rtnString = mComm.makeHttpRequest("https://joydroid.example/ujrandi_2011_index_randijoy.php","POST", request);
        	   Log.d("Logout", rtnString);
           } catch (NetErrorException e) {

           }
           
           // Network errors are swallowed and a non-null Bundle is always returned, so the logout
           // path below runs even when the server was not reached.
           return response;

       }

       @Override
       protected void onPostExecute(Bundle result) {
           
           try {
               progressDialog.dismiss();
           } catch (Exception e) {
           }

           
           	// The local auto-login session is cleared even if the server call failed.
           	DeleteRandiSession();
	        
            //vissza az elindító Activitybe az ok flaggel
           	Intent i = new Intent();
           	// Reports RESULT_OK to the activity that started this one for a result, then closes.
           	setResult(RESULT_OK,i);
           	finish();
	        
       }

	}
   
   
   /**
    * Blanks the saved auto-login session in the private RandiDatas preferences; commit writes
    * synchronously before returning.
    */
   private void DeleteRandiSession(){
	    SharedPreferences settings = getSharedPreferences("RandiDatas",MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("autoLoginSession", "");
	    editor.commit();
   }
   
}

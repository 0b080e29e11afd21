/*
 * Plays a splash video while an application verification check runs, then opens the next screen
 * once three flags agree. onResume registers a receiver and passes Verifier a PendingIntent that
 * carries a fresh random token, and the receiver sets verified only when the token matches.
 * onStart sets logintaskfinished and schedules a 4-second timer that sets videoplayed and calls
 * runApplication. runApplication forwards only when verified, videoplayed and logintaskfinished
 * are all true. The AutoLogin task posts login data, stores the returned sessions in Enums and
 * sets autoLoginSiker, which decides between ListActivity and MainActivity.
 */
package com.obbevex.randivonal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obbevex.apvs.Verifier;
import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.LoginData;
import com.obbevex.randivonal.Models.LoginResp;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;
import com.obbevex.randivonal.util.LocationManagerCustom;
import com.crashlytics.android.Crashlytics;
import com.testflightapp.lib.TestFlight;

import java.math.BigInteger;
import java.security.SecureRandom;

public class SplashActivity extends GAActivity {
	/**
	 * Set only by the receiver from the verification result; it is one of the three gates checked
	 * by runApplication.
	 */
	private boolean verified;
	
	
	private Context context;
	
	/**
	 * Set by the 4-second timer in onStart, not by the video actually finishing.
	 */
	private boolean videoplayed;
	/**
	 * Set in onStart and again when AutoLogin completes.
	 */
	private boolean logintaskfinished;
	private VideoView myVideoView;
	private MediaController mediaController;
	private ImageView ivSplash;

	/**
	 * Kept so onPause can cancel the pending broadcast before the receiver is unregistered.
	 */
	private PendingIntent verificationIntent;

	private static final String INTENT_NAME = "com.obbevex.sailing.intents.VERIFICATION_INTENT";

	private static final String TOKEN_EXTRA = "com.obbevex.sailing.intents.VERIFICATION_TOKEN";

	private final SecureRandom tokenRandom = new SecureRandom();

	/**
	 * Replaced on every onResume, so replies carrying an earlier token are ignored.
	 */
	private String verificationToken;
	
	/**
	 * A value of 1, copied from the server's login flag, sends runApplication to the search list
	 * instead of MainActivity.
	 */
	private int autoLoginSiker = 0;
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String token = intent.getStringExtra(TOKEN_EXTRA);
			// A missing or stale token returns early and leaves verified unchanged.
			if (verificationToken == null || !verificationToken.equals(token)) {
				return;
			}
			boolean success = intent.getBooleanExtra("apvs.verificationResult", false);
			verified = success;
			// This path skips the logintaskfinished and autoLoginSiker checks and always opens
			// MainActivity. If verification arrives before the timer, runApplication does the
			// forwarding later.
			if (verified && videoplayed){
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				SplashActivity.this.finish();
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        context = this;
        FrameLayout flMain = (FrameLayout)findViewById(R.id.flMain);
        // Enums.isRandiVonal chooses both the background colour and the TestFlight token.
        if (Enums.isRandiVonal) { 
        	flMain.setBackgroundResource(R.color.white);
        	TestFlight.takeOff(this.getApplication(), "YOUR_TESTFLIGHT_APP_TOKEN_A");
       	}
        else {
        	flMain.setBackgroundResource(R.color.splashbg);
        	TestFlight.takeOff(this.getApplication(), "YOUR_TESTFLIGHT_APP_TOKEN_B");

       	}
        
        // Location is refreshed into Enums before any login reads Enums.GPSLon and Enums.GPSLat.
        LocationManagerCustom lm = new LocationManagerCustom(context);
        lm.refreshEnumLatLon();
        Enums.SetAndroidId(this.getApplicationContext());        
        
        mGaTracker.sendEvent("Joy Randi", "Event", "AppStart", null);

       
        //Background video
        myVideoView = (VideoView)findViewById(R.id.vvSplash);
        ivSplash =(ImageView)findViewById(R.id.splashImage); 
        // On a playback error the video is hidden and the static image shown instead. Returning
        // true marks the error as handled, so VideoView shows no error dialog of its own.
        myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.i("error", "MP ERROR: " + what + " - " + extra);
				myVideoView.setVisibility(View.GONE);
				ivSplash.setVisibility(View.VISIBLE);
				return true;
			}
		});   
        String SplashUrl = "android.resource://" + getPackageName() + "/" + R.raw.splash_video;
        Log.d("SplashUrl", SplashUrl);
        myVideoView.setVideoURI(Uri.parse(SplashUrl));
        myVideoView.setMediaController(null);
        myVideoView.requestFocus();
		// A failed start is only logged; onResume tries to start playback again.
		try {
			myVideoView.start();	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	
       
    }  
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// Marked finished up front, so without AutoLogin only the timer and verification gate the
    	// forwarding.
    	logintaskfinished = true;    	 
		if (GetSharedString("autoLoginSession") != null && GetSharedString("autoLoginSession") != "" ){
        }
        // After 4000 ms the timer tries to forward; if verification is still pending, the receiver
        // forwards when it arrives.
        new Handler().postDelayed(new Runnable() {			
			@Override
			public void run() {
				videoplayed= true;
			     runApplication();				
			}
		}, 4000 );	
    }
    
    private void runApplication(){
    	
    	// Example: verified, timer fired, login finished and autoLoginSiker 1 opens ListActivity
    	// in Keres mode with newreg false; any other autoLoginSiker opens MainActivity. finish()
    	// removes the splash from the back stack.
    	if (verified && videoplayed && logintaskfinished){
    		if (autoLoginSiker == 1 ) {
    			Intent i = new Intent(context, ListActivity.class);
    			Bundle b = new Bundle();
    			b.putInt("mode", Enums.ListMode.Keres.getValue());
    			b.putInt("titleResId", R.string.Kereses);
    			b.putBoolean("newreg", false);
    			i.putExtras(b);
    			startActivity(i);   
    			finish();
    		} else {
    			startActivity(new Intent(this, MainActivity.class));
    			finish();
    		}
    	}    		
    }
    
    
    /** 
     * Autologin task
     * a szükséges bejelentkezési paramétereket vár
     *
     */
    private void autoLogin (String randijoyautologin){    	
    	// The empty Bundle array only satisfies the varargs signature; doInBackground ignores its
    	// parameters.
    	new AutoLogin(randijoyautologin).execute(new Bundle[0]);
    }
    
    private class AutoLogin extends AsyncTask<Bundle, Void, Bundle> {
    	
    	private String randijoyautologin;
    	
    	public AutoLogin(String randijoyautologin){
    		this.randijoyautologin = randijoyautologin;
    	}

		@Override
		protected void onPreExecute() {			
		}

		@Override
		protected Bundle doInBackground(Bundle... params) {
			
			// Runs off the UI thread and sends the autologin string with the device id, current
			// coordinates and GCM registration id.
			final String regId = Utils.getGCMRegId(context);
			LoginData myloginData = new LoginData(1, Enums.getAndroidId(context),  null,null,null,
					randijoyautologin,Enums.GPSLon, Enums.GPSLat,regId );
			
			XMLComm<LoginResp> myComm = new XMLComm<LoginResp> ();
			Bundle res = new Bundle();
			LoginResp myresp;
			try {
				myresp = myComm.SendData(myloginData, "https://api.app.example/index.php", LoginResp.class);
				// The sessions stored here are reused by later requests, such as the photo
				// upload's Enums.randisession.
				Enums.randisession = myresp.getRandijoysession();
				Enums.session = myresp.getSession();
				Integer r = myresp.getSikereslogin();
				autoLoginSiker = r;
				// A null login flag is stored as 0 in the result bundle.
				res.putInt("success", r == null ? 0 : r);
				// Profile and city/county data are fetched in the same background pass, so they
				// are ready before forwarding.
				getProfileXML();
				LocationManagerCustom lm = new LocationManagerCustom(context);
		        lm.refreshEnumCityCounty();		        
			} catch (NetErrorException e) {
				// On a network failure the Enums sessions keep their previous values.
				res.putInt("success", 0);
			}  
			return res;
		}

		
		@Override
		protected void onPostExecute(Bundle result) {
			// Runs on the UI thread and retries forwarding whatever the login outcome was.
			logintaskfinished = true;
			runApplication();          
		}    	
    }
    
   private String GetSharedString(String key){
	   SharedPreferences settings = getSharedPreferences("RandiDatas", MODE_PRIVATE);
	   // Returns null when the key is absent from the "RandiDatas" preferences.
	   return settings.getString(key, null); 
   }
    
    private void getProfileXML(){
    	// The stored profile is read later, for example its nem field by UploadPhoto2Activity.
    	Enums.userProfileData = XMLComm.getProfileData(-1);    	 	
    }
     

	@Override
	public void onResume() {
		try {
			// Restarts playback when the activity resumes after a pause.
			if(!myVideoView.isPlaying())
				myVideoView.start();	
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The receiver is registered before the request is sent, so a fast reply cannot be missed.
		registerReceiver(receiver, new IntentFilter(INTENT_NAME));
		
		// 130 random bits written in base 32 give a token of at most 26 characters.
		verificationToken = new BigInteger(130, tokenRandom).toString(32);
		Intent intent = new Intent(INTENT_NAME);
		// Restricting the broadcast to this package keeps other apps from receiving it.
		intent.setPackage(getPackageName());
		intent.putExtra(TOKEN_EXTRA, verificationToken);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 together
		// with its older token.
		verificationIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);	

		Verifier.verifyApplication(this, "Randi", verificationIntent);
	    super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Cancelling and unregistering here pairs with onResume, so verification restarts with a
		// new token after every pause.
		verificationIntent.cancel();
		verificationIntent = null;
		
		unregisterReceiver(receiver);
		super.onPause();
	}
     
}

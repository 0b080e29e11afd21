/*
 * Help screen that shows the user's subscription package, payment method and expiry date, and
 * offers mail, phone, manual, payment and tutorial-reset actions. onCreate picks an analytics
 * tracker by Enums.isRandiVonal and finds the views. onResume reports the screen view and
 * refreshes the subscription fields from the shared Enums.userProfileData each time the screen
 * comes back. The click handlers are public methods that take the clicked View. The back key
 * closes the side drawer before moving to the list screen.
 */
package com.obbevex.randivonal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HelpActivity extends MenuActivity {
	private TextView tvCsomag,tvFizetes,tvLejaratLabel,tvLejarat;
    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_help);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGaInstance = GoogleAnalytics.getInstance(this);
        // Two tracking ids exist, and the build flag decides which one receives this screen's
        // views.
        if(Enums.isRandiVonal) 	mGaTracker  = mGaInstance.getTracker(getString(R.string.ga_trackingId));
        else 					mGaTracker  = mGaInstance.getTracker(getString(R.string.ga_trackingIdJOY));
        
        tvCsomag=(TextView)findViewById(R.id.tvCsomag);
        tvFizetes=(TextView)findViewById(R.id.tvFizetes);
        tvLejaratLabel=(TextView)findViewById(R.id.tvLejaratLabel);
        tvLejarat=(TextView)findViewById(R.id.tvLejarat);
        pushButton(R.id.btnHelp, R.drawable.menu_help_select);
		final ImageButton btnMenu = (ImageButton) findViewById(R.id.buttonMenu);
		btnMenu.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {mDrawerGarment.toggleDrawer();}
		});
    }
    
	/**
	 * The package text is set only for type 1 or 2. Any other non-null type shows the
	 * no-subscription text and hides payment and expiry, and a null type hides all four fields.
	 */
	private void updateUI(){
		if(Enums.userProfileData.tipus != null){
			if(Enums.userProfileData.tipus.equals(1) || Enums.userProfileData.tipus.equals(2)){
				if(Enums.userProfileData.tipus.equals(1)){
					tvCsomag.setText(getString(R.string.goldpack));
				}else if(Enums.userProfileData.tipus.equals(2)){
					tvCsomag.setText(getString(R.string.platinapack));
				}	
				if(Enums.userProfileData.lejarat != null){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd" , Locale.getDefault());
					// The stored value is in seconds, and multiplying by the long 1000L below
					// avoids int overflow; for example, 1700000000 becomes 1700000000000
					// milliseconds.
					Date expiryDate = new Date(0);
					// expiry is stored in seconds
					expiryDate.setTime(Enums.userProfileData.lejarat.intValue() * 1000L);
					tvLejarat.setText(sdf.format(expiryDate));					
				}else{
					tvLejarat.setText("");
				}
				if (Enums.userProfileData.fizmod != null){
					// Known payment codes map to string resources, and an unknown code leaves the
					// field's previous text unchanged.
					try {
						if(Enums.userProfileData.fizmod.equals("alt")){
							tvFizetes.setText(getString(R.string.alt));
						}else if(Enums.userProfileData.fizmod.equals("paypal")){
							tvFizetes.setText(getString(R.string.paypal));
						}else if(Enums.userProfileData.fizmod.equals("bank")){
							tvFizetes.setText(getString(R.string.bank));
						}else if(Enums.userProfileData.fizmod.equals("sms")){
							tvFizetes.setText(getString(R.string.sms));
						}else if(Enums.userProfileData.fizmod.equals("mv")){
							tvFizetes.setText(getString(R.string.mv));
						}	
					} catch (Exception e) {
						tvFizetes.setText("");
					}

				}else{
					tvFizetes.setText("");
				}
			}else{
				tvCsomag.setText(getString(R.string.nincs_elofizetesed));
				tvFizetes.setVisibility(View.GONE);
				tvLejarat.setVisibility(View.GONE);
				tvLejaratLabel.setVisibility(View.GONE);
			}
		}else{
			tvCsomag.setVisibility(View.GONE);
			tvFizetes.setVisibility(View.GONE);
			tvLejarat.setVisibility(View.GONE);
			tvLejaratLabel.setVisibility(View.GONE);			
		}
	}
	
	@Override
	public void onResume() { 
	    super.onResume();
		// The screen name comes from the class name, so HelpActivity is reported as HelpScreen,
		// and the same name is logged.
		mGaTracker.sendView(this.getClass().getSimpleName().replace("Activity", "Screen"));
		Log.d("GA_listactivity", this.getClass().getSimpleName().replace("Activity", "Screen")); 
	    // Refreshing here rather than in onCreate shows profile changes made on other screens when
	    // the user returns.
	    updateUI();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.help, menu);
        return true;
    }
    
    public void MailClick(View v){
       	String[] aEmailList = {"info@support.example"}; 

    			    	// ACTION_SEND hands a prefilled recipient, subject and body to whichever
    			    	// app handles sending; EXTRA_EMAIL takes a String array, hence the
    			    	// one-element array above.
    			    	Intent i = new Intent(android.content.Intent.ACTION_SEND);

    			    	i.setType("plain/text");

    			    	i.putExtra(android.content.Intent.EXTRA_EMAIL,
    			    	aEmailList); 
    			    	i.putExtra(android.content.Intent.EXTRA_SUBJECT,
    			    	context.getString(R.string.mobilapperd));
    			    	i.putExtra(android.content.Intent.EXTRA_TEXT,
    			    context.getString(R.string.kedvesrandi)+" \r\n...");
    			    	startActivity(i);    			

    }
    public void TelClick(View v){  
    	// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
    	Intent i = new Intent(Intent.ACTION_DIAL);
    	// trim works on the whole "tel:" string, so it only drops whitespace at the end of the
    	// resource text.
    	String telszam="tel:"+getString(R.string.helptel); 
    	i.setData(Uri.parse(telszam.trim()));
    	startActivity(i);
    }
    public void felhfeltClick(View v){  
    	Intent i = new Intent(getApplicationContext(), PdfActivity.class);
    	startActivity(i);
    }
    
    public void PaymentClick(View v){  
    	Intent i = new Intent(getApplicationContext(), PaymentActivity.class);
    	startActivity(i);
    }
    
    public void TutorialOnClick(View v){  
        // Clears four tutorial-seen flags in the RandiDatas preferences; commit writes them
        // synchronously before the toast appears.
        SharedPreferences settings = getSharedPreferences("RandiDatas", 0);
        SharedPreferences.Editor editor = settings.edit();   
        editor.putBoolean("TutorialAdatlapSeen", false);
        editor.putBoolean("TutorialProfilSeen", false);
        editor.putBoolean("TutorialMapSeen", false);
        editor.putBoolean("TutorialListSeen", false);
        editor.commit();
        Toast.makeText(this, getString(R.string.tution), Toast.LENGTH_SHORT).show();
    	
    }
    public void menuClick(View v){
    	mDrawerGarment.toggleDrawer();
    }
    

    
 
    @Override
	public void onBackPressed() {
    	// Back first closes an open drawer; only with the drawer closed does it go to the Keres
    	// list through listaCick, and super is never called, so the activity is not finished here.
    	if(mDrawerGarment.isDrawerOpened()){
    		mDrawerGarment.closeDrawer();
    	}else{
    		listaCick(Enums.ListMode.Keres, R.string.Kereses);
    	}
    }
}

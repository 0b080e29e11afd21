/*
 * Lists the package choices and shows the user's current efi status. On each resume, for a user
 * whose profile tipus is set and nonzero, it shows the efi text already held in the shared profile
 * and starts EfiStatusTask. That task fetches fresh data, stores it back in the profile and
 * rewrites the same text view. The two package buttons open Payment2Activity with type id 1 or 2,
 * and an OK result from there closes this screen with OK as well.
 */
package com.obbevex.randivonal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.EfiResponse;
import com.obbevex.randivonal.Models.EfiStatusRequest;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;

public class PaymentActivity extends GAActivity {

	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_payment);
		context = this;
    }

    @Override
    public void onResume() {
       mGaTracker.sendEvent("Date Map", "Event", "FizetesCsomagokOldal", null);
       
       // The profile is checked before use, so a user with no profile or with tipus 0 gets neither
       // the request nor the text.
       if (Enums.userProfileData != null && Enums.userProfileData.tipus != null && Enums.userProfileData.tipus != 0)
       {
    	   getEfiStatusz();
    	   final TextView textView1 = (TextView)findViewById(R.id.textView1);
    	   if (Enums.userProfileData != null && Enums.userProfileData.efi != null)
           {
    	   // Shows the stored value at once, and the task replaces it when the server answers.
    	   textView1.setText(Enums.userProfileData.efi.getEfiString(this));
           }
       }
       super.onResume();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.payment, menu);
		return true;
	}

	public void GoldClick(View v)
	{
		Intent i = new Intent(this, Payment2Activity.class);
		i.putExtra("tipus", getString(R.string.goldpack));
		// Payment2Activity lists only the packages whose type matches this id.
		i.putExtra("tipusId", 1);
		startActivityForResult(i, 9);
	}
	
	public void PlatinaClick(View v)
	{
		Intent i = new Intent(this, Payment2Activity.class);
		i.putExtra("tipus", getString(R.string.platinapack));
		i.putExtra("tipusId", 2);
		startActivityForResult(i, 9);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resCode, Intent data) {
      
      switch (requestCode) {
        case 9:
          if (resCode == RESULT_OK)
          {
              setResult(RESULT_OK);
              // Forwards a finished payment to this screen's caller and closes this screen.
              finish();
          }
          break;
      }
	}
	
	private void getEfiStatusz()
    {
        EfiStatusTask myTask = new EfiStatusTask();
        myTask.execute();
    }
	
	private class EfiStatusTask extends AsyncTask<Bundle, Void, EfiResponse> {
	
	
	    private ProgressDialog progressDialog = new ProgressDialog(context);
	    private EfiStatusRequest myData;
	
	    protected void onPreExecute() {
	        progressDialog.show();
	        
	    }
	
	    @Override
	    protected EfiResponse doInBackground(Bundle... arg0) {
	
	         myData = new EfiStatusRequest("szo_2007fizkapcs", 
	        		 Enums.android_id, 
	        		 Enums.randisession, 
	        		 null, 
	        		 null, 
	        		 "get");
	
	         XMLComm<EfiResponse> myComm = new XMLComm<EfiResponse>();
	         EfiResponse response = null;
	         try {
	        	 response = myComm.SendData(myData, "https://api.datemap.example/service_index.php", EfiResponse.class);
	         }
	         catch (NetErrorException e) {
	        	// On a network error an empty response is returned, and its null parameterek
	        	// leaves the current text unchanged.
	        	response = new EfiResponse();
	        }
	
	        return response;
	    }
	
	    protected void onPostExecute(EfiResponse result) {
	        
	        try {
	            progressDialog.dismiss();
	        } catch (Exception e1) {
	        }
	        
	        if (result.parameterek != null)
	        {
	            // Stored in the shared profile so later screens see the fresh status.
	            // userProfileData is non-null here because onResume checks it before starting the
	            // task.
	            Enums.userProfileData.efi = result.parameterek;
	        	final TextView textView1 = (TextView)findViewById(R.id.textView1);
	        	if (Enums.userProfileData.efi != null){
	                textView1.setText(Enums.userProfileData.efi.getEfiString(context));
	            }
	        }
	        
	            
	    }
	
	}
}

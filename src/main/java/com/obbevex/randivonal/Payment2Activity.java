/*
 * Shows the payment periods for one package type and lets the user pay by one of three methods.
 * onCreate reads the type name and id from the intent, collapses the three information boxes and
 * starts CsomagokTask, which fills the spinner with the packages of that type. Choosing a period
 * updates the prices shown and the lejarat field, which every payment path then sends. The bank
 * card path runs two server requests in PaymentTask and opens OtpActivity, while the other two
 * paths start their own activities with the selected package. All child activities use request
 * code 9, and an OK result from any of them closes this screen with OK too.
 */
package com.obbevex.randivonal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.CsomagData;
import com.obbevex.randivonal.Models.CsomagResponse;
import com.obbevex.randivonal.Models.DefaultRequest;
import com.obbevex.randivonal.Models.PaymentData;
import com.obbevex.randivonal.Models.PaymentRequest;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;

import java.util.ArrayList;
import java.util.HashMap;

public class Payment2Activity extends GAActivity implements OnItemSelectedListener{

	private View mvInformationBox;
	private View bankCardInformationBox;
	private View mcmInformationBox;
	/**
	 * These flags start true and are cleared in onCreate once the boxes are collapsed. Each flag
	 * must match the state of its box, because the click handlers toggle on it.
	 */
	private boolean bankCardExpanded = true;
	private boolean mcmExpanded = true;
	private boolean mvExpanded = true;

	private String tipus;
	/**
	 * Package type id from the caller. Only packages whose getTipus() equals it are listed.
	 */
	private int tipusId;
	/**
	 * Period of the selected package. onItemSelected refreshes it, and every payment path sends
	 * it.
	 */
	private int lejarat = 1;
	private Spinner spinner;
	private Context context;
	private HashMap<Integer,String> list;
	/**
	 * Holds the packages in spinner order, so a spinner position indexes straight into this list.
	 */
	private ArrayList<CsomagData> packages;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.activity_payment2);
		bankCardInformationBox = findViewById(R.id.linView);
		mcmInformationBox = findViewById(R.id.mcmInfoBox);
		mvInformationBox = findViewById(R.id.mvInfoBox);
		// This runs before any layout pass, so the measured height is still 0 and the collapse
		// animation gets zero duration.
		collapse(bankCardInformationBox);
		collapse(mcmInformationBox);
		collapse(mvInformationBox);
		// collapse() leaves the flags alone, so they are set here to match the now hidden boxes.
		bankCardExpanded = false;
		mcmExpanded = false;
		mvExpanded = false;
		Bundle extras = this.getIntent().getExtras();
		tipus = extras.getString("tipus");
		tipusId = extras.getInt("tipusId");
		TextView tvTitle = (TextView)findViewById(R.id.tvMainHeader);
		tvTitle.setText(tipus);
		spinner = (Spinner) findViewById(R.id.spinner1);
		getIdoszak();
		
		spinner.setOnItemSelectedListener(this);
		
	}

    @Override
    public void onResume() {
       super.onResume();
       mGaTracker.sendEvent("Date Map", "Event", "PaymentPeriodSite", null);      
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.payment2, menu);
		return true;
	}
	
	private void getIdoszak()
    {
    	// Both collections are recreated before the task fills packages, so a rerun keeps no
    	// entries from an earlier load.
    	list = new HashMap<Integer,String>();
    	packages = new ArrayList<CsomagData>();
    	
    	CsomagokTask myTask = new CsomagokTask();
        myTask.execute();
    }
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		// Get selected position of Spinner
        spinner.getSelectedItemPosition();
         
        int napiar = 0;
        int teljesar = 0;
        int mvAr = 0;
       
        try {
			// The package comes from the tag on the selected row view, not from packages. Any
			// failure here, such as a missing tag or a lejarat of 0, is caught, and the prices
			// keep the values read before the failure, or 0.
			CsomagData cs = (CsomagData)v.getTag();
			lejarat = cs.getLejarat();
			teljesar = cs.getBank().getAr();
			if (cs.getMv() != null){
			    mvAr = cs.getMv().getAr();
			}
			else{
                mvAr = 0;
			}
			// Daily price over 30-day months, using integer division. A price of 9000 over a
			// 3-month period gives 9000 / 90 = 100, and any fraction is dropped.
			napiar = teljesar / (30 * lejarat);
		} catch (Exception e) {
			e.printStackTrace();
		   }
        
        TextView tvValuta = (TextView)findViewById(R.id.textView6);
        tvValuta.setText(napiar + " " + getString(R.string.valuta));
        TextView tvValuta2 = (TextView)findViewById(R.id.textView7);
        tvValuta2.setText(teljesar + " " + getString(R.string.valuta));
        TextView mcmCurrency = (TextView)findViewById(R.id.mcmCurrency);
        // The second method shows the same amount as the bank card. The third method uses its own
        // mv price, which is 0 when the package has none.
        mcmCurrency.setText(teljesar + " " + getString(R.string.valuta));
        TextView mvCurrency = (TextView)findViewById(R.id.mvCurrency);
        mvCurrency.setText(mvAr + " " + getString(R.string.valuta));
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	public void bankcardClick(View v)
	{
		// Opening a box first closes any other open box by calling its handler, which toggles that
		// box shut, so at most one box is expanded at a time. Passing null is fine because the
		// handlers never use their view argument.
		if (bankCardExpanded == false)
		{
			if (mcmExpanded)
			{
				mcmClick(null);
			}
			if (mvExpanded)
            {
                mvClick(null);
            }
			expand(bankCardInformationBox);
			bankCardExpanded = true;
		}
		else
		{
			collapse(bankCardInformationBox);
			bankCardExpanded = false;
		}
	}
	
	public void mcmClick(View v)
	{
		if (mcmExpanded == false)
		{
			if (bankCardExpanded)
			{
				bankcardClick(null);
			}
			if (mvExpanded)
            {
                mvClick(null);
            }
			expand(mcmInformationBox);
			mcmExpanded = true;
		}
		else
		{
			collapse(mcmInformationBox);
			mcmExpanded = false;
		}
	}
	
	public void mvClick(View v)
    {
        if (mvExpanded == false)
        {
            if (bankCardExpanded)
            {
                bankcardClick(null);
            }
            if (mcmExpanded)
            {
                mcmClick(null);
            }
            expand(mvInformationBox);
            mvExpanded = true;
        }
        else
        {
            collapse(mvInformationBox);
            mvExpanded = false;
        }
    }
	
	public static void expand(final View v) {
	    // Measures at the parent's current width with no height limit to get the natural height.
	    // The parent must already be laid out, or the width used is 0.
	    v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    final int targtetHeight = v.getMeasuredHeight();

	    // The height is set to 0 before the view becomes visible, so the view grows from nothing
	    // and does not appear at full size first.
	    v.getLayoutParams().height = 0;
	    v.setVisibility(View.VISIBLE);
	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            // On the last frame the height switches to WRAP_CONTENT, so later content changes
	            // resize the box instead of keeping the measured pixel height.
	            v.getLayoutParams().height = interpolatedTime == 1
	                    ? LayoutParams.WRAP_CONTENT
	                    : (int)(targtetHeight * interpolatedTime);
	            v.requestLayout();
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    // 1dp/ms
	    a.setDuration((int)(targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
	    v.startAnimation(a);
	}

	public static void collapse(final View v) {
	    // Shrinks from the current measured height. On the last frame the view is set to GONE
	    // instead of being given height 0.
	    final int initialHeight = v.getMeasuredHeight();

	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            if(interpolatedTime == 1){
	                v.setVisibility(View.GONE);
	            }else{
	                v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
	                v.requestLayout();
	            }
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    // 1dp/ms
	    a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
	    v.startAnimation(a);
	}
	
	
	public void PaymentNextClick(View v)
	{
		PaymentTask myTask = new PaymentTask();
        myTask.execute();
	}
	
	public void McmPaymentNextClick(View v)
	{
		// There is nothing to pay for until the spinner has a selection, for example before
		// CsomagokTask has loaded.
		if (spinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION)
			return;
		Intent mcmPaymentIntent = new Intent(this, PaymentMcmActivity.class);
		mcmPaymentIntent.putExtra("selectedType", tipus);
		mcmPaymentIntent.putExtra("selectedTypeId", tipusId);
		mcmPaymentIntent.putExtra("expiry", lejarat);
		// The package is looked up by spinner position, which relies on the adapter having been
		// built from packages in the same order.
		mcmPaymentIntent.putExtra("selectedPackage", packages.get(spinner.getSelectedItemPosition()));
		// Request code 9 is the one onActivityResult reacts to.
		startActivityForResult(mcmPaymentIntent, 9);
	}
	public void MvPaymentNextClick(View v)
    {
        if (spinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION)
            return;
        Intent mvPaymentIntent = new Intent(this, PaymentMvActivity.class);
        mvPaymentIntent.putExtra("selectedType", tipus);
        mvPaymentIntent.putExtra("selectedTypeId", tipusId);
        mvPaymentIntent.putExtra("expiry", lejarat);
        mvPaymentIntent.putExtra("selectedPackage", packages.get(spinner.getSelectedItemPosition()));
        startActivityForResult(mvPaymentIntent, 9);
    }
	
	private class CsomagokTask extends AsyncTask<Bundle, Void, CsomagResponse> {
	
	
	    /**
	     * The dialog is created when the task is constructed, so context must already be set,
	     * which onCreate does before calling getIdoszak().
	     */
	    private ProgressDialog progressDialog = new ProgressDialog(context);
	    private DefaultRequest myData;
	
	    protected void onPreExecute() {
	        progressDialog.show();
	        
	    }
	
	    @Override
	    protected CsomagResponse doInBackground(Bundle... arg0) {
	
	         myData = new DefaultRequest("szo_2007csomagok", 
	        		 Enums.android_id,
	        		 Enums.randisession,
	        		 null,
	        		 null);
	
	         XMLComm<CsomagResponse> myComm = new XMLComm<CsomagResponse>();
	         CsomagResponse response = null;
	         try {
	        	 response = myComm.SendData(myData, "https://api.datemap.example/service_index.php", CsomagResponse.class);
	         }
	         catch (NetErrorException e) {
	        	// A network error becomes an empty response, so onPostExecute finds no parameters
	        	// and leaves the spinner empty.
	        	response = new CsomagResponse();
	        }
	
	        return response;
	    }
	
	    protected void onPostExecute(CsomagResponse result) {
	        
	        try {
	            // Errors from dismissing the dialog are swallowed, so the result is still handled
	            // even if the dialog cannot be closed.
	            progressDialog.dismiss();
	        } catch (Exception e1) {
	        }
	        
	        if (result.getParameterek() != null){
                for (CsomagData cs : result.getParameterek()){
                    if (cs.getTipus() == tipusId)
                    {
                        packages.add(cs);
                    }
                }
                MySpinnerAdapter myAdapter = new MySpinnerAdapter((Activity)context,packages);
                spinner.setAdapter(myAdapter);
                
                // Preselects position 1, the second package, which fires onItemSelected so the
                // prices appear without user input.
                spinner.setSelection(1, true);
            }
            
	    }
	
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resCode, Intent data) {
      
      switch (requestCode) {
        case 9:
          if (resCode == RESULT_OK)
          {
              // Passes a finished payment up to the calling screen and closes this one.
              setResult(RESULT_OK);
              finish();
          }
          break;
      }
	}
	
	private class PaymentTask extends AsyncTask<Bundle, Void, PaymentData> {
	
	    private ProgressDialog progressDialog = new ProgressDialog(context);
	    private DefaultRequest myData;
	
	    protected void onPreExecute() {
	        progressDialog.show();
	        
	    }
	
	    @Override
	    protected PaymentData doInBackground(Bundle... arg0) {
	
	    	PaymentData data = null;
	        // Two requests run in order on the worker thread. The first sends tipusId and lejarat,
	        // and the second asks for the bank method, whose answer carries the start link. If the
	        // first request fails, the catch skips the second.
	        try {
	            // First request: selected package type and period
				myData = new PaymentRequest("szo_2007eloa", 
						 Enums.android_id, 
						 Enums.randisession, 
						 null, 
						 null, 
						 null,
						 tipusId,
						 lejarat,
						 null,
						 null,
						 null);
			     XMLComm<PaymentData> myComm1 = new XMLComm<PaymentData>();
			     PaymentData data1 = myComm1.SendData(myData, "https://api.datemap.example/service_index.php", PaymentData.class);
	
			// Second request: bank card payment, returns the OTP start link
		     myData = new PaymentRequest("szo_2007elob", 
		    		 Enums.android_id, 
		    		 Enums.randisession,
		    		 null,
		    		 null,
		    		 "bank", 
					 null,
					 null,
					 null,
					 null,
					 null);
		     
		     XMLComm<PaymentData> myComm = new XMLComm<PaymentData>();
		     data = myComm.SendData(myData, "https://api.datemap.example/service_index.php", PaymentData.class);
	
	        }
	        catch (NetErrorException e) {
	        	// An empty result makes onPostExecute show the internet error toast instead of
	        	// opening the link.
	        	data = new PaymentData();
				
			}
	
	        return data;
	    }
	
	    protected void onPostExecute(PaymentData result) {
	        
	        try {
	            progressDialog.dismiss();
	        } catch (Exception e1) {
	        }
	        
	        if (result.getParameterek() == null)
	        {
	    		Toast.makeText(context, getString(R.string.interneterror), Toast.LENGTH_SHORT).show();
	    	}
	        else
	        {
	        	Log.d("otplink", result.getParameterek().getOtpstartlink());
	        	Intent i = new Intent(context, OtpActivity.class);
				i.putExtra("otplink", result.getParameterek().getOtpstartlink());
				// Uses request code 9, so a successful result also finishes this screen through
				// onActivityResult.
				startActivityForResult(i, 9);
	        }
            
	    }
	
	}
}

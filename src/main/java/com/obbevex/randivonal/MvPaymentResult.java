/*
 * Shows the outcome of a payment passed in the launching intent's extras and reports it back
 * through the activity result. On success it fills in the paid amount, the package name and a
 * validity end 30 days per package month ahead, and refreshes the account's efi data on a
 * background thread. On failure it shows the error text and hides the details. Both the finish
 * button and back go through finish(View), which sets RESULT_OK or 999.
 */
package com.obbevex.randivonal;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.CsomagData;
import com.obbevex.randivonal.Models.EfiResponse;
import com.obbevex.randivonal.Models.EfiStatusRequest;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MvPaymentResult extends GAActivity {
	
	/**
	 * Formats the validity end in the device locale with a literal "-ig" suffix.
	 */
	private final SimpleDateFormat VALIDITY_FORMATTER = new SimpleDateFormat("yyyy.MM.dd HH:mm'-ig'", Locale.getDefault());

	/**
	 * Stays false when the extra is missing, so an absent result shows the failure screen.
	 */
	private boolean success = false;
	private CsomagData selectedPackage;
	private int selectedTypeId;
	private String selectedType;
	private String mvError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mv_payment_result);
		Bundle b = getIntent().getExtras();
		if (b!=null && b.containsKey("mvPaymentResult")){
			success = b.getBoolean("mvPaymentResult");
		}
		if (b!=null && b.containsKey("selectedTypeId")){
			selectedTypeId = b.getInt("selectedTypeId");
		}
		if (b!=null && b.containsKey("selectedPackage")){
			selectedPackage = (CsomagData)b.getSerializable("selectedPackage");
		}
		if (b!=null && b.containsKey("mv_error")){
			mvError = b.getString("mv_error");
		}
		
		TextView tvTransactionResult = (TextView)(findViewById(R.id.tvTransactionResult));
		TextView tvTransactionResultMessage = (TextView)(findViewById(R.id.tvTransactionResultMessage));
		
		// The success branch reads selectedPackage, so a success result needs the selectedPackage
		// extra as well.
		if (success){
			tvTransactionResult.setText(R.string.mv_transaction_success_title);
			tvTransactionResultMessage.setText(R.string.mv_transaction_success_subtitle);
			((TextView)(findViewById(R.id.tvPaidAmount))).setText(Integer.toString(selectedPackage.getMv().getAr()) + " " + getString(R.string.valuta));
			
			// selectedTypeId 1 names the gold subscription and any other value platinum; the
			// string gets the months and the days, so a lejarat of 3 gives 3 and 90.
			String subscriptionName = (selectedTypeId == 1) ? getString(R.string.gold_subscription) : getString(R.string.platina_subscription);
			((TextView)(findViewById(R.id.tvPackageType))).setText(String.format(subscriptionName, selectedPackage.getLejarat(), selectedPackage.getLejarat() *30));
			Calendar c = Calendar.getInstance();
			// The validity end is now plus 30 days per month, e.g. 90 days ahead for a lejarat of
			// 3.
			c.add(Calendar.DATE, 30 * selectedPackage.getLejarat());
			((TextView)(findViewById(R.id.tvValidityEnd))).setText(VALIDITY_FORMATTER.format(c.getTime()));
			// The status request blocks on the network, so it runs in an AsyncTask.
			new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... params) {
					chechEfiStatus();
					return null;
				}
			}.execute();

		} else {
			tvTransactionResult.setText(R.string.mv_transaction_failure_title);
			// A missing mv_error fills the message with an empty value.
			String errorMessage = String.format(getString(R.string.mv_transaction_failure_subtitle), mvError != null ? mvError : "");
			tvTransactionResultMessage.setText(errorMessage);
			tvTransactionResultMessage.setTextAppearance(this, R.style.Bold);
			findViewById(R.id.transaction_result_box).setVisibility(View.GONE);
			findViewById(R.id.tvInformation).setVisibility(View.GONE);
		}
	}

    /**
     * Runs on a background thread and updates the shared profile only when a profile is loaded and
     * the reply carries parameterek; network errors are logged and leave the profile unchanged.
     */
    private void chechEfiStatus(){
        if(Enums.userProfileData!=null){
            EfiStatusRequest myData = new EfiStatusRequest("szo_2007fizkapcs",Enums.android_id,Enums.randisession, null, null, "get");
            XMLComm<EfiResponse> myComm = new XMLComm<EfiResponse>();
            try {
                EfiResponse myResponse = myComm.SendData(myData,"https://api.service.example/index.php", EfiResponse.class);
                if(myResponse != null && myResponse.parameterek != null) {
                    Enums.userProfileData.efi = myResponse.parameterek;
                    Enums.userProfileData.fizmod="bank";
                    Enums.userProfileData.lejarat = (int)new Date().getTime();
                    Enums.userProfileData.tipus = 2;
                }
            } catch (NetErrorException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The view argument is unused, which lets onBackPressed pass null; failures report result code
     * 999.
     */
    public void finish(View v){
		if (success){
			this.setResult(RESULT_OK);
		} else{
			this.setResult(999);
		}
    	finish();
    }

	@Override
	public void onBackPressed() {
    	finish(null);
	}


}

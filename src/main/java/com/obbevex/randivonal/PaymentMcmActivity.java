/*
 * Collects a phone number for the package passed in through the intent extras and submits it as a
 * payment. While the user types, a text watcher regroups the digits with spaces. startTransaction
 * strips the spaces again, accepts 9 or 11 digits and runs PaymentTask off the main thread.
 * PaymentTask sends two PaymentRequest calls in order, and when the last reply has getSiker()
 * equal to 1 it opens McmPaymentProgress with the same package extras. The result that screen
 * returns is passed on through setResult, and this activity finishes.
 */
package com.obbevex.randivonal;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.CsomagData;
import com.obbevex.randivonal.Models.DefaultRequest;
import com.obbevex.randivonal.Models.PaymentData;
import com.obbevex.randivonal.Models.PaymentRequest;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;

public class PaymentMcmActivity extends GAActivity {
    protected static final String TAG = PaymentMcmActivity.class.getName();

    private EditText etPhoneNumber;
    private CsomagData selectedPackage;
    private String selectedType;
    private int selectedTypeId;
    private int expiry;
    
    /**
     * Re-entry guard for the watcher below. text.replace fires afterTextChanged again, and that
     * nested call sees false, sets the flag back to true and leaves the text alone, so each edit
     * is reformatted only once.
     */
    private boolean isTextModifiable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_payment_mcm);

        // Each extra is read only if present, so a missing key leaves its field at null or 0.
        // These values are later copied unchanged to McmPaymentProgress.
        Bundle extras = getIntent().getExtras();
        if ((extras != null) && extras.containsKey("selectedType")) {
        	selectedType = extras.getString("selectedType");
        	((TextView) findViewById(R.id.tvPackageName)).setText(this.selectedType);
        }
        if ((extras != null) && extras.containsKey("selectedTypeId")) {
        	selectedTypeId = extras.getInt("selectedTypeId");
        }
        if ((extras != null) && extras.containsKey("expiry")) {
        	expiry = extras.getInt("expiry");
        }
        if ((extras != null) && extras.containsKey("selectedPackage")) {
        	selectedPackage = (CsomagData)extras.getSerializable("selectedPackage");
        }

        // Shows the period in two units, the second being the first times 30: a getLejarat() of 3
        // reads as 3 with the honap string, then 90 with the nap string in brackets.
        // selectedPackage must be in the extras because it is dereferenced here.
        TextView tvSelectedPeriod = (TextView) findViewById(R.id.tvSelectedPeriod);
        tvSelectedPeriod.setText(selectedPackage.getLejarat() + " " + getString(R.string.honap) + " ("
                + selectedPackage.getLejarat() * 30 + " " + getString(R.string.nap) + ")");

        etPhoneNumber = (EditText) findViewById(R.id.etMcmPhone);
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void afterTextChanged(Editable text) {
				if (isTextModifiable) {
					isTextModifiable = false;

					// Works on a copy with plus signs, brackets, dashes and spaces removed, so
					// text that is already formatted is regrouped from its bare digits.
					String mms_szam = text.toString();
					mms_szam = mms_szam.replaceAll("\\+", "");
					mms_szam = mms_szam.replaceAll("\\(", "");
					mms_szam = mms_szam.replaceAll("\\)", "");
					mms_szam = mms_szam.replaceAll("\\-", "");
					mms_szam = mms_szam.replaceAll(" ", "");
					
					// Nine digits become three groups of three, e.g. 201234567 gives 201 234 567.
					if (mms_szam.length() == 9) {
						String[] splitted = split(mms_szam, 3);
						text.replace(0, text.length(), String.format("%s %s %s", splitted[0], splitted[1], splitted[2]));
					} else if (mms_szam.length() == 11) {
						// Eleven digits: the first four form two pairs, followed by groups of
						// three and four, e.g. 36201234567 gives 36 20 123 4567.
						String[] countryCodeParts = split(mms_szam.substring(0, 4), 2);
						String rest = mms_szam.substring(4);
						text.replace(0, text.length(), String.format("%s %s %s %s", countryCodeParts[0], countryCodeParts[1], rest.substring(0, 3), rest.substring(3)));
					} else {
						// Other lengths leave the text as typed and re-arm the flag here, since no
						// nested callback will do it.
						isTextModifiable = true;
					}
				} else {
					isTextModifiable = true;
				}
			}
		});
	}

	/**
	 * Cuts src into consecutive pieces of len characters, with a shorter last piece. The array
	 * size is the rounded-up quotient, so abcdefg with 3 gives abc, def, g, and an empty string
	 * gives an empty array.
	 */
	public static String[] split(String src, int len) {
        String[] result = new String[(int)Math.ceil((double)src.length() / (double)len)];
        for (int i = 0; i < result.length; i++)
            result[i] = src.substring(i * len, Math.min(src.length(), (i + 1) * len));
        return result;
    }
	
	/**
	 * Strips the same characters as the watcher, so a displayed 201 234 567 is sent as 201234567.
	 * An empty field, or any other length than 9 or 11, only sets an error on the field.
	 */
	public void startTransaction(View v) {
		String phoneNumber = etPhoneNumber.getText().toString();
		if (TextUtils.isEmpty(phoneNumber)) {
			etPhoneNumber.setError(getString(R.string.mcm_error_not_valid_number_format));
		} else {
			phoneNumber = phoneNumber.replaceAll("\\+", "");
			phoneNumber = phoneNumber.replaceAll("\\(", "");
			phoneNumber = phoneNumber.replaceAll("\\)", "");
			phoneNumber = phoneNumber.replaceAll("\\-", "");
			phoneNumber = phoneNumber.replaceAll(" ", "");
			if ((phoneNumber.length() == 9) || (phoneNumber.length() == 11)) {
				etPhoneNumber.setError(null);
				try {
					new PaymentTask().execute(phoneNumber);
				} catch (NumberFormatException e) {
			        e.printStackTrace();
			        etPhoneNumber.setError(getString(R.string.mcm_error_not_valid_number_format));
		    	}
			} else {
				etPhoneNumber.setError(getString(R.string.mcm_error_not_valid_number_format));
			}
		}
	}
	
	public void showMcmInformation(View v) {
        Intent mcmInformationIntent = new Intent(this, McmInformationActivity.class);
        startActivity(mcmInformationIntent);
	}
	
    //region PaymentTask
    private class PaymentTask extends AsyncTask<String, Void, PaymentData> {
    	private DefaultRequest myData;
    	private ProgressDialog progressDialog = new ProgressDialog(PaymentMcmActivity.this);

    	protected void onPreExecute() {
    		progressDialog.show();
    	}

        protected PaymentData doInBackground(String... params) {
        	PaymentData paymentData;
            try {
            	// The first request carries the package type id, expiry and phone number. Its
            	// reply is overwritten by the second call, so only the second reply decides the
            	// outcome.
            	myData = new PaymentRequest("szo_2007eloa", Enums.android_id, Enums.randisession, null, null, null, selectedTypeId, expiry, params[0], null, null);
            	XMLComm<PaymentData> myComm1 = new XMLComm<PaymentData>();
            	paymentData = myComm1.SendData(myData, "https://payments.example/index.php", PaymentData.class);
            	
            	// The second request names the mcm method and the phone number, with no package
            	// fields.
            	myData = new PaymentRequest("szo_2007elob", Enums.android_id, Enums.randisession, null, null, "mcm", null, null, params[0], null, null);
	            XMLComm<PaymentData> myComm = new XMLComm<PaymentData>();
	            paymentData = myComm.SendData(myData, "https://payments.example/index.php", PaymentData.class);
            } catch (NetErrorException ex) {
                ex.printStackTrace();
                paymentData = new PaymentData();
            }
            return paymentData;
        }

        protected void onPostExecute(PaymentData result) {
        	// Any exception from dismissing the dialog is ignored, so the result is still handled.
        	try {
                progressDialog.dismiss();
        	} catch (Exception e) { }

        	// Success needs a non-null getSiker() equal to 1. The progress screen gets the same
        	// four extras this activity received, under request code 9.
        	if ((result != null) && (result.getSiker() != null) && (result.getSiker() == 1)) {
                Intent mcmPaymentProgressIntent = new Intent(PaymentMcmActivity.this, McmPaymentProgress.class);
            	mcmPaymentProgressIntent.putExtra("selectedType", selectedType);
            	mcmPaymentProgressIntent.putExtra("selectedTypeId", selectedTypeId);
            	mcmPaymentProgressIntent.putExtra("expiry", expiry);
                mcmPaymentProgressIntent.putExtra("selectedPackage", selectedPackage);
                startActivityForResult(mcmPaymentProgressIntent, 9);
        	} else {
        		// On failure, the server's getHiba() text is shown if it is non-empty, otherwise
        		// the generic internet error string.
        		if (!TextUtils.isEmpty(result.getHiba())) {
        			Toast.makeText(PaymentMcmActivity.this, result.getHiba(), Toast.LENGTH_SHORT).show();
        		} else {
        			Toast.makeText(PaymentMcmActivity.this, getString(R.string.interneterror), Toast.LENGTH_SHORT).show();
        		}
        	}
        }
    }
    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result of the launched screen is passed back to this activity's caller whatever its
        // request code, and this screen closes.
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode);
        finish();
    }
}

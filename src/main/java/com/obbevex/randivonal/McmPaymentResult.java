/*
 * Shows the outcome of a payment whose details arrive as intent extras. On success it shows the
 * package type, the paid amount and a validity window that starts now. On failure it shows the
 * failure image and, if one was passed, the error text. All state is read once in onCreate. The
 * two buttons close the screen with RESULT_OK or with result code 999, and the back key behaves
 * like the retry button.
 */
package com.obbevex.randivonal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.CsomagData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class McmPaymentResult extends GAActivity {
	
	
	
	private String mcmError;
	/**
	 * Formats as year.month.day; hour:minute in the device's default locale, and is used for both
	 * ends of the validity window.
	 */
	private final SimpleDateFormat VALIDITY_FORMATTER = new SimpleDateFormat("yyyy.MM.dd; HH:mm", Locale.getDefault());
	/**
	 * Defaults to false, so a missing "mcmPaymentResult" extra shows the failure branch.
	 */
	private boolean success = false;
	private String selectedType;
	private CsomagData selectedPackage;
	private int selectedTypeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mcm_payment_result);
		Bundle b = getIntent().getExtras();
		// Each extra is read only when present; absent keys leave the field defaults of false,
		// null and 0.
		if (b != null && b.containsKey("mcmPaymentResult"))
			success = b.getBoolean("mcmPaymentResult");
		if (b != null && b.containsKey("selectedType"))
		{
			selectedType = b.getString("selectedType");
			((TextView)findViewById(R.id.tvPackageName)).setText
			(selectedType);
		}
		if (b != null && b.containsKey("selectedTypeId"))
			selectedTypeId = b.getInt("selectedTypeId");
		if (b != null && b.containsKey("selectedPackage"))
			selectedPackage = (CsomagData)b.getSerializable("selectedPackage");
		if (b != null && b.containsKey("mcm_error"))
		{
			mcmError = b.getString("mcm_error");
		}

		
		ImageView ivTransactionResult = (ImageView) findViewById(R.id.ivTransactionResult);
		TextView tvTransactionResult = (TextView) findViewById(R.id.tvTransactionResult);
		if (success) {
			// A single Calendar is formatted as the start time, then advanced in place and
			// formatted again as the end time.
			Calendar validityStart = Calendar.getInstance();
			ivTransactionResult.setImageResource(R.drawable.payment_ok);
			tvTransactionResult.setText(R.string.mcm_transaction_success);
			
			TextView tvPlatinaResult = (TextView) findViewById(R.id.tvTransactionTypeMessage);
			// Type id 1 gets the gold pack label and no extra message; every other id, including
			// the default 0, gets the platina label and message.
			if (selectedTypeId == 1)
				tvPlatinaResult.setVisibility(View.GONE);
			else
				tvPlatinaResult.setText(this.getString(R.string.mcm_transaction_success_platina_message));
			
			((TextView) findViewById(R.id.tvPackageType)).setText(selectedTypeId == 1?
					this.getString(R.string.goldpack) : this.getString(R.string.platinapack));
			
			((TextView) findViewById(R.id.tvPaidAmount)).setText(Integer.toString(selectedPackage.getBank().getAr()) + " " + this.getString(R.string.valuta));
			((TextView) findViewById(R.id.tvValidityStart)).setText(VALIDITY_FORMATTER.format(validityStart.getTime()));
			
			// Each lejarat unit adds 30 days, so a value of 3 moves the end 90 days past the
			// start, and Calendar carries the overflow into later months and years.
			validityStart.add(Calendar.DAY_OF_MONTH, selectedPackage.getLejarat() * 30);
			((TextView) findViewById(R.id.tvValidityEnd)).setText(VALIDITY_FORMATTER.format(validityStart.getTime()));
			
			findViewById(R.id.resultSuccessBox).setVisibility(View.VISIBLE);
		} else {
			
			ivTransactionResult.setImageResource(R.drawable.payment_fail);
			tvTransactionResult.setText(R.string.mcm_transaction_failed);
			// TextUtils.isEmpty treats null and "" alike, so the failure title and reason appear
			// only for a real error text.
			if (!TextUtils.isEmpty(mcmError)) {
				findViewById(R.id.failure_title).setVisibility(View.VISIBLE);
				TextView tvMcmError = (TextView) findViewById(R.id.failure_reason);
				tvMcmError.setText(mcmError);
				tvMcmError.setVisibility(View.VISIBLE);
			}
			findViewById(R.id.resultFailedBox).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The view argument is ignored; the caller receives RESULT_OK with no data.
	 */
	public void finish(View v) {
		// return only "success" value
		setResult(RESULT_OK);
		finish();
	}

	public void retry(View v) {

		// 999 is a custom code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the
		// caller can tell retry apart from done.
		setResult(999);
		finish();

	}

	@Override
	public void onBackPressed() {
		// Back reports 999 rather than RESULT_CANCELED; passing null works because retry never
		// reads its view.
		retry(null);
	}
	
}

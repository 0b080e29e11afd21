/*
 * A yes/no dialog for the payment page's back key. cancel() runs the OnCancelListener the owner
 * sets, and dismiss() does not. That is how the owner tells the two answers apart.
 */
package com.obbevex.randivonal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.obbevex.randijoy.R;

/** Asks whether to leave the bank page: yes cancels the dialog (the owner's listener leaves), no stays. */
public class OtpBackPressed extends Dialog {

	public OtpBackPressed(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which Dialog requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.paymentbackdialog);

		Button btnYes = (Button)findViewById(R.id.dialog_btn_accept);
		btnYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The back key on a cancelable dialog also calls cancel(), so it acts as yes
				// unless the owner calls setCancelable(false).
				cancel();
			}
		});
		Button btnNo = (Button)findViewById(R.id.dialog_btn_cancel);
		btnNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}

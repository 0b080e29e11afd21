/*
 * A spinner dialog built entirely in its constructor, so it can be shown at once, as AutoLogin
 * does in onPreExecute.
 */
package com.obbevex.randivonal;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.obbevex.randijoy.R;

/** The app's own waiting dialog: a spinner on R.layout.dialog_progress, without a title. */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context) {
		super(context);
		// Window features must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);
	}
}

/*
 * Confirmation dialog for leaving the app, tied to the activity that shows it. Accept brings
 * MainActivity forward with the "exit" extra and finishes the owner, while cancel only closes the
 * dialog.
 */
package com.obbevex.randivonal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obbevex.randijoy.R;

public class ExitDialog extends Dialog {

	private Activity owner;

	public ExitDialog(Activity owner) {
		super(owner);
		this.owner = owner;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.exit);
		setContentView(R.layout.exitdialog);

		Button btnAccept = (Button)findViewById(R.id.dialog_btn_accept);
		btnAccept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// MainActivity finishes at once on "exit", so the whole task ends.
				Intent i = new Intent(owner, MainActivity.class);
				// CLEAR_TOP removes the activities above MainActivity in the task, so none of them
				// remains after the exit.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("exit", true);
				// Dismissed before the owner finishes, so the dialog window is not left attached
				// to a finished activity.
				dismiss();
				owner.startActivity(i);
				owner.finish();
			}
		});
		Button btnCancel = (Button)findViewById(R.id.dialog_btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}

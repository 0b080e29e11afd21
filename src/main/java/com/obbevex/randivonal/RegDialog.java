/*
 * A dialog that asks for an email address and sends it back to the caller's Handler through the
 * dialog's cancel message. Accept copies the text into the message's obj and cancels, which sends
 * the message. The Cancel button dismisses instead, which does not send it. Pressing back cancels
 * too and sends the message with obj unset.
 */
package com.obbevex.randivonal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.obbevex.randijoy.R;

public class RegDialog extends Dialog {
	
	private EditText email;
	private Message cancelMessage;
	
	public RegDialog(Context context, Handler h) {
		super(context);
		// The message targets h, so h receives it when the dialog is cancelled.
		cancelMessage = Message.obtain(h);
		setCancelMessage(cancelMessage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // requestWindowFeature must come before setContentView, and setFeatureInt after it, for
	    // the custom title to apply.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.forgotpass);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitle);
	    
	    email = (EditText) findViewById(R.id.forgotemail); 

	    Button btnAccept = (Button)findViewById(R.id.dialog_btn_accept);
	    btnAccept.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	    	// obj is set before cancel(), so the handler sees the typed email when the message
	    	// arrives.
	    	cancelMessage.obj = email.getText().toString();
	        try {
	        	cancel();
	        } catch (Exception e) {}
	      }
	    });
	    Button btnCancel = (Button)findViewById(R.id.dialog_btn_cancel);
	    btnCancel.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	        try {
	        	dismiss();
	        } catch (Exception e) {}
	      }
	    });
	  }

}

/*
 * Shows the offer information screen, swapping the first info box's icon outside the RandiVonal
 * variant and filling the third box's message with the current variant's app name. back(View) lets
 * the layout's button act like the back key.
 */
package com.obbevex.randivonal;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obbevex.randijoy.R;

public class OfferInfoActivity extends GAActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_offer_info);
		
		if(!Enums.isRandiVonal) {
			((InfoBox)findViewById(R.id.info_box_1)).setResourceId(R.drawable.ic_offer_selected);
		}
		
		InfoBox messageInfo = (InfoBox)findViewById(R.id.info_box_3);
		String message = String.format(getString(R.string.offer_info_message_3), Enums.isRandiVonal ? getString(R.string.app_name) : getString(R.string.app_nameJoy));
		messageInfo.setMessage(message);
	}
	
	public void back(View v){
		onBackPressed();
	}
}

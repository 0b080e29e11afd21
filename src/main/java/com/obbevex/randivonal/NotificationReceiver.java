/*
 * Routes a notification broadcast to an activity, carrying its extras along. Without a loaded
 * profile it starts AutoLoginActivity. Otherwise it starts the activity class named in the "class"
 * extra, or MainActivity when there is none.
 */
package com.obbevex.randivonal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NotificationReceiver extends BroadcastReceiver {
	
	public static final String RANDIVONAL_NOTIFICATION_BROADCAST_ACTION = "com.obbevex.randivonal.NOTIFICATION_ARRIVED";
	public static final String RANDIJOY_NOTIFICATION_BROADCAST_ACTION = "com.obbevex.randijoy.NOTIFICATION_ARRIVED";

	@Override
	public void onReceive(Context context, Intent intent) {
		if(Enums.userProfileData == null) {
			Intent i = new Intent(context, AutoLoginActivity.class);
			i.putExtras(intent.getExtras());
			// NEW_TASK is required to start an activity from a receiver's context.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			context.startActivity(i);
		} else {
			try {
				Intent i = new Intent(context, MainActivity.class);
				Bundle extras = intent.getExtras();
				if(extras.containsKey("class")) {
					i = new Intent(context, Class.forName(extras.getString("class")));
				}
				i.putExtras(extras);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				context.startActivity(i);
			} catch (ClassNotFoundException e) {
				// An unknown class name starts nothing; the error is only logged.
				e.printStackTrace();
			}
		}
	}

	
}

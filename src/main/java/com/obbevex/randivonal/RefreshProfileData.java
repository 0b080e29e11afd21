/*
 * Refreshes Enums.userProfileData by fetching XMLComm.getProfileData(-1) on a Timer thread. The
 * first fetch comes after 10 seconds and then one every 10 seconds; after the refreshCount-th
 * fetch the timer stops itself. On stopping it broadcasts "efi_statusz_updated" if setContext was
 * called first.
 */
package com.obbevex.randivonal;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obbevex.randivonal.comm.XMLComm;

import java.util.Timer;
import java.util.TimerTask;

public class RefreshProfileData {
	private Timer refreshTimer;
	private TimerTask refreshTimerTask;
	/**
	 * The count is not reset by startTimer. Starting with 3 gives fetches at 10, 20 and 30
	 * seconds; a later restart fetches once, takes the count below zero and stops.
	 */
	private int refreshCount=3;
	private Context context;

	/**
	 * This is also called from inside the timer task, and Timer allows cancel from its own task.
	 * When no timer is running, it does nothing and sends no broadcast.
	 */
	public void stopTimer() {
		if (refreshTimer != null) {
			if (context!=null) {
				context.sendBroadcast(new Intent("efi_statusz_updated"));
			}
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
	}

	public void startTimer() {
		// The null check keeps a second call from creating a second timer while one is running.
		if (refreshTimer != null) return;
		refreshTimer = new Timer();
		refreshTimerTask = new TimerTask() {

			@Override
			public void run() {
				Log.d("RefreshProfileData refreshCount",String.valueOf(refreshCount));
				refreshCount--;
				Enums.userProfileData = XMLComm.getProfileData(-1);
				if(refreshCount<=0) stopTimer();
			}
		};
		refreshTimer.scheduleAtFixedRate(refreshTimerTask, 10000, 10000);
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}

/*
 * Waits for a payment outcome by asking the server every 10 seconds for the last payment state.
 * Each poll runs in a CheckLastMcmCall task; a reply carrying a success flag or an error text
 * opens McmPaymentResult with the launching extras plus the outcome, while no reply or an empty
 * one schedules another poll. Polling stops in onPause and restarts in onResume, and the result
 * screen's result code is passed back to this screen's caller before it finishes.
 */
package com.obbevex.randivonal;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.LastMcmStateRequest;
import com.obbevex.randivonal.Models.LastMcmStateResponse;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;

public class McmPaymentProgress extends GAActivity
{
	/**
	 * Launching extras, shown as the package name and extended with the outcome before being
	 * passed to the result screen.
	 */
	private Bundle extras;

	/**
	 * Delay between polls, in milliseconds.
	 */
	private final int CHECKING_INTERVAL = 10000;
	private final Handler handler = new Handler();
	/**
	 * Latest poll task, kept so onPause can cancel it.
	 */
	private CheckLastMcmCall checkLastMcmCall;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mcm_payment_progress);
		extras = getIntent().getExtras();
		if(extras != null && extras.containsKey("selectedType"))
			((TextView)findViewById(R.id.tvPackageName)).setText(extras.getString("selectedType"));
		if(Enums.isRandiVonal)
			((TextView)findViewById(R.id.returnTitle)).setText(getString(R.string.mcm_return_after_payment_title));
		else
			((TextView)findViewById(R.id.returnTitle)).setText(getString(R.string.mcm_return_after_payment_title_joy));
			
	}

	@Override
	public void onResume()
	{
		super.onResume();
		requestNewUpdate();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Polling stops while the screen is away; onResume schedules it again.
		handler.removeCallbacksAndMessages(null);
		// Cancelling keeps onPostExecute from running for a task in flight, so no poll is
		// rescheduled while paused.
		if(checkLastMcmCall != null)
			checkLastMcmCall.cancel(false);
	}

	private void requestNewUpdate()
	{
		// The Handler is created on the main thread, so the task is started from it after the
		// delay; a poll still waiting is replaced.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable()
		{

			public void run()
			{
				checkLastMcmCall = new CheckLastMcmCall();
				checkLastMcmCall.execute();
			}
		}, CHECKING_INTERVAL);
	}

	private class CheckLastMcmCall extends AsyncTask<Bundle, Void, LastMcmStateResponse>
	{
		@Override
		protected LastMcmStateResponse doInBackground(Bundle... b)
		{
			// The request carries the device id and session held in Enums.
			LastMcmStateRequest request = new LastMcmStateRequest("szo_mcmhiba", Enums.android_id, Enums.randisession);
			XMLComm<LastMcmStateResponse> myComm = new XMLComm<LastMcmStateResponse>();
			// A network error leaves the response null, which onPostExecute treats as no answer
			// yet.
			LastMcmStateResponse response = null;
			try
			{
				response = myComm.SendData(request, "https://service.example/index.php", LastMcmStateResponse.class);
			}
			catch(NetErrorException e)
			{
			}
			return response;
		}

		@Override
		protected void onPostExecute(LastMcmStateResponse result)
		{
			Intent mcmPaymentResultIntent = new Intent(McmPaymentProgress.this, McmPaymentResult.class);
			// Outcomes: siker 1 means paid; any other siker means failed, with hiba added when
			// non-empty; no siker but a hiba passes only the error; neither, or no response, polls
			// again.
			if(result != null)
			{
				if(result.getSiker() != null)
				{
					if(result.getSiker() == 1)
					{	
						extras.putBoolean("mcmPaymentResult", true);						
					}
					else
					{
						extras.putBoolean("mcmPaymentResult", false);
						if(!TextUtils.isEmpty(result.getHiba()))
							extras.putString("mcm_error", result.getHiba());
					}
					mcmPaymentResultIntent.putExtras(extras);
					// Request code 9; onActivityResult does not check it.
					startActivityForResult(mcmPaymentResultIntent, 9);
				}
				else
					if(result.getHiba() != null)
					{
						if(!TextUtils.isEmpty(result.getHiba()))
							extras.putString("mcm_error", result.getHiba());
						mcmPaymentResultIntent.putExtras(extras);
						startActivityForResult(mcmPaymentResultIntent, 9);						
					}
					else
					{
						requestNewUpdate();
					}
			}
			else
				requestNewUpdate();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is passed on; the returned data intent is not.
		setResult(resultCode);
		finish();
	}
}

/*
 * Shows a paged list of messages with two modes, switched by the btnBejovo and btnKimeno buttons.
 * It loads more entries when the list is scrolled to its end and opens a conversation when a row
 * is tapped. GetMessages asks the current MessageListAdapter for its next items in the background,
 * and the loading flag keeps onScroll from starting a second fetch at the same time. Switching
 * modes replaces the adapter and starts again from its first page. An error text equal to
 * R.string.onlinefelh sends the user back to MainActivity.
 */
package com.obbevex.randivonal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.PostafiokUsrResponse;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class MessageListActivity extends MenuActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private Button btnBejovo;
	private Button btnKimeno;
	private ListView lvUzenet;
	private MessageListAdapter messageListAdapter;
	private Context context;
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_messagelist);
	}

	/**
	 * Set on the UI thread in onPreExecute and cleared in onPostExecute, so at most one
	 * scroll-triggered fetch runs at a time.
	 */
	private boolean loading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		pushButton(R.id.btnUzenet, R.drawable.menu_messages_select);
		lvUzenet = (ListView) findViewById(R.id.lvUzenet);
		btnBejovo = (Button) findViewById(R.id.btnBejovo);
		btnKimeno = (Button) findViewById(R.id.btnKimeno);
		mGaInstance = GoogleAnalytics.getInstance(this);
		// Picks which analytics tracking id to use from Enums.isRandiVonal.
		if (Enums.isRandiVonal)
			mGaTracker = mGaInstance
					.getTracker(getString(R.string.ga_trackingId));
		else
			mGaTracker = mGaInstance
					.getTracker(getString(R.string.ga_trackingIdJOY));
		messageListAdapter = new MessageListAdapter(true, context);
		// The adapter is attached to lvUzenet only when this first fetch finishes, in
		// GetMessages.onPostExecute.
		new GetMessages().execute();
		lvUzenet.setOnScrollListener(this);
		lvUzenet.setOnItemClickListener(this);
		registerForContextMenu(lvUzenet);

		ImageButton btnMenu = (ImageButton) findViewById(R.id.buttonMenu);
		btnMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerGarment.toggleDrawer();
			}
		});
		TextView tvBadgeSum = (TextView) findViewById(R.id.tvBadgeSum);
		tvBadgeSum.setClickable(true);
		tvBadgeSum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerGarment.toggleDrawer();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		mGaTracker.sendView(getClass().getSimpleName().replace("Activity",
				"Screen"));
		Log.d("GA_listactivity",
				getClass().getSimpleName().replace("Activity", "Screen"));

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.messagelistmenu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.miDelete:
			// Uses the adapter row id of the long-pressed item, cast to int.
			messageListAdapter.deleteMessages((int) info.id);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		switch (view.getId()) {
		case R.id.lvUzenet:
			// Fetches when the last visible row is the last loaded one and the server has more.
			// For example, with 0 first, 10 visible, 10 loaded and getAllCount() 25, lastItem is
			// 10, which equals the total and is under 25, so the next page is requested.
			int lastItem = firstVisibleItem + visibleItemCount;
			if (loading == false && lastItem == totalItemCount
					&& lastItem < messageListAdapter.getAllCount())
				new GetMessages().execute();

			break;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void btnBejovoClick(View view) {
		btnBejovo.setBackgroundResource(R.drawable.message_gradient_button);
		btnKimeno.setBackgroundResource(R.drawable.message_pushed_button);
		// The scroll listener is off while the adapter is swapped and is put back afterwards.
		lvUzenet.setOnScrollListener(null);
		// Differs from btnKimenoClick only in which button gets the gradient background and in the
		// boolean passed to MessageListAdapter.
		messageListAdapter = new MessageListAdapter(true, context);
		new GetMessages().execute();
		lvUzenet.setAdapter(messageListAdapter);
		lvUzenet.setOnScrollListener(this);
		messageListAdapter.notifyDataSetChanged();

	}

	public void btnKimenoClick(View view) {
		btnBejovo.setBackgroundResource(R.drawable.message_pushed_button);
		btnKimeno.setBackgroundResource(R.drawable.message_gradient_button);
		lvUzenet.setOnScrollListener(null);
		messageListAdapter = new MessageListAdapter(false, context);
		new GetMessages().execute();
		lvUzenet.setAdapter(messageListAdapter);
		lvUzenet.setOnScrollListener(this);
		messageListAdapter.notifyDataSetChanged();

	}

	private class GetMessages extends AsyncTask<Bundle, Void, Bundle> {
		/**
		 * Result code set before sending the user to MainActivity.
		 */
		private static final int ERRORRESULT = 9;
		private ProgressDialog progressDialog = new ProgressDialog(context);

		@Override
		protected void onPreExecute() {
			loading = true;
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Bundle doInBackground(Bundle... b) {
			// An empty string from getNextItems means success and yields a null result. Any other
			// text is an error and is passed on under "hiba".
			String res = messageListAdapter.getNextItems();
			Bundle result = new Bundle();
			result.putString("hiba", res);
			if (res.isEmpty())
				result = null;
			return result;
		}

		@Override
		protected void onPostExecute(final Bundle result) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			if (result != null && !result.getString("hiba").isEmpty()) {
				// Only this exact text leads back to MainActivity, with CLEAR_TOP, and closes this
				// screen. Any other error just shows the internet error toast.
				if (result.getString("hiba").equals(
						context.getString(R.string.onlinefelh))) {
					Intent i = new Intent(context, MainActivity.class);
					setResult(ERRORRESULT, i);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				} else {
					Toast.makeText(context,
							getString(R.string.interneterror),
							Toast.LENGTH_SHORT).show();
				}
			}
			// Attaches the adapter after the first load; later loads only refresh it.
			if (lvUzenet.getAdapter() == null)
				lvUzenet.setAdapter(messageListAdapter);
			messageListAdapter.notifyDataSetChanged();
			loading = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PostafiokUsrResponse u = messageListAdapter.getUsr(position);
		if (u != null) {
			Intent i = new Intent(getApplicationContext(),
					MessageActivity.class);
			Bundle b = new Bundle();
			b.putInt("userid", u.userid);
			// Defaults to 1 when the row has no randijoypoz.
			int poz = 1;
			if (u.randijoypoz != null)
				poz = u.randijoypoz;
			b.putInt("randijoypoz", poz);
			b.putString("username", u.kereszt);
			// The row position goes to MessageActivity so it can come back in the result and mark
			// that row read.
			b.putInt("position", position);
			i.putExtras(b);
			startActivityForResult(i, 1);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches onItemClick. A result without "position" passes -1 to setRead.
		if (requestCode == 1 && data != null) {
			int pos = data.getIntExtra("position", -1);
			messageListAdapter.setRead(pos);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the open drawer first; otherwise it goes to the Keres list instead of
		// leaving the activity.
		if(mDrawerGarment.isDrawerOpened())
		mDrawerGarment.closeDrawer();
		else{
			listaCick(Enums.ListMode.Keres, R.string.Kereses);
		}
	};

}

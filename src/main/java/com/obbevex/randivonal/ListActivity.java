/*
 * Shows a scrolling list of members for one list mode, taken from the intent extra "mode" as a
 * 1-based index into Enums.ListMode. The list is backed by a ListImageAdapter that is also
 * registered with the application. onCreate highlights the menu button for the mode, loads or
 * builds the search filters, creates the adapter and starts GetFirstUsers; onScroll then asks the
 * adapter for more rows as the user nears the end. The search screen (request 1) returns new
 * filters, which are stored and get a fresh adapter. The map screen (request 2) returns a camera
 * position that is kept only until onPause.
 */
package com.obbevex.randivonal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.MinuteQueryRequest;
import com.obbevex.randivonal.Models.MinuteQueryResponse;
import com.obbevex.randivonal.Models.SearchReceive;
import com.obbevex.randivonal.Models.SearchSendParameterek;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;
import com.obbevex.randivonal.util.LocationManagerCustom;
import com.obbevex.randivonal.util.StoreObject;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class ListActivity extends MenuActivity implements AbsListView.OnScrollListener {

	/**
	 * Holds this activity so the inner tasks and listeners can use it as a Context.
	 */
	private Context context;
	private ListView lvUser;
	private ListImageAdapter listImageAdapter;
	/**
	 * 1-based: every lookup uses values()[mode-1], so mode 1 maps to the first ListMode constant.
	 */
	private int mode;
	private TextView buttonInfo;
	private LocationManagerCustom lm;
	private boolean loading = false;
	/**
	 * Tutorial step used by ProfileTutClick; it goes from 1 to 3 and then stays at 3.
	 */
	private int tutorial = 1;
	
	/**
	 * Set from the map screen's result, cleared in onPause and used as the starting view by
	 * clickbtnMap.
	 */
	private CameraPosition lastCameraPosition = null;

	private ImageButton buttonMap;
	private ImageButton menuButton;
	
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	@Override
	public void onResume() {
	    super.onResume();
	  
	    // The screen name is the mode's enum name plus "Screen"; for example mode 2 gives the name
	    // of values()[1] followed by "Screen".
	    mGaTracker.sendView(Enums.ListMode.values()[mode-1].name() + "Screen");
	    Log.d("GA_listactivity", Enums.ListMode.values()[mode-1].name() + "Screen");
	    // Each time the activity returns to the front, the rows are redrawn and the location is
	    // refreshed.
	    listImageAdapter.notifyDataSetChanged();
	    lm.refreshEnumLatLon();
	}
	
	@Override
	public void setContentView(){
		setContentView(R.layout.activity_list);		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		
		mGaInstance = GoogleAnalytics.getInstance(this);
		// The build flag Enums.isRandiVonal picks which analytics tracking id is used.
		if (Enums.isRandiVonal) {
			mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));
		} else {
			mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingIdJOY));
		}
		
		lm = new LocationManagerCustom(context);
		
		Bundle extras = getIntent().getExtras();
		// Without extras the list stays in mode 1, so the lookups in onResume still resolve.
		mode  = 1;
		
		if(extras != null)
		{
			mode = extras.getInt("mode");
			int titleResId = extras.getInt("titleResId");
			TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
			tvTitle.setText(getString(titleResId));

			// Only Latott and Kedvel fire the server counter reset.
			resetCounters(Enums.ListMode.values()[mode-1]);

			// Highlights the menu entry for the current mode; any mode without a case here leaves
			// no button pushed.
			switch (Enums.ListMode.values()[mode-1]) {
				case Keres:
					pushButton(R.id.btnKeres, R.drawable.menu_location_select);
					break;
				case Online:
					pushButton(R.id.btnOnline, R.drawable.menu_online_select);
					break;
				case Latott:
					pushButton(R.id.btnLatott, R.drawable.menu_latott_select);
					break;
				case Kedvel:
					pushButton(R.id.btnKedvel, R.drawable.menu_kedvencem);
					break;
				case Lattam:
					pushButton(R.id.btnLattam, R.drawable.menu_latott_select);
					break;
				case Kedvencem:
					pushButton(R.id.btnKedvencem, R.drawable.menu_kedvencem);
					break;
				case OFFER:
					pushButton(R.id.btnOffer, R.drawable.ic_offer_selected);
					break;
			}
			
			// A "userid" extra opens that profile on top at once, while the list below is still
			// built as usual.
			if(extras.containsKey("userid"))
			{
				Intent i = new Intent(context,ProfileViewActivity.class);
				
				i.putExtra("userid", extras.getInt("userid"));
				startActivity(i);
			}
		}
		
		buttonMap = (ImageButton) findViewById(R.id.buttonMap);
		// The map button is shown only in Keres mode.
		if(mode != Enums.ListMode.Keres.getValue()){
			buttonMap.setVisibility(View.GONE);
		}
		
		buttonInfo = (TextView) findViewById(R.id.buttonInfo);
		// The info button is shown only in OFFER mode, with grey text in the build where
		// isRandiVonal is false.
		if(mode == Enums.ListMode.OFFER.getValue()){
			buttonInfo.setVisibility(View.VISIBLE);
			if(!Enums.isRandiVonal){
				buttonInfo.setTextColor(Color.parseColor("#aeaeae"));
			}
		}
		
		lvUser = (ListView)findViewById(R.id.lvUser);

		// This can be null when no filters are stored and no profile is loaded.
		SearchSendParameterek ssp = loadSearchSendParameterek();


		listImageAdapter = new ListImageAdapter(this, mode, ssp);
		((RandiApp)getApplication()).setListImageAdapter(listImageAdapter);
		
		// The adapter is attached before GetFirstUsers runs, so that task's notifyDataSetChanged
		// reaches this list.
		lvUser.setAdapter(listImageAdapter);
		new GetFirstUsers().execute();
		
		lvUser.setOnScrollListener(this);
		
		menuButton = ((ImageButton) findViewById(R.id.buttonMenu));
		menuButton.setOnClickListener((new View.OnClickListener() {
            public void onClick(View v) {
                mDrawerGarment.toggleDrawer();
            }
        }));
		
		TextView tvb = (TextView)findViewById(R.id.tvBadgeSum);
		tvb.setClickable(true);
		tvb.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				mDrawerGarment.toggleDrawer();
			}
		});
		
		View tutorialLayout = findViewById(R.id.tutorialLayout);
		// The tutorial appears only in Keres mode and only until step 3 of ProfileTutClick stores
		// "TutorialListSeen".
		if(mode != Enums.ListMode.Keres.getValue() || GetSharedBool("TutorialListSeen"))
			tutorialLayout.setVisibility(View.GONE);
		
        if (extras != null && extras.getBoolean("newreg")) {
            Intent i = new Intent(this, MessageImageAttachmentActivity.class);
            startActivity(i);
        }
	}
	
	/**
	 * Joins part 1 and part 2 with a space, then makes part 2 bold and 1.5 times larger; indexOf
	 * styles the first place where the part 2 text occurs.
	 */
	private SpannableString getOfferMessage() {
    	String messagePart2 = getString(R.string.offer_info_message_part_2);
    	String message = getString(R.string.offer_info_message_part_1)+" "+messagePart2;
    	
    	SpannableString ss = new SpannableString(message);
    	ss.setSpan(new TextAppearanceSpan(context, R.style.Bold), message.indexOf(messagePart2), message.indexOf(messagePart2) + messagePart2.length(), 0);
    	ss.setSpan(new RelativeSizeSpan(1.5f), message.indexOf(messagePart2), message.indexOf(messagePart2) + messagePart2.length(), 0);
    	
    	return ss;
	}
	
	/**
	 * Places part 2 into the part 1 format string, then styles its first occurrence in bold at 1.5
	 * times size.
	 */
	private SpannableString getOfferDetailsMessage() {
    	String messagePart2 = getString(R.string.offer_details_message_part_2);
    	String message = String.format(getString(R.string.offer_details_message_part_1),messagePart2);
    	
    	SpannableString ss = new SpannableString(message);
    	ss.setSpan(new TextAppearanceSpan(context, R.style.Bold), message.indexOf(messagePart2), message.indexOf(messagePart2) + messagePart2.length(), 0);
    	ss.setSpan(new RelativeSizeSpan(1.5f), message.indexOf(messagePart2), message.indexOf(messagePart2) + messagePart2.length(), 0);
    	
    	return ss;
	}
	
	/**
	 * Reads from the "RandiDatas" preferences and returns false when the key is absent.
	 */
	private boolean GetSharedBool(String key){
		SharedPreferences settings = getSharedPreferences("RandiDatas", 0);
		return settings.getBoolean(key,false);
	}
	
	private void SetSharedBool(String name,boolean value)
	{
		SharedPreferences settings = getSharedPreferences("RandiDatas", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(name,value);
		
		// commit writes synchronously, so the flag is saved before this method returns.
		editor.commit();
	}
	
	private void resetCounters(Enums.ListMode listMode) {
		if (listMode == Enums.ListMode.Latott || listMode == Enums.ListMode.Kedvel) {
			new ResetCounters(listMode).execute();
		}
	}

	/**
	 * Stored filters are read in every mode. When nothing is stored, defaults
	 * are built from the user's profile and written to the file. Returns null when there is
	 * neither stored data nor a profile.
	 */
	private SearchSendParameterek loadSearchSendParameterek() {
		SearchSendParameterek res = null;

		res = (SearchSendParameterek)StoreObject.readObjectFromFile(context, "SearchSendParameterek");

		if (res == null && Enums.userProfileData != null) {
			res = new SearchSendParameterek();
			res.kortol = Enums.userProfileData.pkortol;
			res.korig = Enums.userProfileData.pkorig;
	    	String nem_dohanyzik = Utils.bin2CSV(Enums.userProfileData.ptdohanyzas_bin, true);
	    	// Set to 1 only when the CSV contains "1" and contains neither "2" nor "3": "1" gives
	    	// 1, "1,2" gives null.
	    	res.nem_dohanyzik = (nem_dohanyzik.indexOf("1") >= 0 && nem_dohanyzik.indexOf("2") < 0 && nem_dohanyzik.indexOf("3") < 0) ? 1 : null;

	    	String diplomas = Utils.bin2CSV(Enums.userProfileData.ptvegzettseg_bin, true);
	    	// Set to 1 when any of "4", "5" or "9" appears in the CSV, otherwise null.
	    	res.diplomas = (diplomas.indexOf("4") >= 0 || diplomas.indexOf("5") >= 0 || diplomas.indexOf("9") >= 0) ? 1 : null;

	    	// Saving the defaults means later reads, including clickbtnKeres, find them in the
	    	// file.
	    	StoreObject.writeObjectToFile(context, res, "SearchSendParameterek");
		}

		return res;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
		    int visibleItemCount, int totalItemCount) {
		// Only the member list triggers paging.
		switch (view.getId()) {
			case R.id.lvUser:
				// Example: firstVisibleItem 10 and visibleItemCount 8 give lastInScreen 18; with
				// 20 rows and userGetCount 20 the threshold is 20 - 5 = 15, so more rows load if
				// loaded < all.
				int lastInScreen = firstVisibleItem + visibleItemCount;
		            // Loads more when the last visible row passes count - userGetCount/4 and
		            // fewer members are loaded than the total.
		            if(lastInScreen > (listImageAdapter.getCount()-Enums.userGetCount/4) &&
		            		listImageAdapter.getLoadedCount() < listImageAdapter.getAllCount()) {
		
		                listImageAdapter.asyncAddItems();
		            }
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	public void clickbtnKeres(View view) {
		Intent i = new Intent(context,SearchActivity.class);

		// The stored filters, possibly null, go to the search screen; its answer arrives in
		// onActivityResult with request code 1.
		SearchSendParameterek ssp = (SearchSendParameterek)StoreObject.readObjectFromFile(context, "SearchSendParameterek");
		i.putExtra("Parameter", ssp);

		startActivityForResult(i,1);
	}
	
	public void clickbtnInfo(View view) {
	    Intent intent = new Intent(this, OfferInfoActivity.class);
	    startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // A null result is ignored. For request 1 the new filters are stored, a new adapter
	    // replaces the old one and loading restarts from the first page.
	    if (requestCode == 1 && data != null) {
			SearchSendParameterek s = (SearchSendParameterek)data.getSerializableExtra("Parameter");

			StoreObject.writeObjectToFile(context, s, "SearchSendParameterek");

			listImageAdapter = new ListImageAdapter(this, mode, s);
			((RandiApp)getApplication()).setListImageAdapter(listImageAdapter);
			
			lvUser.setAdapter(listImageAdapter);
			new GetFirstUsers().execute();
	    } else if (requestCode == 2 && data != null) {
	    	// For request 2 only the camera position is kept, for the next clickbtnMap.
	    	this.lastCameraPosition = data.getParcelableExtra("lastCameraPosition");
	    }
	}
	
	@Override
	protected void onPause() {
		// Clearing this makes the next map open start again from the last known location.
		this.lastCameraPosition = null;
		super.onPause();
	}
	
	public void clickbtnMap(View v){
		// GPS is tried before the network provider; if both give no fix, the extra sent to the map
		// is null.
		if(lastCameraPosition == null){
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			
			Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(l == null){
				l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if(l != null){
				LatLng ll = new LatLng(l.getLatitude(), l.getLongitude());
				// Zoom 16, tilt 0, bearing 0.
				lastCameraPosition = new CameraPosition(ll, 16.f, 0f, 0f);
			}
		}
		
		Intent i = new Intent(context, MapActivity.class);
		i.putExtra("lastCameraPosition", lastCameraPosition);
		startActivityForResult(i,2);
	}
	
	@Override
	public void onBackPressed() {
	    // Back first closes an open drawer, then returns any other mode to the Keres list, and
	    // only in Keres shows the exit dialog.
	    if(mDrawerGarment.isDrawerOpened()){
	    	mDrawerGarment.closeDrawer();
	    } else if(mode != Enums.ListMode.Keres.getValue()){
	        listaCick(Enums.ListMode.Keres, R.string.Kereses);
	    }
	    else{
	    	ExitDialog eDialog =  new ExitDialog(this);
        	eDialog.show();
	    }
	}

	@Override
	public void ProfileTutClick(View v) {
		// Steps 1 and 2 change the first image at once and the second after a 500 ms sleep on a
		// worker thread, posted back to the UI thread; step 3 hides the tutorial and stores the
		// seen flag.
		final ImageView ivTut1 = (ImageView) findViewById(R.id.ivTut1);
		final ImageView ivTut2 = (ImageView) findViewById(R.id.ivTut2);
		
		switch(tutorial){
		case 1:
			ivTut1.setImageResource(R.drawable.lista_tuti3);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ivTut2.setImageDrawable(getResources().getDrawable(R.drawable.lista_tuti4));
						}
					});
				}
			}).start();
			tutorial++;
			break;
		case 2:
			ivTut1.setImageResource(R.drawable.lista_tuti5);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ivTut2.setImageDrawable(getResources().getDrawable(R.drawable.lista_tuti6));
						}
					});
				}
			}).start();
			tutorial++;
			break;
		case 3:
			View tutorialLayout = findViewById(R.id.tutorialLayout);
			if(tutorialLayout.getVisibility() == View.VISIBLE){
				SetSharedBool("TutorialListSeen", true);
				tutorialLayout.setVisibility(View.GONE);
			}
			break;
		}
	}
	
	
	/**
	 * Sends a one-shot counter request; the response and any NetErrorException are ignored.
	 */
	private class ResetCounters extends AsyncTask<Bundle, Void, Bundle> {

		private Enums.ListMode listMode;
		
		public ResetCounters(Enums.ListMode listMode) {
			this.listMode = listMode;
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Bundle doInBackground(Bundle... b) {
			MinuteQueryRequest rq = new MinuteQueryRequest();
			rq.randijoysession = Enums.randisession;
			rq.session = Enums.session;
			// mode here is the activity's field, while listMode comes from the constructor.
			if (mode == Enums.ListMode.OFFER.getValue()) {
				rq.code = "ker_profil";
			} else {
				rq.code = "kap_kapcsolatokszama";
				rq.nullaz = 1;
				if (listMode == Enums.ListMode.Latott) {
					rq.kapcstipus = "lattam";
				} else {
					rq.kapcstipus = "kedvenc";
				}
			}

	    	XMLComm<MinuteQueryResponse> comm = new XMLComm<MinuteQueryResponse>();
	    	try {
				comm.SendData(rq, "https://mobile.service.example/index.php", MinuteQueryResponse.class);
			} catch (NetErrorException e) {
			}
	    	
	    	return null;
		}
		
		@Override
		protected void onPostExecute(Bundle result) {
		}
	}
	/**
	 * Loads the first page through the adapter behind a progress dialog; an empty result string
	 * means success, and any other string is an error or empty-list message.
	 */
	private class GetFirstUsers extends AsyncTask<Bundle, Void, String> {
		private ProgressDialog progressDialog;
		private final static int ERRORRESULT= 9;

		public GetFirstUsers() {
			progressDialog = new ProgressDialog(context);
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Bundle... b) {
			Log.d("GetFirstUsers", "doInBackground");
			int count;
			String res = "";
			try {
				SearchReceive mSR = listImageAdapter.getFirstUsers();
				// The server total is used first, and the list size is the fallback when the total
				// is 0.
				count = mSR.ossz;
				if (count == 0) {
					 if (mSR.felhasznalok!= null) count = mSR.felhasznalok.size(); else count = 0;
				}
				if (count == 0){
					// A server error code is the result: onlinefelh returns to login, any other code is toasted.
					if (mSR.hiba!=null && mSR.hiba.code.isEmpty() == false){
						res = mSR.hiba.code;
					} else {
						// With no error code, the empty-list message depends on the mode: Keres
						// and Kedvencem have their own texts, and the others share ureslista.
						switch(Enums.ListMode.values()[mode-1]) {
							case Keres :
								res = context.getString(R.string.nincstalalat);
								break;
							case Online:
								res = context.getString(R.string.ureslista);
								break;
							case Latott:
								res = context.getString(R.string.ureslista);
								break;
							case Kedvel:
								res = context.getString(R.string.ureslista);
								break;
							case Lattam:
								res = context.getString(R.string.ureslista);
								break;
							case Kedvencem:
								res = context.getString(R.string.nincskedvenc);
								break;
							case OFFER:
								res = context.getString(R.string.ureslista);
								break;
							case Letiltottam:
								res = context.getString(R.string.ureslista);
								break;
							default:
								res = mSR.hiba.code;
						}
					}
					
				}
			} catch (NetErrorException e) {
				// A network failure becomes the internet error message, which onPostExecute shows
				// as a toast.
				res = context.getString(R.string.interneterror);
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			try{
				// Any exception from dismiss is swallowed, so the result is still handled.
				progressDialog.dismiss();
			}catch(Exception e){}
			
			// On success the rows are redrawn, then asyncAddItems is called, the same call
			// onScroll uses for paging.
			if (result != null && result.equals("")) {
				listImageAdapter.notifyDataSetChanged();
				Log.d("GetFirstUsers", "onPostExecute");

				listImageAdapter.asyncAddItems();
			} else if (result != null && result.equals(context.getString(R.string.onlinefelh))) {
				Intent i = new Intent(context, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				setResult(ERRORRESULT, i);
				context.startActivity(i);
				((Activity)context).finish();
			} else {
	        	// Every other message is shown as a long toast.
	        	Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
			}
		}
	}
}

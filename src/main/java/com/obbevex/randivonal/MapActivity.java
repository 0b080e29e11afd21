/*
 * Shows the shared list adapter's users as map markers, merging users in the same cell of a 5×5
 * grid over the visible screen into one marker. Camera moves drive the flow: a jump of more than a
 * screen's width or height stores the new position, points the adapter's search there and
 * downloads users in a GetUsers task, while a zoom change only regroups loaded users. setUpMap
 * rebuilds the markers and a marker-to-group table shared with the adapter, which marker clicks
 * read. Back and the list button return the last camera position and detach the map from the
 * adapter.
 */
package com.obbevex.randivonal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.ListUser;
import com.obbevex.randivonal.Models.SearchReceiveFelhasznalo;
import com.obbevex.randivonal.Models.SearchSendParameterek;
import com.obbevex.randivonal.comm.NetErrorException;
import com.github.eddieringle.android.libs.undergarment.widgets.DrawerGarment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class MapActivity extends GAFragmentActivity implements GoogleMap.OnCameraChangeListener,GoogleMap.OnMarkerClickListener {
    private GoogleMap mMap;
    /**
     * Number of grid columns and rows laid across the visible screen; each cell becomes at most
     * one marker.
     */
    private final int GROUPNUM=5;
    private ListImageAdapter listImageAdapter;
    private Context context;
    /**
     * Maps each drawn marker to the group of users it stands for; rebuilt on every setUpMap,
     * handed to the adapter and looked up in onMarkerClick.
     */
    private Hashtable<Marker,POIGroup> markerList;
    private DrawerGarment mDrawerGarment;
    /**
     * Reference whose screen point decides between reloading and regrouping; it arrives in the
     * launching intent and is returned when leaving.
     */
    private CameraPosition lastCameraPosition=null;
    /**
     * True until the first regroup, so the first camera callback draws markers even without a zoom
     * change.
     */
    private boolean first=true;
    private MenuBadgeHandler menuBadgeHandler;
    
    /**
     * Tutorial step: 1 swaps in the next pair of images, 2 hides the tutorial for good.
     */
    private int tutorial=1;
    
    @Override
	protected void onPause() {
    	// The badge timer runs only while the screen is in the foreground; onResume starts it
    	// again.
    	menuBadgeHandler.stopTimer();
    	super.onPause();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDrawerGarment = new DrawerGarment(this, R.layout.menu);
        setContentView(R.layout.activity_map);
	    final ImageButton btnMenu = (ImageButton)findViewById(R.id.ibtnMenu);
        mDrawerGarment.setDrawerCallbacks(new DrawerGarment.IDrawerCallbacks() {
			
			@Override
			public void onDrawerOpened() {
				btnMenu.setImageResource(R.drawable.icon_menu_red);
			}
			
			@Override
			public void onDrawerClosed() {
				btnMenu.setImageResource(R.drawable.icon_menu);
				
			}
		});
        HeaderHandler hh = new HeaderHandler(this);
        hh.setActivationHeader();

	   
        context=this;
        this.listImageAdapter = ((RandiApp) getApplication()).getListImageAdapter();
        // A saved position makes setUpMapStufffff move straight there instead of geocoding the
        // profile's region.
        lastCameraPosition=getIntent().getParcelableExtra("lastCameraPosition");
        setUpMapIfNeeded();
        menuBadgeHandler = new MenuBadgeHandler(this);

        
        // GetSharedBool defaults to false, so the tutorial overlay shows on first run and until
        // ProfileTutClick stores the seen flag.
        final View tutorialLayout=findViewById(R.id.tutorialLayout);
        if(GetSharedBool("TutorialMapSeen"))
        {
        	tutorialLayout.setVisibility(View.GONE);
        }
        else
        {
        	tutorialLayout.setVisibility(View.VISIBLE);
        }

    }
    private boolean GetSharedBool(String key)
    {
        SharedPreferences settings = getSharedPreferences("RandiDatas", MODE_PRIVATE);    	
        return settings.getBoolean(key, false);
    }
    private void SetSharedBool(String name,boolean value)
    {
        SharedPreferences settings = getSharedPreferences("RandiDatas", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(name, value);
        // commit writes synchronously, so the flag is on disk before the tutorial layout is
        // hidden.
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        menuBadgeHandler.startTimer();
        // The map is obtained only once; later calls return at once because mMap is already set.
        setUpMapIfNeeded();
    }

    /**
     * Rebuilds every marker from scratch: clears the map, copies the adapter's users, buckets them
     * by screen cell, then draws one marker per bucket whose icon is ready.
     */
    private void setUpMap() {
		if(this.listImageAdapter!=null)
		{
	    	 mMap.clear();
	    	ArrayList<SearchReceiveFelhasznalo> felhasznalok;
	    	felhasznalok= new ArrayList<SearchReceiveFelhasznalo>(listImageAdapter.getFelhasznalok());
	    	
	    	Log.d("setUpMap felhasznalok",String.valueOf(felhasznalok.size()));
			HashMap<Integer, POIGroup> poiList=new HashMap<Integer, POIGroup>();
			markerList=new Hashtable<Marker, POIGroup>();
			// The new table is given to the adapter before filling, so both refer to the same
			// markers.
			listImageAdapter.setMarkerList(markerList);
			Projection proj=mMap.getProjection();
			boolean doGroup=true;
			int hashId=0;
		    for(SearchReceiveFelhasznalo f : felhasznalok)
		    {
		    	LatLng l=new LatLng(Double.valueOf(f.szelesseg),Double.valueOf(f.hosszusag));
				
				Point p=proj.toScreenLocation(l);
				Point p1=proj.toScreenLocation(proj.getVisibleRegion().farLeft);
				Point p2=proj.toScreenLocation(proj.getVisibleRegion().nearRight);
		    	// Cell size is the visible span divided by 5. Example: farLeft at screen (0,0) and
		    	// nearRight at (1000,1500) give xDiv 200 and yDiv 300, so a user at (450,700)
		    	// lands in column 2, row 2.
		    	int xDiv=(int) (0+(p2.x-p1.x)/(GROUPNUM*1.0));
		    	int yDiv=(int) (0+(p2.y-p1.y)/(GROUPNUM*1.0));
		    	int x=p.x/xDiv;
		    	// Integer division truncates toward zero, so points up to one cell beyond the left
		    	// or top edge share column or row 0 with on-screen points.
		    	int y=p.y/yDiv;
		    	POIGroup pg=null;
		    	if(doGroup) //grupositas
		    	{
		    		// Cell key: column 2, row 2 gives 2000002; keys stay distinct while the column
		    		// index stays below one million in size.
		    		hashId=1000000 * y + x;
			    	pg=poiList.get(hashId);
		    	}//ungrupositas
		    	else
		    	{
		    		hashId++;
		    	}
		    	if(pg==null)
		    	{
		    		// A group is created for the first user in a cell; later users in the same
		    		// cell join it.
		    		pg=new POIGroup(listImageAdapter.getUserCache(),this);
		    	}
		    	pg.add(f);
		    	poiList.put(hashId, pg);

		        
		    }
		    
			Log.d("setUpMap poilist",String.valueOf(poiList.size()));
		    Iterator<POIGroup> pi=poiList.values().iterator();
		    while(pi.hasNext())
		    {
		    	POIGroup p=pi.next();
		    	BitmapDescriptor icon=p.getIcon();
		    	if(icon==null) //ezt most nem rajzoljuk
		    	{
		    		// A group with no icon yet gets no marker now; its first user is queued on the
		    		// adapter's image loader instead.
		    		ListUser u=p.getFelhasznalok().get(0);
		    		this.listImageAdapter.getLoadImageThreadManager().add(u);
		    	}else{
					Marker m=mMap.addMarker(new MarkerOptions().position(p.getLatLng()).icon(icon));
					// Recorded so onMarkerClick can find the group behind the marker.
					markerList.put(m,p);
		    	}
		    }
		}

    }

    /***** Sets up the map if it is possible to do so *****/
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            listImageAdapter.setMap(mMap);
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMapStufffff();
            }
        }
    }
/***** This is where we can add markers or lines, add listeners or move the camera. *****/
    private void setUpMapStufffff() {
		mMap.setMyLocationEnabled(true); //mylocation layer
    	mMap.setOnCameraChangeListener(this);
    	mMap.setOnMarkerClickListener(this);
    	// With a saved target the camera returns there at the saved zoom; otherwise it is centred
    	// on the profile's region and city.
    	if(lastCameraPosition!=null && lastCameraPosition.target!=null)
    	{
    		CameraUpdate c = CameraUpdateFactory.newLatLngZoom(lastCameraPosition.target,lastCameraPosition.zoom);
	    	mMap.animateCamera(c);
    	}
    	else
    	{
    		Toast.makeText(getApplicationContext(), context.getString(R.string.a_terkepes_kereso_megfelelo_mukodesehez), Toast.LENGTH_LONG).show();
    		Geocoder coder = new Geocoder(this);
    		try {
    			
        		List<Address> address;
        		String regiovaros;
        		// The place name is "region, city", just one of them when they are equal, or
        		// whichever is non-empty, with the city as the last fallback.
        		if (Enums.userProfileData.regio!=null && !Enums.userProfileData.regio.equals("") && Enums.userProfileData.varos!=null && !Enums.userProfileData.varos.equals(""))
        		{
        			if (Enums.userProfileData.regio.equals(Enums.userProfileData.varos))
        				regiovaros= Enums.userProfileData.regio;
        			else
        				regiovaros= Enums.userProfileData.regio +", "+Enums.userProfileData.varos;
        		}
        		else if (Enums.userProfileData.regio!=null && !Enums.userProfileData.regio.equals(""))
        			regiovaros= Enums.userProfileData.regio;
        		else
        			regiovaros= Enums.userProfileData.varos;
        		// Only the best match is requested; no match leaves the camera where it is.
        		address = coder.getFromLocationName(regiovaros, 1);
				Log.d("regiovaros", regiovaros);

        		if(address != null && !address.isEmpty())
        		{
	    			Address l = address.get(0);
	    			LatLng ll = new LatLng(l.getLatitude(), l.getLongitude());
					// Zoom 16 with no tilt or bearing; only target and zoom are used below.
					CameraPosition cp=new CameraPosition(ll, (float) 16,0, 0);
		    		CameraUpdate c = CameraUpdateFactory.newLatLngZoom(cp.target,cp.zoom);
			        mMap.animateCamera(c);
        		}
	    	} catch (Exception e) {
		    	// Geocoder and lookup failures are only logged, leaving the camera unmoved.
		    	e.printStackTrace();
		    }
    	}
    }

	public void clickbtnMore(View v)
	{
		mGaTracker.sendEvent("Joy Randi", "ButtonPress", "48more", null);

		// false skips the first-page download, so the task only adds the adapter's next items and
		// redraws.
		new GetUsers(false).execute();
	}
	public void clickbtnList(View v)
	{
		// The map and marker table are detached so the adapter stops referring to this screen once
		// it finishes.
		listImageAdapter.setMap(null);
		listImageAdapter.setMarkerList(null);
		if(listImageAdapter.getFelhasznalok()!=null && listImageAdapter.getFelhasznalok().size()>0)
		{
			Log.d("MapActivity count",String.valueOf(listImageAdapter.getFelhasznalok().size()));

			Log.d("MapActivity first name",listImageAdapter.getFelhasznalok().get(0).kereszt);
		}
		Intent i = new Intent();
		i.putExtra("lastCameraPosition",lastCameraPosition);
		((Activity)context).setResult(Activity.RESULT_OK, i);
		finish();
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled, by the same detach-and-return steps as clickbtnList; any
        // other key returns false without reaching super.
        boolean handled=false;
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
    		listImageAdapter.setMap(null);
    		listImageAdapter.setMarkerList(null);
        	Intent i = new Intent();
    		i.putExtra("lastCameraPosition",lastCameraPosition);
    		((Activity)context).setResult(Activity.RESULT_OK, i);
            ((Activity)context).finish() ;
            handled=super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    
 
    public void clickbtnMenu(View v)
    {
    	mDrawerGarment.toggleDrawer();
	}
    
    public void clickProfil(View v) {
    	Intent i = new Intent(this,ProfileViewActivity.class);
    	i.putExtra("userid", -1);
    	startActivity(i);
    	finish();
	}


	/**
	 * Opens the list screen in the given mode with its title resource, then finishes this screen.
	 */
	private void listaCick(Enums.ListMode l,int titleResId) {
			Intent i = new Intent(getApplicationContext(), ListActivity.class);
			Bundle b = new Bundle();
			b.putInt("mode",l.getValue());
			b.putInt("titleResId",titleResId);
			i.putExtras(b);
			startActivity(i);
			finish();
	}


	public void clickButton3(View view) {
		Intent i = new Intent(getApplicationContext(), MessageListActivity.class);
		startActivity(i);
		finish();
		
	}

	public void clickButton1(View view) {
		listaCick(Enums.ListMode.Keres,R.string.Kereses);
	}

	public void clickButton2(View view) {
		listaCick(Enums.ListMode.Online,R.string.Online);
	}

	public void clickButton4(View view) {
		listaCick(Enums.ListMode.Latott,R.string.Latott);
	}
	public void clickButton5(View view) {
		listaCick(Enums.ListMode.Kedvel,R.string.Kedvel);
	}
	
	public void clickButton6(View view) {
		listaCick(Enums.ListMode.Lattam,R.string.Lattam);

	}

	public void clickButton7(View view) {
		listaCick(Enums.ListMode.Kedvencem,R.string.Kedvencem);
	}

	public void clickButtonOffer(View view) {
		listaCick(Enums.ListMode.OFFER,R.string.we_offer_them);
	}

    public void clickHelp(View v)
    {
    	Intent i = new Intent(getApplicationContext(), HelpActivity.class);
		startActivity(i);
		finish();
    }
    
	/**
	 * Decides between reloading and regrouping by comparing the new target's screen point with the
	 * saved target's.
	 */
	@Override
	public void onCameraChange(CameraPosition position) {
		mGaTracker.sendEvent("Joy Randi", "Event","MapMove", null);

		Projection proj=mMap.getProjection();
		Point cur=proj.toScreenLocation(position.target);
		Point last;
		if(lastCameraPosition==null)
		{
			// With no saved position the origin is used; the camera target projects to the view's
			// centre, inside the near-right corner, so the first callback normally regroups rather
			// than reloads.
			last=new Point(0, 0);
		}
		else
		{
			last=proj.toScreenLocation(lastCameraPosition.target);
		}
		Point p1=proj.toScreenLocation(proj.getVisibleRegion().nearRight);
		// nearRight projects to the view's bottom-right corner, i.e. its width and height.
		// Example: on a 1080×1600 view a horizontal move of 1200 pixels reloads, one of 500 does
		// not.
		if(Math.abs(cur.x-last.x)>p1.x || Math.abs(cur.y-last.y)>p1.y)	//letoltes
		{
			lastCameraPosition=position;
			SearchSendParameterek ssp=listImageAdapter.getSearchSendParameterek();
			// Search radius of 5000 around the new centre; the adapter refreshes with these
			// parameters before the task downloads.
			ssp.tavolsag=5000;

			LatLng c=position.target;
			String lat=Double.valueOf(c.latitude).toString();
			String lon=Double.valueOf(c.longitude).toString();
			ssp.gps_szelesseg=lat;
			ssp.gps_hosszusag=lon;

			this.listImageAdapter.refresh(ssp);
			
			// true makes the task fetch the first page for the new parameters before adding items
			// and redrawing.
			new GetUsers(true).execute();
		}
		else	//pontositas
		{
			// Small moves at the same zoom keep the current markers; only the first callback or a
			// zoom change regroups, since grid cells depend on zoom.
			if(first || lastCameraPosition.zoom!=position.zoom)
			{
				first=false;
				lastCameraPosition=position;
				setUpMap();
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		POIGroup pg=markerList.get(marker);
		
		// A single user opens that user's profile; a larger group opens a list of its users.
		if(pg.size()==1)
		{
			Intent i = new Intent(context,ProfileViewActivity.class);
			int userId=pg.getFelhasznalok().get(0).getKod();
			i.putExtra("userid", userId);
			context.startActivity(i);
		}else
		{
			Intent i = new Intent(context,ListUserGroupActivity.class);
			ArrayList<ListUser> users=pg.getFelhasznalok();
			// Each ListUser is copied field by field into the model the group list screen
			// receives, with coordinates turned back into strings.
			ArrayList<SearchReceiveFelhasznalo> felhasznalok=new ArrayList<SearchReceiveFelhasznalo>();
			for (ListUser u : users) {
				SearchReceiveFelhasznalo f=new SearchReceiveFelhasznalo();
				f.csomag2007tipus = u.getCsomag2007tipus();
				f.foto = u.getFoto();
				f.kereszt = u.getNev();
				f.kod = u.getKod();
				f.randitiplogin = u.getRanditiplogin();
				f.online = u.getOnline();
				f.szelesseg = String.valueOf(u.getLat());
				f.hosszusag = String.valueOf(u.getLon());
				f.randijoypoz=u.getRandijoypoz();
				f.kepoldal=u.getKepoldal();
				felhasznalok.add(f);
			}
			i.putExtra("felhasznalok", felhasznalok);
			 startActivity(i);

		}
		// Returning false lets the map also apply its default marker-click behaviour.
		return false;
	}
    /**
     * Runs the download off the main thread behind a progress dialog, then rebuilds the markers on
     * the main thread.
     */
    private class GetUsers extends AsyncTask<Bundle, Void, Bundle> {
		private ProgressDialog pd;
		/**
		 * The task's own flag, separate from the activity's field; true means download the first
		 * page before adding items.
		 */
		private boolean first=false;
		//download=false csak beallitja a paramsszet
		public GetUsers(boolean first) {
			super();
			pd=new ProgressDialog(context);
			this.first=first;
		}
		@Override
		protected void onPreExecute() {
			pd.show();
		}
		@Override
		protected Bundle doInBackground(Bundle... params) {
			if(first)
			{
				try {
					// A network error is swallowed and the item sync still runs.
					listImageAdapter.getFirstUsers();
				} catch (NetErrorException e) {}
			}
			
			// Adds the adapter's next items, whatever the flag.
			listImageAdapter.syncAddItems();
			return null;
		}
		@Override
		protected void onPostExecute(Bundle result) {
			try {
				// Dismissal errors are ignored so the markers are still redrawn.
				pd.dismiss();
			} catch (Exception e) {
			}
			setUpMap();
		}
	}
    
    /**
     * Advances the map tutorial one step per tap.
     */
    public void ProfileTutClick(View v) {
	    final ImageView ivTut1=(ImageView) findViewById(R.id.ivTut1);
	    final ImageView ivTut2=(ImageView) findViewById(R.id.ivTut2);
    	switch (tutorial) {
		case 1:
			ivTut1.setImageResource(R.drawable.terkep_tuti3);
	        // After half a second a background thread posts the second image change to the UI
	        // thread, the only thread allowed to touch views.
	        new Thread(new Runnable() {
	            public void run() {
	                try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	                runOnUiThread(new Runnable() {
	                    public void run() {
		                    try
		                    {
		                    	ivTut2.setImageDrawable(getResources().getDrawable(R.drawable.terkep_tuti4));

		                    }
		                    catch(Throwable t)
		                    {
		                        t.printStackTrace();
		                    }
	                    }
	                });
	            }
	        }).start();
			tutorial++;
			break;
		case 2:
			View tutorialLayout=findViewById(R.id.tutorialLayout);
			if(tutorialLayout.getVisibility()==View.VISIBLE)
			{
				// Stored so onCreate hides the tutorial on later launches.
				SetSharedBool("TutorialMapSeen", true);
				tutorialLayout.setVisibility(View.GONE);
				break;
			}
			
		// Taps after the tutorial is hidden do nothing.
		default:
			break;
		}
    	
    }
}

/*
 * Shows one user's position on a map. onCreate copies the intent extras into a ListUser, then
 * setUpMapIfNeeded takes the map from the layout's map fragment and, only when a map is returned,
 * starts GetUser. GetUser loads the user's thumbnail and builds a marker icon from it off the UI
 * thread through a UserCache and a POIGroup. Its onPostExecute places that marker at the user's
 * coordinates and zooms the camera in. The user field is shared by the activity and the task, and
 * onCreate fills it before the task is started.
 */
package com.obbevex.randivonal;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.ListUser;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ProfileMapActivity extends GAFragmentActivity {

    private GoogleMap mMap;
    private Context context;

	private ListUser user=null;
	private TextView tvTitle=null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_profile_map);
		
		HeaderHandler gh=new HeaderHandler(this);
		gh.setActivationHeader();
        
        context=this;
		
		// The activity must be started with extras, because they are read here without a null
		// check.
		Bundle extras = getIntent().getExtras();
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(extras.getString("title"));
		
		user = new ListUser();
		user.setFoto(extras.getString("foto"));
		// The file URL is built from the "foto" extra, so a missing "foto" leaves "null" inside
		// the URL.
		user.setFile("http://www.datingsite.example/photo/member" + user.getFoto() + "_t.jpg");
		// If "szelesseg" or "hosszusag" is missing or not a number, the exception is swallowed and
		// the coordinates keep whatever ListUser already held. If only the second fails, just the
		// latitude is set.
		try {
    		user.setLat(Double.valueOf(extras.getString("szelesseg")));
    		user.setLon(Double.valueOf(extras.getString("hosszusag")));
    	} catch (Exception e) {}
		user.setRandijoypoz(extras.getInt("randijoypoz"));
		user.setCsomag2007tipus(extras.getInt("tipus"));
		user.setOnline(extras.getInt("online"));
		user.setKod(extras.getInt("kod"));
		// getInt gives 0 for a missing key, so kepoldal holds 0 rather than null when the extra is
		// absent.
		Integer kepoldal = extras.getInt("kepoldal");
		user.setKepoldal(kepoldal);
		Log.d("kepoldal", kepoldal == null ? "null" : kepoldal.toString());
        
        setUpMapIfNeeded();
    }
    
    
    private void setUpMapIfNeeded() {
        // Once mMap is set, later calls do nothing, so the marker task starts at most once per
        // map. If getMap returns null, neither the marker nor the camera move happens.
        if (mMap == null) {
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            if (mMap != null) {
            	mMap.setMyLocationEnabled(true);
                new GetUser().execute();
            }
        }
    }

	public void clickbtnList(View v)
	{
		finish();
	}
    
    private class GetUser extends AsyncTask<Bundle, Void, Boolean> {
        
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Bundle... params) {
        	// This runs on the background thread, so the bitmap load, the cache and the icon
        	// building stay off the UI thread.
        	Bitmap bm = Utils.loadBitmap(user.getFile());
        	user.setImage(bm);
        	UserCache uc = new UserCache();
        	uc.addUser(user);
        	POIGroup pg = new POIGroup(uc,context);
        	pg.add(user);
    		BitmapDescriptor bd = pg.getIcon();
    		user.setIcon(bd);
    		
    		return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
        	// Any exception while adding the marker or moving the camera is swallowed, and the map
        	// is then left without a marker. On success the camera zooms to level 15, centred on
        	// the marker.
        	try {
        		LatLng ll = new LatLng(user.getLat(), user.getLon());
            	mMap.addMarker(new MarkerOptions().position(ll).icon(user.getIcon()));
        		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(ll, 15);  
        		mMap.animateCamera(cameraUpdate);
        	} catch (Exception e) {
        	}
        }
    }
}

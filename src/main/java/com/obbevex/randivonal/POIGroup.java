/*
 * Groups the users that share one map marker, keeps their average position and builds the marker
 * icon. Users come in either as raw search results, which add() copies into ListUser objects with
 * defaults for missing fields, or as ready ListUser objects. Each add also updates the online and
 * platina flags that getIcon() reads later. getIcon() draws a photo pin when the group has one
 * member and a numbered pin otherwise, then adds an online badge if any member is online.
 */
package com.obbevex.randivonal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.ListUser;
import com.obbevex.randivonal.Models.SearchReceiveFelhasznalo;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class POIGroup {
	private ArrayList<ListUser> felhasznalok = new ArrayList<ListUser>();
	private UserCache userCache;
	private Context context;
	/**
	 * Becomes true once any added user has online value 1, and nothing resets it.
	 */
	private boolean online = false;
	/**
	 * Read by getIcon() to choose between the two sets of pin art.
	 */
	private boolean platina = false;
	
	public POIGroup(UserCache cache, Context ctx){
		this.userCache = cache;
		this.context = ctx;
	}
	
	public void add(SearchReceiveFelhasznalo f){
		// Stays empty when the user has no photo, and getIcon() then treats the user as having no
		// cached image to draw.
		String url = "";
		if (f.foto != null && !f.foto.equals(""))
		{
			url = "http://www.photos.example/photo/user"+f.foto+"_t.jpg";
		}
		ListUser u = new ListUser();
		// A missing package type or online status becomes -1, so the later == checks never unbox a
		// null.
		u.setCsomag2007tipus(f.csomag2007tipus == null?-1:f.csomag2007tipus.intValue());
		u.setFile(url);
		u.setNev(f.kereszt);
		u.setPos(-1);
		u.setKod(f.kod);
		u.setRanditiplogin(f.randitiplogin);
		u.setOnline(f.online != null?f.online.intValue():-1);
		u.setLat(f.szelesseg);
		u.setLon(f.hosszusag);
		u.setRandijoypoz(f.randijoypoz);
		u.setFoto(f.foto);
		u.setKepoldal(f.kepoldal);
		felhasznalok.add(u);

		// use the null-safe values stored on the list user
		online = online || u.getOnline() == 1;
		platina = platina || u.getCsomag2007tipus() == 2;
		
	}
	public void add(ListUser f){
		felhasznalok.add(f);
		online = online || f.getOnline() == 1;
		platina = felhasznalok.size() == 1 && f.getCsomag2007tipus() == 2;
	}
	
	public LatLng getLatLng(){
		double lat = 0d;
		double lng = 0d;
		for(ListUser f : felhasznalok){
			lat += f.getLat();
			lng += f.getLon();
		}
		// Plain average of the coordinates: users at lat 47.0 and 47.2 give 47.1. With no users
		// this is 0/0, which yields NaN.
		lat = lat / (double)size();
		lng = lng / (double)size();
		return new LatLng(lat, lng);
	}
	
	public BitmapDescriptor getIcon(){
		Bitmap bmp;
		BitmapDescriptor res = null;
		Bitmap bmpTarget = null;
		if (size() == 1)
		{
			Bitmap image = null;
			ListUser f = felhasznalok.get(0);
			// kit marks a user whose photo must come from the cache, meaning a non-empty file and
			// kepoldal 2. Otherwise poz keeps its default of 2.
			boolean kit = false;
			int poz = 2;
			if (f.getFile() != null && !f.getFile().equals(""))
			{
				if (f.getKepoldal() == 2)
				{
					kit = true;
				}
				
			}
			if (kit)
			{
				ListUser user = userCache.getUser(f.getKod());
				if (user != null)
					image = user.getImage();
				poz = f.getRandijoypoz();
			}
			// When a photo is expected but not cached yet, nothing is drawn and the method returns
			// null.
			if (image != null || !kit)
			{
				if (platina) {
					bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_pin_color);
				}
				else{
					bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_pin_empty);
				}
				// The drawing helper receives the other of the two nem values, not the signed-in
				// user's own value.
				String osztrend = "férfi";
				if (Enums.userProfileData.nem.equals("férfi"))
				{
					osztrend = "nő";
				}
				bmpTarget = Utils.drawUserCircleToBackground(context, image, bmp, 13, poz, osztrend);
			}
			
			
		}
		else{
			if (platina) {
				bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.poi_platina);
			}
			else{
				bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_pin);
			}

			
			// Canvas needs a mutable bitmap and decoded resources can be immutable, so the count
			// is drawn on a copy.
			bmpTarget = bmp.copy(bmp.getConfig(), true);
			
			Canvas c = new Canvas(bmpTarget);
			Paint p = new Paint();
			p.setColor(Color.BLACK);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
					.getMetrics(displayMetrics);
			p.setTextSize(Utils.getFontMultiplier(20, displayMetrics.densityDpi));
			Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);
			p.setTypeface(tf);
			int fontWidth = bmp.getWidth() / 10;
			// The text moves left by a tenth of the pin width per digit. A 100 px wide pin with 12
			// users gives fontWidth 10, two digits and posShift 20, so the text starts at x 30.
			int posShift = fontWidth * ((int)(Math.floor(Math.log10(size())) + 1));
			c.drawText(String.valueOf(size()), (bmp.getWidth() / 2) - posShift, bmp.getHeight() * 0.4f, p);
			
			
		}
		
		if (bmpTarget != null)
		{
			if (online)
			{
				Bitmap bmpO = BitmapFactory.decodeResource(context.getResources(), R.drawable.online10);
				Canvas c = new Canvas(bmpTarget);
				Paint p = new Paint();
				p.setColor(Color.BLACK);
				// The badge is centred horizontally, with its top at 60% of the marker height,
				// below the count whose baseline is at 40%.
				c.drawBitmap(bmpO, (bmpTarget.getWidth() / 2) - (bmpO.getWidth() / 2), bmpTarget.getHeight() * 0.6f, p);
			}
			res = BitmapDescriptorFactory.fromBitmap(bmpTarget);
		}
		return res;
	}
	
	public int size(){
		return felhasznalok.size();
	}
	
	/**
	 * Returns the live list, so callers that change it bypass the flag updates done in add().
	 */
	public ArrayList<ListUser> getFelhasznalok(){
		return felhasznalok;
	}
}

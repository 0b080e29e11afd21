/*
 * Reads the device's last known position and writes it into shared static fields of Enums, then
 * asks the server for the matching city and region. refreshEnumLatLon should run before
 * refreshEnumCityCounty, because the latter sends whatever Enums.GPSLat and GPSLon hold at that
 * moment. getLastBestLocation also caches its pick in the location field.
 */
package com.obbevex.randivonal.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.obbevex.randivonal.Enums;
import com.obbevex.randivonal.Models.CityCountyRequest;
import com.obbevex.randivonal.Models.CityCountyResponse;
import com.obbevex.randivonal.comm.XMLComm;

public class LocationManagerCustom {
	
	private Location location = null;
	private Context context;
	
	public LocationManagerCustom(Context context) {
		super();
		this.context = context;
	}
	
	public void refreshEnumLatLon() {
		getLastBestLocation();
		// With no fix from either provider, the earlier Enums coordinates stay as they were.
		if (location != null) {
			Enums.GPSLat = String.valueOf(location.getLatitude());
			Enums.GPSLon = String.valueOf(location.getLongitude());
		}
	}
	
	public void refreshEnumCityCounty() {
		XMLComm<CityCountyResponse> comm = new XMLComm<CityCountyResponse>();
		CityCountyRequest request = new CityCountyRequest();
		request.session = Enums.session;
		request.szelesseg = Enums.GPSLat;
		request.hosszusag = Enums.GPSLon;
		
		CityCountyResponse response = null;
		try {
			response = comm.SendData(request, "https://api.example/index.php", CityCountyResponse.class);
			// A null response throws here and, like any request failure, is swallowed, so City and
			// CountyId keep their old values.
			Enums.City = response.varos;
			Enums.CountyId = response.regio;
		} catch (Exception e) {
		}
	}
	
	// Picks the more recent of the last known GPS and network locations
	public Location getLastBestLocation() {
		LocationManager locationManager = (LocationManager) context.
		                                                           getSystemService(Context.LOCATION_SERVICE);
		Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location locationNet = locationManager.
		                                       getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		
		long GPSLocationTime = 0;
		if (locationGPS != null) {
			GPSLocationTime = locationGPS.getTime();
		}
		
		long NetLocationTime = 0;
		
		if (locationNet != null) {
			NetLocationTime = locationNet.getTime();
		}
		// A missing fix counts as time 0, and GPS wins only when it is strictly newer. For
		// example, GPS 1000 and network 1500 picks network. Ties, including both missing, pick
		// network, which may be null.
		if (0 < GPSLocationTime - NetLocationTime) {
			Log.d("GPS", "GPSjel: " + String.valueOf(GPSLocationTime));
			location = locationGPS;
		} else {
			Log.d("GPS", "NETjel: " + String.valueOf(NetLocationTime));
			location = locationNet;
		}
		return location;
	}
	
}

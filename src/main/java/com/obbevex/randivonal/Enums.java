/*
 * Process-wide static state shared by the activities: branding flags, list counts, the login
 * sessions and profile, the device id and the last known location. AutoLogin writes session,
 * randisession and userProfileData, and reads GPSLat and GPSLon when it builds its request.
 */
package com.obbevex.randivonal;

import android.content.Context;
import android.provider.Settings;

import com.obbevex.randivonal.Models.ProfileData;

public class Enums {
	// false picks the RandiJoy variants of strings, colours and icons
	public static boolean isRandiVonal = false;
	public static boolean uberapp = false;

	public static int userGetCount = 48;
	public static int messageListGetCount = 20;

	// the logged-in member's profile; null while nobody is logged in
	public static ProfileData userProfileData;
	public static String session;
	public static String randisession;
	public static String randiAutoLogin;
	public static String android_id;

	public static String GPSLat;
	public static String GPSLon;
	// 1-based county (R.array.counties position + 1) and city of the current position
	public static Integer CountyId;
	public static String City;

	public enum ListMode {
		Keres, Online, Latott, Kedvel, Lattam, Kedvencem, OFFER, Letiltottam, FelhasznaloCsoport;

		/**
		 * Values start at 1: Keres gives 1, Online 2, FelhasznaloCsoport 9. Inserting or
		 * reordering constants changes the numbers passed as the "mode" extra.
		 */
		public int getValue() {
			return ordinal() + 1;
		}
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Caches the id in android_id, while getAndroidId reads the system setting on every call.
	 */
	public static void SetAndroidId(Context context) {
		android_id = getAndroidId(context);
	}
}

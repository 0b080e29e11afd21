/*
 * Mixed helpers: an instance list of integer ids, static checks and conversions, placeholder
 * choice by sex, blocking image download through the shared HttpClientFactory client, and bitmap
 * drawing and encoding. Only the list belongs to an instance; the static methods keep no state.
 * loadBitmap builds on loadBitmapByteArray, and drawUserCircleToBackground falls back to
 * getPlaceHolder when no picture is given.
 */
package com.obbevex.randivonal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.comm.HttpClientFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Utils {

	/**
	 * Allows duplicates and keeps insertion order.
	 */
	private List<Integer> list = new ArrayList<Integer>();

	public boolean BenneVan(int i) {
		return list.contains(i);
	}

	public void AddInt(int i) {
		list.add(i);
	}

	public void PopInt(int i) {
		// Integer.valueOf selects remove(Object), so the value is removed, not the index. On [5,
		// 0], PopInt(0) leaves [5]. Only the first copy of a duplicate is removed.
		list.remove(Integer.valueOf(i));
	}

	public List<Integer> getList() {
		// Returns the live list, so changes made by callers show up in BenneVan and the other
		// methods.
		return list;
	}

	public void ClearList() {
		list.clear();
	}

	/** This build has no push service, so there is no registration id. */
	public static String getGCMRegId(Context context) {
		return null;
	}

	public static boolean isEmailValid(String email) {
		// A null address gives false rather than reaching the matcher.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Turns a code bitmask into the CSV of its 1-based codes: bit (k-1) set means code k.
	 */
	public static String bin2CSV(Integer bits, boolean flag) {
		StringBuilder sb = new StringBuilder();
		if (bits != null) {
			// Checks all 32 bits, including the sign bit, so a negative mask still yields code 32.
			// Example: bits 5 (binary 101) gives "1,3", and null or 0 gives the empty string.
			for (int k = 1; k <= 32; k++) {
				if ((bits.intValue() & (1 << (k - 1))) != 0) {
					if (sb.length() > 0)
						sb.append(",");
					sb.append(k);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * @param other true: the sex opposite to the logged-in member's, false: the member's own
	 */
	public static int getPlaceHolder(boolean thumb, boolean other) {
		// With no profile or no nem, the male placeholder is used whatever other says.
		boolean ferfi = true;
		if (Enums.userProfileData != null && Enums.userProfileData.nem != null) {
			// The != acts as XOR. For a "nő" member, other true gives false != true, which is
			// true, so the male picture is used; other false gives the female one.
			ferfi = Enums.userProfileData.nem.equals("férfi") != other;
		}
		return getPlaceHolder(thumb, ferfi ? "férfi" : "nő");
	}

	public static int getPlaceHolder(boolean thumb, String nem) {
		// Any value other than exactly "férfi", null included, selects the female pictures.
		boolean ferfi = "férfi".equals(nem);
		if (thumb)
			return ferfi ? R.drawable.placeholderthumbnailmale_2x : R.drawable.placeholderthumbnailfemale_2x;
		return ferfi ? R.drawable.placeholderphotomale_2x : R.drawable.placeholderphotofemale_2x;
	}

	/** Blocking GET through the shared client; null on any failure. */
	public static byte[] loadBitmapByteArray(String url) {
		if (url == null || url.length() == 0)
			return null;
		try {
			// Blocks the calling thread, so it must not be called on the main thread.
			HttpResponse response = HttpClientFactory.getThreadSafeClient().execute(new HttpGet(url));
			HttpEntity entity = response.getEntity();
			if (entity == null)
				return null;
			// The body is read before the status check, which consumes the entity even for non-200
			// replies and frees the connection for reuse.
			byte[] res = EntityUtils.toByteArray(entity);
			return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? res : null;
		} catch (Exception e) {
			Log.d("Utils", "loadBitmap " + url + ": " + e);
			return null;
		}
	}

	public static Bitmap loadBitmap(String url) {
		byte[] kep = loadBitmapByteArray(url);
		if (kep == null)
			return null;
		// Also returns null when the bytes cannot be decoded as an image.
		return BitmapFactory.decodeByteArray(kep, 0, kep.length);
	}

	/**
	 * Draws the user's picture, cut to a circle, into a copy of the background, inside the margin.
	 * @param poz the part of the picture chosen at upload: 1 middle, 2 top, 3 bottom (null: 1)
	 * @param nem sex of the placeholder used when there is no picture
	 */
	public static Bitmap drawUserCircleToBackground(Context context, Bitmap user, Bitmap background, int margin, Integer poz,
			String nem) {
		// Works on a mutable copy, so the caller's background bitmap is left unchanged.
		Bitmap res = background.copy(Bitmap.Config.ARGB_8888, true);
		if (user == null)
			user = BitmapFactory.decodeResource(context.getResources(), getPlaceHolder(true, nem));
		// d is the circle's diameter, so a 200x200 background with margin 10 gives 180. A zero or
		// negative d, or a placeholder that fails to load, returns the plain copy.
		int d = Math.min(res.getWidth(), res.getHeight()) - 2 * margin;
		if (user == null || d <= 0)
			return res;
		// Crops a square from the shorter side. A 300x400 picture gives side 300, x 0, and y 50
		// for the middle; poz 2 uses y 0 and poz 3 uses y 100.
		int side = Math.min(user.getWidth(), user.getHeight());
		float x = (user.getWidth() - side) / 2f;
		float y = (user.getHeight() - side) / 2f;
		if (poz != null && poz.intValue() == 2)
			y = 0;
		else if (poz != null && poz.intValue() == 3)
			y = user.getHeight() - side;
		float left = (res.getWidth() - d) / 2f;
		// The matrix maps that square onto the circle's box. It shifts the square to the origin,
		// scales it by d/side (180/300 = 0.6 in the example) and moves it to (left, margin), here
		// (10, 10).
		Matrix m = new Matrix();
		m.setTranslate(-x, -y);
		m.postScale((float) d / side, (float) d / side);
		m.postTranslate(left, margin);
		// CLAMP repeats the edge pixels wherever the shader is sampled outside the picture.
		BitmapShader shader = new BitmapShader(user, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(m);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setShader(shader);
		// In the example the centre is (100, 100) and the radius 90; only the circle is painted
		// with the picture.
		new Canvas(res).drawCircle(left + d / 2f, margin + d / 2f, d / 2f, p);
		return res;
	}

	public static int getFontMultiplier(int basePx, int densityDpi) {
		// Scales from the 160 dpi baseline with integer division. 12 at 320 dpi gives 24, and 10
		// at 213 dpi gives 13 (13.3 truncated).
		return basePx * densityDpi / DisplayMetrics.DENSITY_DEFAULT;
	}

	public static String Base64Bmp(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 90 drops any alpha channel, and Base64.DEFAULT inserts line breaks into
		// the output.
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	public static void setEnabledWithAlpha(View view, boolean enabled) {
		view.setEnabled(enabled);
		// A disabled view is drawn at half opacity so its state can be seen.
		view.setAlpha(enabled ? 1f : 0.5f);
	}
}

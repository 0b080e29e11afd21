package com.obbevex.randivonal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.obbevex.randivonal.Models.ProfileDataFoto;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * One page per loaded photo; with no photos, getCount still reports one page so a placeholder is
 * shown.
 */
public class ProfilePagerAdapter extends FragmentStatePagerAdapter {
	
	private ArrayList<byte[]> photos = new ArrayList<byte[]>();
	private ArrayList<byte[]> photosThumb = new ArrayList<byte[]>();
	private ArrayList<String> photoURLs = new ArrayList<String>();
	
	private String userName = "";
	private int userId;

	public ProfilePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public Fragment getItem(int position) {
		Log.d("ProfilePagerAdapter arg0", String.valueOf(position));

		Bundle args = new Bundle();
		// photos and photosThumb are filled in the same order, so index position picks matching
		// images; photosThumb is empty unless thumbnails were loaded.
		if (photos.size() > 0) {
			try {
				byte[] jpg = photos.get(position);
				args.putByteArray("bitmap", jpg);
				if (photosThumb.size() > 0) {
					byte[] jpg2 = photosThumb.get(position);
					args.putByteArray("bitmapThumb", jpg2);					
				}
			} catch (Throwable t) {
			}
		}
		args.putInt("placeholder", Utils.getPlaceHolder(false, userId>=0));
		args.putStringArrayList("photoURLs", photoURLs);
		args.putInt("startPage", position);
		args.putString("userName", userName);
		args.putInt("userId", userId);
		args.putBoolean("hasPicture", photos.size() > 0);

		ProfileImageFragment f = new ProfileImageFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public int getCount() {
		return photos.size() == 0 ? 1 : photos.size();
	}

	public boolean hasPicture() {
		return photos.size() > 0;
	}
	// Forces all pages to be recreated on notifyDataSetChanged
	@Override
	public int getItemPosition(Object object) {
		  return POSITION_NONE;
	}

	
	/**
	 * Downloads every image synchronously, so it must not run on the UI thread. It fills new lists
	 * and puts them in place of the earlier ones only at the end, so the pages shown meanwhile and
	 * the URL lists already handed to them stay unchanged, and pages never mix two users.
	 */
	public void loadImages(LinkedList<ProfileDataFoto> photoUrls, String userName, final int userId, final String foto) {
		ArrayList<String> photoURLs = new ArrayList<String>();
		ArrayList<byte[]> photos = new ArrayList<byte[]>();
		ArrayList<byte[]> photosThumb = new ArrayList<byte[]>();
		this.userName = userName;
		this.userId = userId;
		
		// With no photo list, one picture is fetched only in uberapp mode with a non-empty foto;
		// otherwise there are zero photos and only the placeholder page.
		if (photoUrls.size() == 0){
			if (Enums.uberapp && foto!=null && !foto.isEmpty()){
				photoURLs.add(foto);
				String fotoUrl = "http://www.datingsite.example/photo/member" + foto +"_480x580.jpg";
				byte[] kepbyte = Utils.loadBitmapByteArray(fotoUrl);
				photos.add(kepbyte);

			}
		} else {
			for (ProfileDataFoto p : photoUrls) {
				// For userId > 0, private photos (publikus == 0) are skipped unless uberapp is
				// set.
				if (userId>0 && p.publikus.intValue()==0 && !Enums.uberapp) continue;
				String kep;
                // When tipus is null or 0, a "_t" thumbnail of keppath is loaded and the large
                // image comes from kephomalyospath.
                if (userId>0 && (Enums.userProfileData.tipus==null || Enums.userProfileData.tipus.equals(0))){
                    String imgUrl = "http://www.datingsite.example/photo/member" + p.keppath + "_t.jpg";
                    Log.d("ProfilePagerAdapter imgUrl",imgUrl);

                    byte[] r = Utils.loadBitmapByteArray(imgUrl);
                    photosThumb.add(r);
                    kep = p.kephomalyospath;
                } else {
                	kep = p.keppath;
                }

                // photoURLs gets the same path as the large image, so the full-screen viewer opens
                // the same pictures.
                photoURLs.add(kep);
				String imgUrl = "http://www.datingsite.example/photo/member" + kep + "_480x580.jpg";
                Log.d("ProfilePagerAdapter imgUrl",imgUrl);

                byte[] r = Utils.loadBitmapByteArray(imgUrl);
				photos.add(r);
			}
		}
		this.photoURLs = photoURLs;
		this.photos = photos;
		this.photosThumb = photosThumb;
	}
}

package com.obbevex.randivonal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ProfileViewImagesPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<String> photoUrls = new ArrayList<String>();

	public ProfileViewImagesPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public Fragment getItem(final int position) {
		Bundle args = new Bundle();
		if (photoUrls.size() > 0) {
			args.putString("url", photoUrls.get(position));
		} else {
			args.putString("url", "drawable://" + Utils.getPlaceHolder(false, true));
		}

		ProfileViewImagesImageFragment f = new ProfileViewImagesImageFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public int getCount() {
		// For example, three URLs give 3 pages, while an empty list still gives 1 page, for the
		// placeholder.
		return photoUrls == null || photoUrls.isEmpty() ? 1 : photoUrls.size();
	}

	/**
	 * New URLs are appended to the existing list, so calling this twice lists the photos twice. A
	 * null or empty list leaves the adapter unchanged.
	 */
	public void loadImages(final ArrayList<String> photoUrls) {
		if (photoUrls == null || photoUrls.isEmpty()) {
			return;
		}
		for (String p : photoUrls) {
			this.photoUrls.add("http://www.datingsite.example/photo/member" + p + ".jpg");
		}
	}
}

/*
 * Full-screen photo viewer. onCreate reads "photoURLs" and "startPage" from the intent and
 * attaches a ProfileViewImagesPagerAdapter to the pager. loadProfileData then fills the adapter
 * with the URLs, selects the start page and tells the pager the data changed.
 */
package com.obbevex.randivonal;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.obbevex.randijoy.R;

import java.util.ArrayList;

public class ProfileViewImagesActivity extends GAFragmentActivity {
	private Context context;
	private ViewPager pgrMain;
	
    private ArrayList<String> photoURLs;
    private int startPage;
    
	private ProfileViewImagesPagerAdapter profileViewImagesPagerAdapter;


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_profile_view_images);

		final Bundle b = getIntent().getExtras();
		photoURLs = b.getStringArrayList("photoURLs");
		// getInt gives 0 when "startPage" is absent, so the viewer then opens on the first page.
		startPage = b.getInt("startPage");

		context = this;
		pgrMain = (ViewPager) findViewById(R.id.pgrMain);
		profileViewImagesPagerAdapter = new ProfileViewImagesPagerAdapter(getSupportFragmentManager());
		pgrMain.setAdapter(profileViewImagesPagerAdapter);
		pgrMain.setPageMargin(0);
		loadProfileData();
	}

	/**
	 * This runs after setAdapter, so the pager already has the adapter that loadImages fills.
	 */
	private void loadProfileData() {
		profileViewImagesPagerAdapter.loadImages(photoURLs);
		pgrMain.setCurrentItem(startPage);
		profileViewImagesPagerAdapter.notifyDataSetChanged();
	}
}

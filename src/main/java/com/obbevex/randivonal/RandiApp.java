/*
 * The single Application instance holds state that several activities share. It sets up the image
 * loader once per process with the same thread-safe HTTP client that Utils.loadBitmapByteArray
 * uses.
 */
package com.obbevex.randivonal;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.HttpClientImageDownloader;
import com.obbevex.randivonal.comm.HttpClientFactory;

public class RandiApp extends Application {
	// the current member list, which the map shows as well
	private ListImageAdapter listImageAdapter;
	// the cropped picture handed from UploadPhotoActivity to UploadPhoto2Activity
	private Bitmap uploadBmp;

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any activity is created, so ImageLoader is ready before any screen asks it
		// to load an image.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new HttpClientImageDownloader(this, HttpClientFactory.getThreadSafeClient())).build());
	}

	public ListImageAdapter getListImageAdapter() {
		return listImageAdapter;
	}

	public void setListImageAdapter(ListImageAdapter listImageAdapter) {
		this.listImageAdapter = listImageAdapter;
	}

	public Bitmap getUploadBmp() {
		return uploadBmp;
	}

	public void setUploadBmp(Bitmap uploadBmp) {
		this.uploadBmp = uploadBmp;
	}
}

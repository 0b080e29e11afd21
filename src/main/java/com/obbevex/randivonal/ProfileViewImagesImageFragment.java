/*
 * Shows one zoomable photo whose address comes in the "url" argument. Universal Image Loader loads
 * it into the PhotoView with memory and disc caching. The progress bar appears when loading starts
 * and is hidden on completion, failure or cancellation. The close button finishes the whole
 * hosting activity, not just this page.
 */
package com.obbevex.randivonal;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.obbevex.randijoy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

public class ProfileViewImagesImageFragment extends Fragment {
	ProgressBar pbLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.profileviewimagesview, container, false);
		PhotoView pvPhoto = (PhotoView) rootView.findViewById(R.id.pvPhoto);
		pbLoading = (ProgressBar) rootView.findViewById(R.id.pbLoading);

		String url = getArguments().getString("url");

		ImageLoader il = ImageLoader.getInstance();

		// RGB_565 stores each pixel in 2 bytes instead of the 4 bytes of ARGB_8888, which halves
		// the memory a large photo needs but drops transparency.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory()
			.cacheOnDisc()
			.resetViewBeforeLoading()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

		// The listener's callbacks set pbLoading, which is assigned above, so that assignment has
		// to stay before this call.
		il.displayImage(url, pvPhoto, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				pbLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				pbLoading.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				pbLoading.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				pbLoading.setVisibility(View.GONE);
			}
		});

		// getActivity() is only non-null while the fragment is attached, and that holds while its
		// view can be clicked.
		rootView.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		return rootView;

	}

}

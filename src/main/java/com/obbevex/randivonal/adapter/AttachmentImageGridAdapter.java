/*
 * Feeds a grid of the user's photos, where each cell shows a thumbnail, a colored border and a
 * status caption. The list arrives through the constructor or setImages, and both rebuild
 * publicPhotoPositions from it. setSelectedPhoto stores one item and redraws the grid. getView
 * loads the thumbnail with the shared ImageLoader, draws a green border for the selection and a
 * red one for the profile photo, and picks the caption from the valasztott, aktiv and publikus
 * flags.
 */
package com.obbevex.randivonal.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Enums;
import com.obbevex.randivonal.Models.UserPhotosData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AttachmentImageGridAdapter extends BaseAdapter {

	/**
	 * May be null, in which case getCount reports 0 and getItem returns null.
	 */
	private List<UserPhotosData> photos;
	/**
	 * Indexes into photos of entries whose publikus is 1; for flags [1, 0, 1] this holds [0, 2].
	 */
	private List<Integer> publicPhotoPositions = new ArrayList<Integer>();
	/**
	 * Holds the item object, not its position; UserPhotosData does not override equals, so getView
	 * matches only this same instance.
	 */
	private UserPhotosData selectedPhoto;

	public AttachmentImageGridAdapter(List<UserPhotosData> photos) {
		this.photos = photos;
		if (this.photos != null) {
			reloadPublicImages();
		}
	}

	@Override
	public int getCount() {
		if (photos != null && !photos.isEmpty()) {
			return photos.size();
		}
		return 0;
	}

	@Override
	public UserPhotosData getItem(int position) {
		// A position at or past the end yields null instead of an exception.
		if (photos != null && !photos.isEmpty() && position < photos.size()) {
			return photos.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across setImages.
		return position;
	}

	public void setImages(List<UserPhotosData> images) {
		photos = images;
		if (photos != null) {
			reloadPublicImages();
		}
		// Runs even for a null list, so the grid then redraws as empty.
		notifyDataSetChanged();
	}
	
	private void reloadPublicImages() {
		publicPhotoPositions.clear();
		int pos = 0;		
		for (UserPhotosData photo : photos) {
			if (photo.getPublikus() == 1) {
				publicPhotoPositions.add(pos);
			}
			pos++;
		}
	}

	public void setSelectedPhoto(int position) {
		// -1 clears the selection; any other position past the end also clears it, because getItem
		// returns null.
		if (position == -1) {
			selectedPhoto = null;
		} else {
			selectedPhoto = getItem(position);
		}
		notifyDataSetChanged();
	}

	public UserPhotosData getSelectedPhoto() {
		return selectedPhoto;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Recycled views keep their ViewHolder in the tag, so findViewById runs only when a cell
		// view is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.attachment_grid_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.overlay = convertView.findViewById(R.id.overlay);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserPhotosData photo = getItem(position);
		
		if (photo != null) {
			String imageUrl = null;
			// A nonzero aktiv (approved) picks the first host, otherwise the second; both append
			// keppath and the "_t.jpg" thumbnail suffix.
			if (photo.getAktiv() != null && photo.getAktiv() != 0) {
				imageUrl = "http://www.dating-site.example/photo/site" + photo.getKeppath() + "_t.jpg";
			} else {
				imageUrl = "http://static.dating-site.example/_kepek/site" + photo.getKeppath() + "_t.jpg";
			}
			ImageLoader.getInstance().displayImage(imageUrl, holder.image);
			
			// The selection border takes precedence over the profile-photo border; resource 0
			// removes any border left over from a recycled view.
			if (selectedPhoto != null && selectedPhoto.equals(photo)) {
				holder.overlay.setBackgroundResource(R.drawable.border_green);
			} else if (photo.getValasztott() == 1) {
				holder.overlay.setBackgroundResource(R.drawable.border_red);
			} else {
				holder.overlay.setBackgroundResource(0);
			}			
			
			// Caption order is profile photo, then unapproved and private, then unapproved, then
			// private, else blank; each branch resets the left drawable because views are
			// recycled.
			if (photo.getValasztott() == 1) {
				holder.title.setText(parent.getContext().getString(R.string.profile_photo));
				int color;
				if (Enums.isRandiVonal) {
					color = parent.getContext().getResources().getColor(R.color.red);
				} else {
					color = parent.getContext().getResources().getColor(R.color.gaypink);
				}
				holder.title.setTextColor(color);
				holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else if (photo.getAktiv() == 0 && photo.getPublikus() == 0) {
				String waitingForAcceptance = parent.getContext().getString(R.string.waiting_for_acceptance);
				String privatePhoto = parent.getContext().getString(R.string.private_photo_title);
				// The newline puts the two states on separate lines, and indexOf locates each part
				// so that the waiting text gets the brand color and the private text dark gray.
				String title = waitingForAcceptance + "\n" + privatePhoto;
				Log.d(AttachmentImageGridAdapter.class.getCanonicalName(), "holder title: " + title);
				Spannable buttonLabel = new SpannableString(title);
				buttonLabel.setSpan(new ForegroundColorSpan(parent.getContext().getResources().getColor(Enums.isRandiVonal ? R.color.red : R.color.gaypink)), title.indexOf(waitingForAcceptance), title.indexOf(waitingForAcceptance) + waitingForAcceptance.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				buttonLabel.setSpan(new ForegroundColorSpan(parent.getContext().getResources().getColor(R.color.dark_gray)), title.indexOf(privatePhoto), title.indexOf(privatePhoto) + privatePhoto.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.title.setText(buttonLabel);
				holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mini_lock_close, 0, 0, 0);
			} else if (photo.getAktiv() == 0) {
				holder.title.setText(parent.getContext().getString(R.string.waiting_for_acceptance));
				holder.title.setTextColor(parent.getContext().getResources().getColor(Enums.isRandiVonal ? R.color.red : R.color.gaypink));
				holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else if (photo.getPublikus() == 0) {
				holder.title.setText(parent.getContext().getString(R.string.private_photo_title));
				holder.title.setTextColor(parent.getContext().getResources().getColor(R.color.dark_gray));
				holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mini_lock_close, 0, 0, 0);
			} else {
				holder.title.setText("");
				holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}		
		
		return convertView;
	}

	/**
	 * Caches the three child views of one grid cell.
	 */
	private static class ViewHolder {
		public ImageView image;
		public View overlay;
		public TextView title;
	}
}

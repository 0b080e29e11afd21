/*
 * Fills the photo grid from a UserPhotos list, inflating one photoview cell per entry in
 * getKepek(). Each cell's id is set to its position so PhotoActivity's click handler can map
 * clicks to list indices. A cell's look comes from the photo's getValasztott() and getAktiv()
 * values and from whether its position is in the activity's utils list. Thumbnails are loaded
 * asynchronously through Universal Image Loader, with memory and disk caching.
 */
package com.obbevex.randivonal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.UserPhotos;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {
	private UserPhotos myUserPhotos;
	/**
	 * Fixed at construction: the size of getKepek(), or 0 when it is null. The activity builds a
	 * new adapter on each reload instead of updating this value.
	 */
	private int count;
	private Context context;
	private Bundle imageArgs;
	private HashMap<Integer, View> views; 

	/** Constructor */
	    public PhotoAdapter(Context c,UserPhotos myPhotos) {		        
		   if (myPhotos.getKepek() != null)
			   count = myPhotos.getKepek().size();
		   else count = 0;
	       context = c;
	       myUserPhotos = myPhotos;
	       views = new HashMap<Integer, View>();
	       
	       // A null list yields an empty grid and this toast.
	       if(myPhotos.getKepek() == null) Toast.makeText(context, context.getString(R.string.interneterror), Toast.LENGTH_SHORT).show();
	    }
	        
	   
	public int getCount() {
		 		return count;     

	}

    public Object getItem(int position) {
    	Log.d("GridRandi", "getitem");
		 		return null; 

	}

    public long getItemId(int position) {
    	Log.d("GridRandi", "getitemId");
		 		// The position doubles as the item id.
		 		return position; 

	}

    public View getView(int position, View convertView, ViewGroup parent) {
    	View v;
		 LayoutInflater li;

		 // Inflates only when there is no recycled cell to reuse.
		 if(convertView == null) {
			 li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 v = li.inflate(R.layout.photoview, null);

	     }
	     else {
			 v = convertView;
	     }
		 // The position is stored as the view id, which PhotoActivity reads back in onItemClick as
		 // an index into getKepek().
		 v.setId(position);

	     v.setTag(myUserPhotos.getKepek().get(position));
	     ImageView ivUserImage = (ImageView) v.findViewById(R.id.ivPhoto); 
	     TextView tvProfile = (TextView) v.findViewById(R.id.tvProfilkep); 
	        if(Enums.isRandiVonal) tvProfile.setTextColor(context.getResources().getColor(R.color.white)); 
	        else tvProfile.setTextColor(context.getResources().getColor(R.color.borderpink)); 
		// Label visibility, background and alpha are all reset before state is applied, because a
		// recycled view still carries the previous cell's settings.
		tvProfile.setVisibility(View.GONE);

		 ivUserImage.setBackgroundColor(Color.WHITE);
		 // getValasztott() == 1 gives the platinum border and shows the profile label.
		 if (myUserPhotos.getKepek().get(position).getValasztott() == 1) {
			 ivUserImage.setBackgroundResource(R.drawable.platinaborder);
			 tvProfile.setVisibility(View.VISIBLE);
		 }
		 // Photos whose getAktiv() is not 1 are dimmed to alpha 70 of 255. The else branch
		 // restores full opacity on recycled views.
		 if (myUserPhotos.getKepek().get(position).getAktiv() != 1) {
			 ivUserImage.setAlpha(70);
		 }
		 else ivUserImage.setAlpha(255);

		 List<Integer> myList = ((PhotoActivity)context).utils.getList();

		 // Selection overrides the getValasztott() border. A selected cell gets the selected
		 // background, and an unselected cell that is not getValasztott() falls back to white.
		 if(((PhotoActivity)context).utils.BenneVan(position)){
			 Log.d("Randi"," "+myList.toString());
			 ivUserImage.setBackgroundResource(R.drawable.selectedphoto);
		 }
	    else if (myUserPhotos.getKepek().get(position).getValasztott() != 1){
	    	ivUserImage.setBackgroundColor(Color.WHITE);
	    }
		 views.put(position, v);
	     // get the userImage
	     String imgUrl = myUserPhotos.getKepek().get(position).getKeppath();

		 imageArgs = new Bundle();
		 imageArgs.putInt("pos", position);
		 // The thumbnail base address depends on getAktiv(). Both forms append getKeppath() and
		 // the _t.jpg suffix.
		 if (myUserPhotos.getKepek().get(position).getAktiv() == 1)
			 imageArgs.putString("picurl", "http://www.dating.example/photo/site" +imgUrl +"_t.jpg");
		 else
			 imageArgs.putString("picurl", "http://static.dating.example/_kepek/site" +imgUrl +"_t.jpg");

		 ImageLoader imageLoader = ImageLoader.getInstance();

		 // Images are cached in memory and on disk. The view is cleared before loading so a
		 // recycled cell does not show the previous photo, and RGB_565 uses 2 bytes per pixel
		 // instead of 4.
		 DisplayImageOptions options = new DisplayImageOptions.Builder()
				 .cacheInMemory()
				 .cacheOnDisc()
				 .resetViewBeforeLoading()
				 .bitmapConfig(Bitmap.Config.RGB_565)
				 .build();


		 imageLoader.displayImage(imageArgs.getString("picurl"), ivUserImage, options, new ImageLoadingListener() {
			 @Override
			 public void onLoadingStarted(String imageUri, View view) {

			 }
			 @Override
			 public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				 switch (failReason.getType()) {
					 case IO_ERROR:
						 break;
					 case DECODING_ERROR:
						 break;
					 case NETWORK_DENIED:
						 break;
					 case OUT_OF_MEMORY:
						 break;
					 case UNKNOWN:
						 break;
				 }
			 }
			 @Override
			 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			 }
			 @Override
			 public void onLoadingCancelled(String imageUri, View view) {

			 }
		 });

	     return v;
	 	
	}
    private class LoadImage extends AsyncTask<Bundle, Void, Bundle>{
		protected Bundle doInBackground(Bundle... args) {
			int pos = args[0].getInt("pos");
			View v = views.get(pos);
			
			// Make sure this still references the current view and is not reused
			if(v.getId() == pos){
				String url= args[0].getString("picurl");
				Bitmap bitmap = Utils.loadBitmap(url);

				Bundle imageArgs = new Bundle();
				imageArgs.putParcelable("bm", bitmap);
				imageArgs.putInt("pos", pos);
				return imageArgs;
			}
			return null;
		}
		
	    @Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);

			if(result != null){
				int pos = result.getInt("pos");
				
				View v = views.get(pos);
				ImageView imageView = (ImageView) v.findViewById(R.id.ivPhoto);
				Bitmap image = result.getParcelable("bm");
				if(v.getId() == pos && image != null ){
					imageView.setImageBitmap(image);
				}
			}
		}
    }
}

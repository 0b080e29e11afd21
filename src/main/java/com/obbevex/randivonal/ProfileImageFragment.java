/*
 * Builds one page of a profile photo view from fragment arguments. The main image is decoded at
 * reduced size from the bitmap byte array, and the placeholder resource is used when that array is
 * absent or decoding throws; an optional thumbnail and caption appear only alongside the main
 * image. Photo taps are wired in two cases: a negative userId with no picture opens the attachment
 * screen, while a non-negative userId with photo URLs opens the gallery, shows an account-status
 * message or opens the payment screen, depending on Enums.userProfileData.
 */
package com.obbevex.randivonal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbevex.randijoy.R;

import java.util.ArrayList;

public class ProfileImageFragment extends Fragment {
    private boolean hasPicture;
    private ArrayList<String> photoURLs;
    private int startPage, userId;

    public ProfileImageFragment() {
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.profileimageview, container, false);
        
        ImageView ivPhoto = (ImageView) rootView.findViewById(R.id.ivPhoto);
        ImageView ivPhotoThumb = (ImageView) rootView.findViewById(R.id.ivPhotoThumb);

        boolean hasThumbnail = false;
    	
        int placeholder = getArguments().getInt("placeholder", -1);

        // Ha van olvashato tartalom, azzal kezdjuk!
        if (getArguments().containsKey("bitmap")) {
	        byte[] foto = getArguments().getByteArray("bitmap");
	        try {
	        	ivPhoto.setImageBitmap(decodeImage(foto));
	            if (getArguments().containsKey("bitmapThumb")) {
	            	hasThumbnail = true;
		        	byte[] fotothumb = getArguments().getByteArray("bitmapThumb");
		        	ivPhotoThumb.setImageBitmap(BitmapFactory.decodeByteArray(fotothumb, 0, fotothumb.length));
	            }
	        } catch (Exception e) {
	        	ivPhoto.setImageResource(placeholder); // Hiba eseten default kép
	        }
        // Ha nincs hozzarendelt anyag, akkor default!
        } else {
    		ivPhoto.setImageResource(placeholder);
        }
        
        photoURLs = getArguments().getStringArrayList("photoURLs");
        startPage = getArguments().getInt("startPage");
        
        userId = getArguments().getInt("userId");
        hasPicture = getArguments().getBoolean("hasPicture");

        // Tags the root view with its page index.
        rootView.setTag(Integer.valueOf(startPage));

        TextView tvPhoto = (TextView) rootView.findViewById(R.id.tvPhoto);
        TextView tvClick = (TextView) rootView.findViewById(R.id.tvClick);

        if (hasThumbnail) {
        	String userName = getArguments().getString("userName");
    		ivPhotoThumb.setVisibility(View.VISIBLE);
    		tvPhoto.setText(getResources().getString(R.string.nezd_meg) + " " + userName + " " +getResources().getString(R.string.fotoit_nagy_meretben));
    		tvPhoto.setVisibility(View.VISIBLE);
        } else {
    		ivPhotoThumb.setVisibility(View.GONE);
    		tvPhoto.setVisibility(View.GONE);
        }
        
        
        // The tap hint is shown only in the same case that opens the attachment screen below.
        tvClick.setVisibility((userId < 0 && !hasPicture) ? View.VISIBLE:View.GONE);
        
        if(userId < 0 && !hasPicture){
        	ivPhoto.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
	    	        Intent i = new Intent(getActivity(),MessageImageAttachmentActivity.class);
	    			startActivity(i);
				}
            });
        } else if (userId >= 0 && photoURLs.size() > 0) {
        	ivPhoto.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// statusz 1 or 2 blocks the gallery with a message. Otherwise a non-zero tipus
					// opens the gallery at startPage, while a null or zero tipus opens payment
					// with request code 9.
					if (Enums.userProfileData!=null && Enums.userProfileData.statusz!=null && (Enums.userProfileData.statusz.equals(1) || Enums.userProfileData.statusz.equals(2))) {
						if (Enums.userProfileData.statusz.equals(1))
							Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.aktivalj_az_email_cimedre_kuldott), Toast.LENGTH_LONG).show();
						else
							Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.adatlapod_elfogadasra_var), Toast.LENGTH_LONG).show();
					} else if (Enums.userProfileData.tipus!=null && !Enums.userProfileData.tipus.equals(0)) {
						Intent i=new Intent(getActivity(), ProfileViewImagesActivity.class);
						i.putExtra("photoURLs", photoURLs);
						i.putExtra("startPage", startPage);
						getActivity().startActivity(i);
					} else {
						Intent i=new Intent(getActivity(),PaymentActivity.class);
						getActivity().startActivityForResult(i,9);
					}
				}
            });
        }
                
        return rootView;
    }
    
    /**
     * Halves the sample size while both halved dimensions stay at least 200 px, then decodes once
     * with that power-of-two inSampleSize. A 1600x1200 image steps to 800x600 and 400x300, then
     * stops because 150 is below 200, giving a scale of 4 and a 400x300 bitmap.
     */
    private Bitmap decodeImage(byte[] foto) {
    	Bitmap b = null;
    	try {
            final int REQUIRED_SIZE=200;
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(foto, 0, foto.length, o);
            
            //Find the correct scale value. It should be the power of 2.

            int width_tmp=o.outWidth, height_tmp=o.outHeight;
            int scale=1;
            while(true){
                if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
                    break;
                width_tmp/=2;
                height_tmp/=2;
                scale*=2;
            }

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize=scale;

            b =  BitmapFactory.decodeByteArray(foto, 0, foto.length, o2);
    	} catch (Exception e) {
    		// Any failure is logged and null is returned.
    		e.printStackTrace();
    	}
    	return b;
    }
 
}

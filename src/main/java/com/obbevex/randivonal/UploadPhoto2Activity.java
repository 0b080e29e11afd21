/*
 * Previews the bitmap prepared for upload, both as it is and drawn into an avatar background at
 * one of three positions, and then uploads it. olimpiClick cycles the position 1→2→3→1 and updates
 * the button image and the preview. UploadClick runs UploadPicsTask, which sends the Base64 bitmap
 * with the chosen position and session. The activity then finishes with RESULT_OK only if the
 * server reports success.
 */
package com.obbevex.randivonal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.Models.DefaultResponse;
import com.obbevex.randivonal.Models.UploadPicRequest;
import com.obbevex.randivonal.comm.NetErrorException;
import com.obbevex.randivonal.comm.XMLComm;

import java.util.ArrayList;
import java.util.List;

public class UploadPhoto2Activity extends GAActivity {
	
	private Bitmap bmp;
	private ImageView ivList;
	private ImageView ivMap;
	/**
	 * Always 1 to 3; it drives the preview and is sent with the upload.
	 */
	private int randipicpoz = 1;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_upload_photo2);
		context = this;
		// The bitmap taken from RandiApp is shown in the list preview and later encoded for
		// upload.
		this.bmp = Bitmap.createBitmap(((RandiApp) getApplication()).getUploadBmp());
		ivList = (ImageView)findViewById(R.id.ivLista);
		ivMap = (ImageView)findViewById(R.id.ivMap);
		ivList.setImageBitmap(bmp);
		ivMap.setImageBitmap(GetKisKep(randipicpoz));
	}
	
	/** **
	 *  Kirajzolja a felhasználó körét egy háttérképbe a megadott pozícióban.
	 * @throws IllegalArgumentException
  	 * @param pozition - a kép pozíciója
	 */
	private Bitmap GetKisKep(int pozition) throws IllegalArgumentException {
		final int marginxl = 20;
		
		Bitmap bmpbg = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatarellipse);
		// Enums.userProfileData must already be loaded, because its nem field is read here.
		return Utils.drawUserCircleToBackground(this, bmp, bmpbg, marginxl, pozition, Enums.userProfileData.nem);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.upload_photo2, menu);
		return true;
	}
	
	
	public void UploadClick (View v){
		new UploadPicsTask().execute(new Bundle());
		mGaTracker.sendEvent("Joy Randi", "ButtonPress", "UploadPics", null);
	}
	
	
	private class UploadPicsTask extends AsyncTask<Bundle, Void, DefaultResponse> {		
		/**
		 * Created with the activity context; it is shown before the request and dismissed
		 * afterwards.
		 */
		private ProgressDialog d = new ProgressDialog(context);
				
		
		@Override
		protected void onPreExecute() {
			d.show();			
		}
		
		@Override
		protected DefaultResponse doInBackground(Bundle... params) {
			DefaultResponse result ;
	    	try {
	    		
				// The request carries the device id, the login session, the Base64-encoded bitmap
				// and the selected position.
				UploadPicRequest uploadData = new UploadPicRequest("reg_foto",Enums.android_id,Enums.randisession,null,null,Utils.Base64Bmp(bmp),randipicpoz);				 
				XMLComm<DefaultResponse> myComm = new XMLComm<DefaultResponse> ();
				result = myComm.SendData(uploadData,"https://api.app.example/index.php", DefaultResponse.class);
			} catch (OutOfMemoryError e) {
					System.gc();
					result = new DefaultResponse();
					List<String> foto = new ArrayList<String>();
					foto.add(context.getString(R.string.internetphotoerror));
					result.setFotoHiba(foto);		
			} catch (NetErrorException e) {
				// Network failures are turned into an error message the same way, using a
				// different string.
				result = new DefaultResponse();
				List<String> foto = new ArrayList<String>();
				foto.add(context.getString(R.string.interneterror));
				result.setFotoHiba(foto);		
			}    		
			return result;
			
		}
		
		@Override
		protected void onPostExecute(DefaultResponse result) {	
			// Failures while dismissing are ignored, for example when the window is already gone.
			try { d.dismiss(); } catch (Exception e) { };
			// Stays canceled for a null result and for a response with neither errors nor siker
			// equal to 1.
			int uploadresult = RESULT_CANCELED;
			
			if (result != null)
		         if (result.getFotoHiba() != null && result.getFotoHiba().size() > 0){
			    	 uploadresult = RESULT_CANCELED;
					 Toast.makeText(context, result.getFotoHiba().get(0), Toast.LENGTH_SHORT).show();
				 } else if  (result.getSiker() !=null && result.getSiker() == 1) {
					 	uploadresult = RESULT_OK;
						Toast.makeText(context, getString(R.string.sikeresfeltoltes),Toast.LENGTH_SHORT).show();
				 }
			Intent returnIntent = new Intent();
			// The activity always finishes after an attempt, and the caller reads the result code.
			setResult(uploadresult, returnIntent);
			finish();
		}
	}
	 
	public void olimpiClick (View v){
		ImageButton olimpicbtn = (ImageButton)findViewById(R.id.imbtnListMapSel);
		
		// Example: at 3 the position resets to 1 and the button shows olimpic120; at 1 or 2 it
		// advances and shows the matching cropped-image icon.
		switch (randipicpoz) {
		case 1:
			randipicpoz++;
			olimpicbtn.setImageResource(R.drawable.croppimage2);
			break;
		case 2:
			randipicpoz++;
			olimpicbtn.setImageResource(R.drawable.croppimage3);
			break;
		case 3:
			randipicpoz = 1;
			olimpicbtn.setImageResource(R.drawable.olimpic120);
			break;
		}
		
		// Redraws the avatar preview at the new position.
		ivMap.setImageBitmap(GetKisKep(randipicpoz));

		

	}
	

}

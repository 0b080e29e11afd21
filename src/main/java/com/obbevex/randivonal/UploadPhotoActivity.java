/*
 * Lets the user take a camera photo or pick a gallery image, shrinks it to at most 640 pixels a
 * side, and shows it in a zoomable, rotatable view. The "Source" extra read in onCreate decides
 * which picker a delayed runnable launches. onActivityResult then shrinks the returned file on an
 * async task, waits for it, decodes it into mBmp and attaches the zoom handler. NextClick captures
 * what the view shows, hands it to the application object and opens the next screen, whose result
 * either finishes this one or restores mBmp in the view.
 */
package com.obbevex.randivonal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbevex.randijoy.R;
import com.obbevex.randivonal.util.ShrinkImageRequest;
import com.obbevex.randivonal.util.ShrinkImageTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class UploadPhotoActivity extends GAActivity {
	
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so each must
	 * stay distinct.
	 */
	private static final int CAMERA_RESULT = 0;
	private static final int GALLERY_RESULT = 1;
	private static final int CROP_RESULT = 2;
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	private static final int FINISH_RESULT = 9;
	/**
	 * Two float arguments formatted to two decimals; each %% prints a literal percent sign.
	 */
	static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %%";


	// Max size of the shrunk image
	private static final int THUMBSIZE = 640;

	/**
	 * Set only from the "Source" extra; any value other than "camera" selects the gallery.
	 */
	private String source=null;

	private Uri cropUri;

	/**
	 * The shrunk, decoded image; each rotation replaces it, and a cancelled next step puts it back
	 * in the view.
	 */
	private Bitmap mBmp=null;

	// Currently active picture path
	private String mCurrentPhotoPath;

	/**
	 * Created only once a picture has loaded, so the rotate, next and finish paths rely on a
	 * picture being shown first.
	 */
	private PhotoViewAttacher mAttacher;

	private ImageView mImageView;

	/**
	 * Posted to in onCreate and cleared in onActivityResult, so the picker is launched by the
	 * delay at most once per post.
	 */
	Handler openIntentHandler = new Handler();
	Runnable openIntentRunnable = new Runnable() {

		public void run() {
			// Open the camera or the gallery depending on the source
			if (source.equals("camera"))
				Camera();
			else Gallery();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.activity_upload_photo);

		Bundle extras = getIntent().getExtras();  							
		if(extras !=null){															
			if(extras.containsKey("Source")){
				source = getIntent().getExtras().getString("Source");

			}					
		}

		// The 500 ms delay runs after setContentView, so the picker opens over an already laid-out
		// screen.
		openIntentHandler.postDelayed(openIntentRunnable, 500);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when no picture ever arrived, for example after a cancel.
		if (mAttacher!=null) mAttacher.cleanup();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.upload_photo, menu);
		return true;
	}

	private void Gallery() {
		// The result's data is a content URI, which onActivityResult resolves to a file path
		// through the DATA column.
		Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Starts an activity that lets the user pick an image

		startActivityForResult(i, GALLERY_RESULT);

	}

	private void Camera() {

		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// Create the File where the photo should go
			File f = createImageFile();
			// The camera app writes to EXTRA_OUTPUT and returns no path, so the CAMERA_RESULT
			// branch reads this field instead.
			mCurrentPhotoPath = f.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, 
					Uri.fromFile(f));


			// Continue only if a camera app can handle the intent
			if (isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {

				startActivityForResult(takePictureIntent, CAMERA_RESULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Cleared so a failed file creation leaves no earlier path behind.
			mCurrentPhotoPath = null;
		}
	}


	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list =
				packageManager.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		// True when at least one activity can take an implicit intent with this action under
		// MATCH_DEFAULT_ONLY.
		return list.size() > 0;
	}


	@Override
	protected void onActivityResult(int requestCode, int resCode, Intent data) {
		// Drops a launch that is still pending, so a result arriving within the delay does not
		// open a second picker.
		openIntentHandler.removeCallbacks(openIntentRunnable);

		mImageView = (ImageView)findViewById(R.id.ivLista);		

		Log.d("imagemeret0: ", mImageView.getWidth()+ " "+ mImageView.getHeight());
		

		super.onActivityResult(requestCode, resCode, data);		

		switch (requestCode) { 
		case CAMERA_RESULT:
			if (resCode == Activity.RESULT_OK) {
				try	{
					// Source and destination are the same path, so the shrunk image overwrites the
					// camera file in place.
					ShrinkImageRequest shrinkRequest = new ShrinkImageRequest(mCurrentPhotoPath,
							mCurrentPhotoPath, THUMBSIZE,THUMBSIZE);
					ShrinkImageTask shrinkTask = new ShrinkImageTask();					
					// get() blocks the UI thread until the task ends, so decodeFile reads the
					// finished file; task failures arrive as exceptions and are caught below.
					shrinkTask.execute(shrinkRequest).get();
					mBmp=BitmapFactory.decodeFile(mCurrentPhotoPath);
				} catch (Throwable t) {
					t.printStackTrace();
					// On failure the view stays empty and the activity stays open.
					break;
				}
				mImageView.setImageBitmap(mBmp);
				mAttacher = new PhotoViewAttacher(mImageView);
				// CENTER_CROP fills the whole view and cuts off whatever overflows the edges.
				mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mAttacher.setOnPhotoTapListener(new PhotoTapListener());
				mAttacher.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {

					@Override
					public void onMatrixChanged(RectF rect) {
						Log.d("", "Rect: "+rect);
					}
				});

			} else {
				finish();
			}

			break;
		case GALLERY_RESULT:
			if (resCode == Activity.RESULT_OK) {
				cropUri = data.getData();
				// query the real file path of the picked image
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				final Cursor cursor =
						UploadPhotoActivity.this.getContentResolver().query(cropUri, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// here you go with the filepath
				final String picturePath = cursor.getString(columnIndex);

				cursor.close();
				try	{					
					String shrunkPath = createImageFile().getAbsolutePath(); // also sets mCurrentPhotoPath
					// The picked file is left as is; the shrunk copy goes to a new temp file in
					// the album directory.
					ShrinkImageRequest shrinkRequest = new ShrinkImageRequest(picturePath, shrunkPath, THUMBSIZE, THUMBSIZE);
					ShrinkImageTask shrinkTask = new ShrinkImageTask();
					shrinkTask.execute(shrinkRequest).get();
					mBmp=BitmapFactory.decodeFile(shrunkPath);
				} catch (Throwable t) {
					t.printStackTrace();
					Toast.makeText(this, t.getMessage(), Toast.LENGTH_SHORT).show();
					break;
				}				

				mImageView.setImageBitmap(mBmp);
				mAttacher = new PhotoViewAttacher(mImageView);
				mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mAttacher.setOnPhotoTapListener(new PhotoTapListener());
				mAttacher.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {

					@Override
					public void onMatrixChanged(RectF rect) {
						Log.d("", "Rect: "+rect);
					}
				});

			} else {
				finish();
			}
			break;

		case CROP_RESULT:


			if(data != null){  
				Bundle extras = data.getExtras();  
				Bitmap selectedBitmap = extras.getParcelable("data");  
				mImageView.setImageBitmap(selectedBitmap);  
			}  



		// CROP_RESULT has no break, so after setting its bitmap it also runs this case with the
		// same resCode.
		case FINISH_RESULT:

			Log.d("intentResult", "EZ: "+resCode);
			Intent i = new Intent();
			// On cancel, the full bitmap replaces the screen capture that NextClick put in the view.
			if (resCode==RESULT_OK) {				
				// Returns RESULT_OK with an empty intent to this activity's caller.
				setResult(RESULT_OK,i);
				finish();
			} else {
				setResult(RESULT_CANCELED,i);
				mImageView.setImageBitmap(mBmp);
				mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mAttacher.update();
			}
			break;

		}

	}

	public long getImageLength(String absFileName){
		File file = new File(absFileName);
		// File.length() gives the size in bytes, or 0 when the file does not exist.
		return file.length();
	}


	/**
	 * Returns Pictures/CameraSample on external storage, created if needed; returns null when
	 * creation fails or storage is not mounted.
	 */
	private File getAlbumDir() {
		File storageDir = null;

		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			storageDir = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES), "CameraSample");

			if (storageDir != null){
				// mkdirs returns false for an existing directory too, so exists() tells that case
				// apart from a real failure.
				if (! storageDir.mkdirs()){
					if (! storageDir.exists()){
						Log.d("CameraSample", "failed to create directory");
						return null;
					}
				}
			}


		} else {
			Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
		}

		return storageDir;
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";

		File image = File.createTempFile(
				imageFileName, 
				JPEG_FILE_SUFFIX, 
				getAlbumDir()
				);

		// Every call overwrites the current path as a side effect.
		mCurrentPhotoPath = image.getAbsolutePath();

		return image;
	}



	public void RotatePozClick(View v) {
		if (mBmp != null) {
			mImageView =(ImageView)findViewById(R.id.ivLista);
			mBmp = RotateBitmap(mBmp, 90f); 
			mImageView.setImageBitmap(mBmp);
			mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mAttacher.update();
		}
	}

	public void RotateNegClick(View v) {
		if (mBmp != null) {
			mImageView =(ImageView)findViewById(R.id.ivLista);			
			// 270 degrees is a quarter turn the other way.
			mBmp = RotateBitmap(mBmp, 270f); 
			mImageView.setImageBitmap(mBmp);
			mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mAttacher.update();
		}
	}

	public static Bitmap RotateBitmap(Bitmap source, float angle)
	{      
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// The matrix output is sized to the rotated bounds: a 640x480 bitmap turned 90 degrees
		// comes back 480x640, filtered.
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Rotates about the centre and recycles the input only when a new bitmap was made; on zero
	 * degrees, null or out of memory the input comes back unchanged.
	 */
	public static Bitmap rotate(Bitmap b, int degrees) {
		if (degrees != 0 && b != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees,
					(float) b.getWidth() / 2,
					(float) b.getHeight() / 2);
			try {
				Bitmap b2 = Bitmap.createBitmap(
						b, 0, 0, b.getWidth(), b.getHeight(), m, true);
				if (b != b2) {
					b.recycle();
					b = b2;
				}
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
		}
		return b;
	}


	public void NextClick(View v) {
		if (mBmp != null) {

			mImageView =(ImageView)findViewById(R.id.ivLista);
			// Destroying first makes the capture reflect the current zoom and pan rather than an
			// earlier cached frame.
			mImageView.destroyDrawingCache();
			mImageView.buildDrawingCache();
			// Holds the pixels the view shows, that is the visible crop; may be null.
			Bitmap cropped = mImageView.getDrawingCache();

			mImageView.setImageBitmap(cropped);
			mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mAttacher.update();



			if (cropped == null) Toast.makeText(this, R.string.error_image_not_available, Toast.LENGTH_SHORT).show(); 
			else {
				((RandiApp) getApplication()).setUploadBmp(cropped);

				Intent i = new Intent(this, UploadPhoto2Activity.class);      

				// The bitmap travels through the application object rather than as an intent
				// extra.
				startActivityForResult(i, FINISH_RESULT);

			}
		}
	}

	/**
	 * Maps the visible region into bitmap pixels: the hidden left part plus a fixed offset, and
	 * bitmap size divided by zoom. Example: 640-wide bitmap, 543-wide view, display rect left -100
	 * and width 1280 give imXscale 2, hidden 50, x 53, so cropX1 103; zoom 2 gives cropX2 320, and
	 * 423 fits in 640.
	 */
	private Rect CropCoord() {

		double scaleX = 1.0 * mBmp.getWidth()/mImageView.getWidth();
		double scaleY = 1.0 * mBmp.getHeight()/mImageView.getHeight();

		int w= mImageView.getWidth();
		int h= mImageView.getHeight();

		double d=0.1 * mImageView.getWidth() * scaleX;
		double d1=0.15 * mImageView.getHeight() * scaleY;
		double d2=0.8 * mImageView.getWidth() * scaleX;
		double d3= 0.7 * mImageView.getHeight() * scaleY;

		RectF rect = mAttacher.getDisplayRect();

		double scale = mAttacher.getScale();
		double imWidth = rect.right-rect.left;
		double imHeight = rect.bottom-rect.top;
		double imXscale = (float) imWidth/mBmp.getWidth();
		double imYscale = (float) imHeight/mBmp.getHeight();

		// fixed offset of the crop frame, scaled to the view size
		double x = (w/543.0)*53.0;
		double y = (h/731.0)*100.0;

		double cropX1 = (rect.left < 0 ? Math.abs(rect.left)/imXscale : 0) + x;
		double cropY1 = (rect.top < 0 ? Math.abs(rect.top)/imYscale : 0) + y;
		double cropX2 = mBmp.getWidth()/scale;
		double cropY2 = mBmp.getHeight()/scale;

		// After this reset the sum still exceeds the width whenever cropX1 is positive, so the
		// check below returns null.
		if (cropX1+cropX2>mBmp.getWidth()) cropX2 = mBmp.getWidth();
		if (cropY1+cropY2>mBmp.getHeight()) cropY2 = mBmp.getHeight();

		Log.d("CropCoord cropX1", String.valueOf(cropX1));
		Log.d("CropCoord cropX2", String.valueOf(cropX2));
		Log.d("CropCoord cropY1", String.valueOf(cropY1));
		Log.d("CropCoord cropY2", String.valueOf(cropY2));

		if ( cropX1+cropX2>mBmp.getWidth()) return null;
		if ( cropY1+cropY2>mBmp.getHeight()) return null;
		else
		return new Rect((int) (cropX1), (int) (cropY1), (int) (cropX2), (int) (cropY2));
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			// Tap coordinates arrive as fractions of the drawable, so multiplying by 100 gives
			// percentages.
			float xPercentage = x * 100f;
			float yPercentage = y * 100f;
		}
	}
}

/*
 * Shrinks image files in the background. Each request is decoded with a sample size taken from the
 * ratio of the original to the target size, then written as a JPEG at quality 85. If decoding
 * throws, including on running out of memory, the task tries once more with half the target size.
 * Requests that still fail or cannot be saved are skipped, and the result is the number of files
 * written.
 */
package com.obbevex.randivonal.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShrinkImageTask extends AsyncTask<ShrinkImageRequest, Void, Integer> {
	
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int originalHeight = options.outHeight;
		int originalWidth = options.outWidth;
		int inSampleSize = 1;
		
		if (originalHeight > reqHeight || originalWidth > reqWidth) {
			int ratioFromOriginalHeightToRequired = Math.round((float) originalHeight / reqHeight);
			int ratioFromOriginalWidthToRequired = Math.round((float) originalWidth / reqWidth);
			
			// Uses the smaller rounded ratio so neither side shrinks too far. For example,
			// 4000x3000 to 1000x1000 gives width ratio 4 and height ratio 3, so the sample size is
			// 3.
			inSampleSize = ratioFromOriginalHeightToRequired < ratioFromOriginalWidthToRequired ? ratioFromOriginalHeightToRequired : ratioFromOriginalWidthToRequired;
		}
		return inSampleSize;
	}
	
	private Bitmap decodeSampledBitmap(String source, int widthToFitIn, int heightToFitIn) throws OutOfMemoryError {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight, without allocating any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(source, options);
		
		options.inSampleSize = calculateInSampleSize(options, widthToFitIn, heightToFitIn);
		
		options.inJustDecodeBounds = false;
		// Returns null if the file cannot be decoded; the caller then skips the request.
		return BitmapFactory.decodeFile(source, options);
	}
	
	private boolean saveBitmap(Bitmap bitmap, String targetImagePath) {
		boolean saved = false;
		
		FileOutputStream out = null;
		
		try {
			out = new FileOutputStream(targetImagePath);
			// compress returns false on failure. An output path that cannot be opened also ends as
			// false, through the FileNotFoundException below.
			saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			
		} catch (FileNotFoundException fnf) {
			fnf.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ioe) {
			}
		}
		
		return saved;
	}
	
	@Override
	protected Integer doInBackground(ShrinkImageRequest... requestsAry) {
		// A null array returns null rather than zero.
		if (requestsAry == null) return null;
		int successfulConversions = 0;
		for (ShrinkImageRequest request : requestsAry) {
			Bitmap tmp = null;
			
			// 1. Try larger
			try {
				tmp = decodeSampledBitmap(request.getSource(), request.getTargetWidth(), request.getTargetHeight());
			} catch (Throwable t) {
				t.printStackTrace();
				
				// 2. Try smaller
				try {
					// Halving the target raises the sample size, so the retry needs less memory.
					tmp = decodeSampledBitmap(request.getSource(), request.getTargetWidth() / 2, request.getTargetHeight() / 2);
				} catch (Throwable t2) {
					t2.printStackTrace();
				}
			}
			// 3. Give up
			if (tmp != null) {
				if (saveBitmap(tmp, request.getTarget())) {
					successfulConversions++;
				}
				// Frees the pixel memory at once, whether or not the save worked, before the next
				// request is decoded.
				tmp.recycle();
			}
		}
		
		return successfulConversions;
	}
}

/*
 * Reads the a3 raw resource into memory and shows it as UTF-8 text in felhfelttext. The screen has
 * no title and gets its analytics tracker from GAActivity.
 */
package com.obbevex.randivonal;

import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.TextView;

import com.obbevex.randijoy.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Shows the terms of use, shipped as the raw resource a3. */
public class PdfActivity extends GAActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView. super.onCreate only creates the tracker, so the
		// required order still holds.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pdf);

		TextView tvText = (TextView)findViewById(R.id.felhfelttext);
		try {
			InputStream is = getResources().openRawResource(R.raw.a3);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream; the > 0 test also stops on a zero-byte
			// read.
			while ((n = is.read(buf)) > 0)
				out.write(buf, 0, n);
			is.close();
			// Decoding after all chunks are joined keeps multi-byte characters whole, even when
			// one spans a 4096-byte boundary.
			tvText.setText(out.toString("UTF-8"));
		} catch (IOException e) {
			// On failure the text view keeps whatever text the layout gives it.
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pdf, menu);
		return true;
	}
}

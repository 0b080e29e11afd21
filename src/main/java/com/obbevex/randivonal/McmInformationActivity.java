/*
 * Shows a bundled HTML information page in a WebView and opens its links outside the app.
 */
package com.obbevex.randivonal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbevex.randijoy.R;

public class McmInformationActivity extends GAActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mcm_information);
		
		WebView wvInformation=(WebView) findViewById(R.id.tvMcmInformation);
		
		wvInformation.setWebViewClient(new WebViewClient(){
		
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if(url.contains("www"))
				{
					String actualUrl = "http://"+url.substring(url.indexOf("www"));
					
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(actualUrl));
					startActivity(i);
				}
				
				return true;
			}
			
		});
		
		wvInformation.loadUrl("file:///android_asset/mcm_information.html");
		

	}

}

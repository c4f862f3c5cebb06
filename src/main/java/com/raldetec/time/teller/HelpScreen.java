/*
 * Shows the bundled help page: onCreate creates a WebView as the entire content view and loads the
 * help index packaged in the app's assets.
 */
package com.raldetec.time.teller;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class HelpScreen extends Activity {
	
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    mWebView = new WebView(this);
	    setContentView(mWebView);
	    
	    // load internal HTML file
	    mWebView.loadUrl("file:///android_asset/help/index.html");
	}
	
}

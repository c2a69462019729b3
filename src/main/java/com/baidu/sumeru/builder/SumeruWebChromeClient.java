/*
 * Forwards two web view callbacks to the builder: console messages go to the debug log under the
 * app tag, and page-load progress goes to the builder's progress bar.
 */
package com.baidu.sumeru.builder;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class SumeruWebChromeClient extends WebChromeClient {
	private String TAG = SumeruBuilder.TAGAPP;
	private SumeruBuilder mBuilder = null;
	public SumeruWebChromeClient ( SumeruBuilder builder ) {
		mBuilder = builder;
	}
	
	@Override
	public void onConsoleMessage( String message, int lineNumber, String sourceID ) {
		LOG.d( TAG, message + " -- From line "
						+ lineNumber + " of "
						+ sourceID);
	}
	
	@Override
	public void onProgressChanged( WebView view, int newProgress )  {
		mBuilder.setLoadProgress( newProgress );
	}
}

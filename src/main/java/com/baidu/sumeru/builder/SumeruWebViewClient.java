package com.baidu.sumeru.builder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SumeruWebViewClient extends WebViewClient {
	private SumeruBuilder mBuilder = null;
	public SumeruWebViewClient ( SumeruBuilder builder ) {
		mBuilder = builder;
	}

	@Override
	public void onPageStarted( WebView view, String url, Bitmap favicon ) {
		// Runs on every page start; onPageFinished hides the bar again.
		mBuilder.startLoadProgress();
	}

	/**
	 * The first page to finish after loadUrl swaps the welcome image for the web view.
	 */
	@Override
	public void onPageFinished( WebView view, String url ) {
		mBuilder.hideLoadProgress();
		// Checked on every finish, so only a finish during launch swaps the views.
		if ( mBuilder.isOnAppLaunch() ) {
			mBuilder.showAppNow();
		}
	}

	/**
	 * A white url stays in the web view; any other goes to the system's browser.
	 */
	@Override
	public boolean shouldOverrideUrlLoading( WebView view, String url ) {
		if ( mBuilder.isWhiteUrl( url ) ) {
			// False lets the web view load the url itself.
			return false;
		}
		mBuilder.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
		// True stops the web view from loading a url the browser now handles.
		return true;
	}
}

/*
 * Configures the web view that SumeruBuilder embeds. setup binds it to the builder, applies
 * storage, cache, JavaScript and zoom settings, then installs chrome and page clients that report
 * back to that builder. The history helpers step only when a step exists and return whether they
 * moved.
 */
package com.baidu.sumeru.builder;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class SumeruWebView extends WebView {
	
	/**
	 * Captured once when this class is initialized, so later changes to SumeruBuilder.TAG are not
	 * reflected here.
	 */
	private static final String TAG = SumeruBuilder.TAG;
	private SumeruBuilder mBuilder = null;
	
	private static final String SETTING_APPCACHESIZE_KEY = "appcache-size";
	/**
	 * 1024 * 1024 = 1,048,576 bytes, one mebibyte for the application cache.
	 */
	private static final long DEFAULT_APP_CACHE_SIZE = 1024 * 1024;

	/**
	 * Layout-inflation constructor, which leaves mBuilder null until setup is called.
	 */
	public SumeruWebView ( Context context, AttributeSet attr ) {
		super ( context, attr );
	}
	
	public SumeruWebView ( SumeruBuilder builder ) {
		super ( builder );
		mBuilder = builder;
	}

	public void setBuilder ( SumeruBuilder builder ) {
		mBuilder = builder;
	}

	/**
	 * The builder is set first because applyConfiguration and registerListeners both read
	 * mBuilder.
	 */
	public void setup ( SumeruBuilder builder ) {
		setBuilder( builder );
		applyConfiguration();
		registerListeners();
	}

	private void applyConfiguration() {	
		requestFocusFromTouch();
		setLongClickable ( true );
		WebSettings webSettings = getSettings();
		webSettings.setCacheMode( WebSettings.LOAD_CACHE_ELSE_NETWORK );//优先加载本地缓存，没有缓存时再走网络
		webSettings.setDatabasePath( getDatabasePath() );
		webSettings.setDatabaseEnabled( true );//enable database
		webSettings.setDomStorageEnabled( true );//enable DOM Storage
		webSettings.setAppCachePath( getAppCachePath() );
		webSettings.setAllowFileAccess( true );
		webSettings.setAppCacheEnabled( true );
		webSettings.setJavaScriptEnabled( true );//enable JavaScript
		webSettings.setLightTouchEnabled( true );//enable light touch mode
		webSettings.setBuiltInZoomControls( true );//支持缩放
	    mBuilder.getAppSettings();
	    // The appcache-size key in the app settings is not consulted.
		webSettings.setAppCacheMaxSize( DEFAULT_APP_CACHE_SIZE );
	}
	
	private void registerListeners() {
		setWebChromeClient ( new SumeruWebChromeClient( mBuilder ) );
		setWebViewClient (  new SumeruWebViewClient( mBuilder) );
	}

	public boolean tryBackHistory() {
		if ( canGoBack() ) {
			goBack();
			return true;
		}
		
		return false;
	}
	
	public boolean tryForwardHistory(){
		if (canGoForward()){
			goForward();
			return true;
		}
		
		return false;
	}
	

	
	protected final String getAppCachePath() {
		// The parent of the files directory is the app's data directory, so a files dir of
		// <data>/files gives <data>/appcache, and databases use the sibling <data>/databases.
		return getContext().getFilesDir().getParent() + "/appcache";
	}
	
	private String getDatabasePath() {
		return getContext().getFilesDir().getParent() + "/databases";
	}
}

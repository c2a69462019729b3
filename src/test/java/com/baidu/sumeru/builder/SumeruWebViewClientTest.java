/*
 * Launches MainActivity before each test and calls the installed WebViewClient's callbacks
 * directly, with no real page load. The tests check that the progress bar appears, follows
 * progress and hides, that the finished first page replaces the splash, and that urls are split
 * between the web view and the system browser.
 */
package com.baidu.sumeru.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.baidu.sumeru.tc6378448.MainActivity;
import com.baidu.sumeru.tc6378448.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SumeruWebViewClientTest {

	private static final String MAIN_URI = "http://m.baidu.com";
	private MainActivity activity;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
		webView = ReflectionHelpers.getField( activity, "mAppView" );
		client = webView.getWebViewClient();
	}

	@Test
	public void pageLoadShowsProgressThenSwapsSplashForWebView() {
		// The bar sits in the web view's parent, which the test expects to become the first child
		// of the content view once the page finishes.
		View main = (View) webView.getParent();
		ProgressBar bar = main.findViewById( R.id.load_progress );
		client.onPageStarted( webView, MAIN_URI, null );
		assertEquals( View.VISIBLE, bar.getVisibility() );
		// Progress values come through the chrome client, not the WebViewClient.
		webView.getWebChromeClient().onProgressChanged( webView, 40 );
		assertEquals( 40, bar.getProgress() );

		// During launch, isOnAppLaunch holds, so this call also runs showAppNow and swaps the
		// splash out.
		client.onPageFinished( webView, MAIN_URI );
		assertEquals( View.GONE, bar.getVisibility() );
		ViewGroup content = activity.findViewById( android.R.id.content );
		assertSame( main, content.getChildAt( 0 ) );
	}

	@Test
	public void whiteUrlsStayOthersGoToBrowser() {
		// A path under the main uri and a siteapp host both count as white, so neither call starts
		// an activity.
		assertFalse( client.shouldOverrideUrlLoading( webView, MAIN_URI + "/news" ) );
		assertFalse( client.shouldOverrideUrlLoading( webView, "http://siteapp.baidu.com/site/1" ) );
		assertNull( shadowOf( activity ).getNextStartedActivity() );

		// A url that is not white returns true and leaves as an ACTION_VIEW intent carrying the
		// url unchanged.
		assertTrue( client.shouldOverrideUrlLoading( webView, "http://example.org/page" ) );
		Intent intent = shadowOf( activity ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, intent.getAction() );
		assertEquals( "http://example.org/page", intent.getDataString() );
		// The browser url is never loaded in the web view, so the last loaded url is still the one
		// from launch.
		assertEquals( MAIN_URI, shadowOf( webView ).getLastLoadedUrl() );

		// A config.xml without a main uri: the default uri that loadUrl falls back to is white.
		ReflectionHelpers.setField( activity, "mMainUri", null );
		assertFalse( client.shouldOverrideUrlLoading( webView, MAIN_URI + "/news" ) );
	}
}

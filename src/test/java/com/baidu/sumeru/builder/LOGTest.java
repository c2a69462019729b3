/*
 * Runs LOG and the launched activity's web view under Robolectric, then reads back the lines that
 * reached android.util.Log from ShadowLog's captured entries. One test sets the level directly and
 * checks filtering; the other two launch MainActivity and fire web view callbacks.
 */
package com.baidu.sumeru.builder;

import static org.junit.Assert.assertEquals;

import android.util.Log;
import android.webkit.WebView;

import com.baidu.sumeru.tc6378448.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LOGTest {

	@Test
	public void configLevelLetsAppDebugLinesThrough() {
		// The DEBUG line can appear only if the launch lowered the level to DEBUG or VERBOSE,
		// since LOG.d drops it while the level is ERROR.
		WebView webView = launch();
		webView.getWebViewClient().onPageFinished( webView, "http://m.baidu.com" );
		assertEquals( "showAppNow", lastMessage( "SumeruApp-SumeruBuilder", Log.DEBUG ) );
	}

	@Test
	public void lineBelowLevelIsDropped() {
		// Setting ERROR first keeps the result apart from any level a launch set. "LOUD" matches
		// no name and leaves ERROR (6) in place, so d at DEBUG (3) is dropped and only e is
		// logged.
		LOG.setLogLevel( "ERROR" );
		LOG.setLogLevel( "LOUD" );
		LOG.d( "LOGTest", "dropped" );
		LOG.e( "LOGTest", "shown" );
		assertEquals( 1, ShadowLog.getLogsForTag( "LOGTest" ).size() );
		assertEquals( "shown", lastMessage( "LOGTest", Log.ERROR ) );
	}

	@Test
	public void consoleMessageReachesLog() {
		WebView webView = launch();
		webView.getWebChromeClient().onConsoleMessage( "hello", 7, "http://m.baidu.com/app.js" );
		assertEquals( "hello -- From line 7 of http://m.baidu.com/app.js",
				lastMessage( "SumeruApp", Log.DEBUG ) );
	}

	private WebView launch() {
		MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
		return ReflectionHelpers.getField( activity, "mAppView" );
	}

	/**
	 * Returns the newest message of that priority for the tag, or null when there is none, so a
	 * failed assertion reports null.
	 */
	private String lastMessage( String tag, int type ) {
		List<String> messages = new ArrayList<String>();
		for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag( tag ) ) {
			if ( item.type == type ) messages.add( item.msg );
		}
		return messages.isEmpty() ? null : messages.get( messages.size() - 1 );
	}
}

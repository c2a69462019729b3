/*
 * Checks MainActivity's launch setup, its back key handling and exit prompt, and its options menu.
 * Each test gets a freshly launched activity. Back and forward history comes from entries pushed
 * into the ShadowWebView rather than from pages actually loaded. Dialogs are read back through
 * ShadowAlertDialog.
 */
package com.baidu.sumeru.tc6378448;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String MAIN_URI = "http://m.baidu.com";
	private MainActivity activity;
	private WebView webView;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
		webView = ReflectionHelpers.getField( activity, "mAppView" );
	}

	@Test
	public void startShowsWelcomeAndLoadsMainUri() {
		ViewGroup content = activity.findViewById( android.R.id.content );
		ImageView splash = (ImageView) content.getChildAt( 0 );
		// The splash drawable has to come from R.drawable.welcome, and the window must have no
		// title bar and no action bar.
		assertEquals( R.drawable.welcome, shadowOf( splash.getDrawable() ).getCreatedFromResId() );
		assertTrue( activity.getWindow().hasFeature( Window.FEATURE_NO_TITLE ) );
		assertNull( activity.getActionBar() );
		assertEquals( MAIN_URI, shadowOf( webView ).getLastLoadedUrl() );
		WebSettings settings = webView.getSettings();
		// Launch is expected to set cached content first, with JavaScript and DOM storage turned
		// on.
		assertEquals( WebSettings.LOAD_CACHE_ELSE_NETWORK, settings.getCacheMode() );
		assertTrue( settings.getJavaScriptEnabled() );
		assertTrue( settings.getDomStorageEnabled() );
	}

	@Test
	public void backKeyStepsBackThenPromptsExit() {
		// With two entries, the first press only steps back to MAIN_URI and opens no dialog.
		visit( MAIN_URI, MAIN_URI + "/news" );
		pressBack();
		assertEquals( MAIN_URI, webView.getOriginalUrl() );
		assertNull( ShadowAlertDialog.getLatestAlertDialog() );

		// With no history left, the next press opens the exit prompt, titled with app_name and
		// showing exit_message.
		pressBack();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue( dialog.isShowing() );
		assertEquals( activity.getString( R.string.app_name ), shadowOf( dialog ).getTitle() );
		assertEquals( activity.getString( R.string.exit_message ), shadowOf( dialog ).getMessage() );
	}

	@Test
	public void exitPromptNoStaysYesFinishes() {
		// With no history pushed, the very first press already prompts.
		pressBack();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// "No" closes the prompt and leaves the activity running.
		assertEquals( "No", click( dialog, DialogInterface.BUTTON_NEGATIVE ) );
		assertFalse( dialog.isShowing() );
		assertFalse( activity.isFinishing() );

		pressBack();
		// The dialog reference from the first prompt is clicked again. "Yes" finishes the
		// activity.
		assertEquals( "Yes", click( dialog, DialogInterface.BUTTON_POSITIVE ) );
		assertTrue( activity.isFinishing() );
	}

	@Test
	public void optionsMenuFollowsHistory() {
		// MenuBuilder gives a real Menu that the activity can fill without a panel on screen.
		Menu menu = new MenuBuilder( activity );
		activity.onCreatePanelMenu( Window.FEATURE_OPTIONS_PANEL, menu );
		activity.onPreparePanel( Window.FEATURE_OPTIONS_PANEL, null, menu );
		String[] titles = { "Back", "Forward", "Refresh", "Exit" };
		for ( int i = 0; i < titles.length; i++ ) {
			assertEquals( titles[i], menu.getItem( i ).getTitle() );
		}
		// With no history, Back and Forward both start disabled.
		assertFalse( menu.getItem( 0 ).isEnabled() );
		assertFalse( menu.getItem( 1 ).isEnabled() );

		visit( MAIN_URI, MAIN_URI + "/news" );
		// Enabled flags change only when the panel is prepared again, so each history change is
		// followed by another onPreparePanel call.
		activity.onPreparePanel( Window.FEATURE_OPTIONS_PANEL, null, menu );
		assertTrue( menu.getItem( 0 ).isEnabled() );
		assertFalse( menu.getItem( 1 ).isEnabled() );

		// Choosing Back moves one step. Back then has nothing behind it, while Forward becomes
		// possible.
		activity.onMenuItemSelected( Window.FEATURE_OPTIONS_PANEL, menu.getItem( 0 ) );
		activity.onPreparePanel( Window.FEATURE_OPTIONS_PANEL, null, menu );
		assertFalse( menu.getItem( 0 ).isEnabled() );
		assertTrue( menu.getItem( 1 ).isEnabled() );
	}

	@Test
	public void optionsMenuForwardRefreshExit() {
		Menu menu = new MenuBuilder( activity );
		activity.onCreatePanelMenu( Window.FEATURE_OPTIONS_PANEL, menu );
		visit( MAIN_URI, MAIN_URI + "/news" );
		webView.goBack();
		ShadowWebView shadow = shadowOf( webView );

		// The items are picked by creation order: 1 is Forward, 2 is Refresh and 3 is Exit. The
		// panel is never prepared here.
		activity.onMenuItemSelected( Window.FEATURE_OPTIONS_PANEL, menu.getItem( 1 ) );
		assertEquals( MAIN_URI + "/news", webView.getOriginalUrl() );

		activity.onMenuItemSelected( Window.FEATURE_OPTIONS_PANEL, menu.getItem( 2 ) );
		// Refresh clears the cache and reloads exactly once.
		assertTrue( shadow.wasClearCacheCalled() );
		assertEquals( 1, shadow.getReloadInvocations() );

		activity.onMenuItemSelected( Window.FEATURE_OPTIONS_PANEL, menu.getItem( 3 ) );
		assertTrue( ShadowAlertDialog.getLatestAlertDialog().isShowing() );
	}

	/**
	 * Pushes history entries without loading them, which is enough for back and forward checks.
	 */
	private void visit( String... urls ) {
		for ( String url : urls ) {
			shadowOf( webView ).pushEntryToHistory( url );
		}
	}

	/**
	 * Sends both halves of one key press, so the activity receives whichever event it handles.
	 */
	private void pressBack() {
		activity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		activity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
	}

	/**
	 * Returns the button's label so callers can check that they pressed the button they meant.
	 */
	private String click( AlertDialog dialog, int which ) {
		String text = dialog.getButton( which ).getText().toString();
		dialog.getButton( which ).performClick();
		// Dialog button listeners are delivered through the main looper. Idling it runs them
		// before the caller asserts.
		shadowOf( Looper.getMainLooper() ).idle();
		return text;
	}
}

/*
 * Hosts a web app in a full-screen web view, as a base activity that subclasses complete. onCreate
 * shows an optional splash image. The subclass then calls init, which reads config.xml, builds the
 * layout from the subclass's layout ids and configures the web view. Its call to loadUrl then
 * opens the configured main URI or the default one, and showAppNow swaps the splash for the main
 * layout. The back key, the options menu and the exit dialog all drive the web view's history.
 * init must run before loadUrl and before any menu is built, since those paths use the web view.
 */
package com.baidu.sumeru.builder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baidu.sumeru.tc6378448.R;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public abstract class SumeruBuilder extends Activity {

	/**
	 * Suffix joined to the app label in onCreate to form TAG, so a label "News" gives
	 * "News-SumeruBuilder"; until then TAG and TAGAPP hold their initial values.
	 */
	public static String TAGBASE = "-SumeruBuilder";
	public static String TAG = "SumeruBuilder";
	public static String TAGAPP = "SumeruBuilder";
	private static final String GATE_PREFIX = "http://gate.baidu.com/tc?from=opentc&src=";
	private FrameLayout mMainView = null;
	private SumeruWebView mAppView = null;
	private ProgressBar mProgressBar = null;
	/**
	 * Set only from the uri attribute of the main element in config.xml; while it is null, loadUrl
	 * and isWhiteUrl fall back to mDefaultUri.
	 */
	private String mMainUri = null;
	private boolean mIsOffline = false;
	private boolean mIsGate = false;
	/**
	 * True from loadUrl until showAppNow, that is while the first page loads but the main layout
	 * is not yet the content view.
	 */
	private boolean mIsOnAppLaunch = false;
	private String mDefaultUri = null;
	private HashMap<String, String> mAppSettings = new HashMap<String, String>();
	/**
	 * Ids identify items in onOptionsItemSelected, while the separate order values below sort the
	 * menu as back, forward, refresh, exit.
	 */
	private static final int MENU_ITEM_ID_FORWARD = 1;
	private static final int MENU_ITEM_ID_BACK = 2;
	private static final int MENU_ITEM_ID_EXIT = 3;
	private static final int MENU_ITEM_ID_REFRESH = 4;
	private static final int MENU_ITEM_ORDER_FORWARD = 2;
	private static final int MENU_ITEM_ORDER_BACK = 1;
	private static final int MENU_ITEM_ORDER_EXIT = 4;
	private static final int MENU_ITEM_ORDER_REFRESH = 3;
	private static final String EXIT_MESSAGE = "NO more history, exit?";
	private static final String EXIT_POSITIVIE_TEXT = "Yes";
	private static final String EXIT_NEGATIVE_TEXT = "No";
	private AlertDialog mExitDialog = null;
	/**
	 * Shared by both exit dialog buttons: positive ends the activity, negative only dismisses the
	 * dialog so browsing continues.
	 */
	private DialogInterface.OnClickListener mExitListener = new DialogInterface.OnClickListener() {
		public void onClick ( DialogInterface dialog, int which ) {
			if ( which == DialogInterface.BUTTON_POSITIVE ) {
				finish();
			} else if ( which == DialogInterface.BUTTON_NEGATIVE ) {
				cancelExitDialog ( dialog );
			}
		}
	};
	
	/**
	 * getMainId must name a layout whose root is a FrameLayout, since setUpAppLayout casts it, and
	 * getProgressViewId must name a ProgressBar inside that layout.
	 */
	protected abstract int getAppViewId();
	protected abstract int getProgressViewId();
	protected abstract int getMainId();
	
	@Override
	public void onCreate ( Bundle savedInstanceState ) {
		// Logged under the initial TAG, because the app-specific tag is only built on the next
		// lines.
		LOG.d ( SumeruBuilder.TAG, "onCreate" );
		super.onCreate(savedInstanceState);
		SumeruBuilder.TAGAPP = getWebAppName();
		SumeruBuilder.TAG = SumeruBuilder.TAGAPP + SumeruBuilder.TAGBASE;
		// The no-title feature has to be requested before any setContentView, which tryShowWelcome
		// and showAppNow perform later.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Created once and reused; promptExit resets its title, message and buttons each time it
		// is shown.
		mExitDialog = new AlertDialog.Builder( this ).create();
		tryShowWelcome();
	}

	/**
	 * Order matters: configuration is read first so mMainUri is known, then the layout step
	 * creates mAppView, which setup needs.
	 */
	protected void init ( String defaultUri ) {
		mDefaultUri = defaultUri;
		loadConfiguration();
		setUpAppLayout();
		mAppView.setup( this );
	}

	private void loadConfiguration() {
		// Looks up res/xml/config.xml by name at runtime; an id of 0 means no such resource, and
		// mMainUri stays null.
		int id = getResources().getIdentifier("config", "xml", getPackageName());
		if (id == 0) {
			LOG.e(TAG, "config.xml missing, open default url");
		} else {
			XmlResourceParser xml = getResources().getXml(id);
			if ( xml == null ) return ; else {
				// Starting at -1 matches no event type, so the first pass only advances the parser
				// to its first event.
				int eventType = -1;
				String strNode;
				while ( eventType != XmlResourceParser.END_DOCUMENT ) {
					// Only start tags are examined: main supplies the URI and log supplies the log
					// level; other elements are skipped, and a repeated element overwrites the
					// earlier value.
					if ( eventType == XmlResourceParser.START_TAG ) {
						strNode = xml.getName();
						if ( strNode.equals( "main" )) {
							mMainUri = xml.getAttributeValue(null, "uri");
						} else if ( strNode.equals( "log" )) {
							String level = xml.getAttributeValue(null, "level");
							if ( level != null ) {
								LOG.setLogLevel ( level );
							}
						}
					}
					try {
						eventType = xml.next();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				xml.close();
			}
		}
	}

	private void setUpAppLayout() {
		// Inflated without a parent; it becomes visible only when showAppNow sets it as the
		// content view.
		mMainView = (FrameLayout) getLayoutInflater().inflate( getMainId(), null );
		mAppView = new SumeruWebView ( this );
		LinearLayout.LayoutParams webviewParams = new LinearLayout.LayoutParams(
																				LinearLayout.LayoutParams.FILL_PARENT, 
																				LinearLayout.LayoutParams.FILL_PARENT, 
																				1.0F );
		mAppView.setLayoutParams( webviewParams );
		mMainView.addView( mAppView );
		mProgressBar = (ProgressBar) mMainView.findViewById( getProgressViewId() );
		if ( mMainView == null || mAppView == null || mProgressBar == null ) {
			LOG.e ( TAG, "Set up Layout error." );
			finish();
			return;
		}
		// Max 100 matches the 0 to 100 range the chrome client reports, so setLoadProgress passes
		// values through unchanged; the bar stays hidden until startLoadProgress.
		this.mProgressBar.setMax ( 100 );
		this.mProgressBar.bringToFront();
		this.mProgressBar.setVisibility( ProgressBar.GONE );
	}
	
	protected void loadUrl() {
		// Marks the launch phase before loading; only showAppNow clears it.
		mIsOnAppLaunch = true;
		// With a config.xml main uri, that URI is loaded; with no config.xml or no main element,
		// the URI given to init or setDefaultUri is loaded.
		if ( mMainUri != null ) {
			mAppView.loadUrl ( mMainUri );
		} else {
			mAppView.loadUrl(mDefaultUri);
		}
	}

	public void showAppNow() {
		LOG.d ( TAG, "showAppNow" );
		mIsOnAppLaunch = false;
		setContentView( mMainView );
	}
	
	/**
	 * Only takes effect if called after init, since init overwrites mDefaultUri with its own
	 * argument, and before loadUrl.
	 */
	protected void setDefaultUri ( String uri ) {
		mDefaultUri = uri;
	}
	
	private void tryShowWelcome() {
		LOG.d ( TAG, "tryShowWelcome" );
		// The splash is optional: when no drawable named welcome exists, nothing is set as content
		// until showAppNow.
		int id = getResources().getIdentifier("welcome", "drawable", getPackageName());
		if (id == 0) {
			LOG.e(TAG, "welcome missing");
		} else {
			ImageView splashImageView = new ImageView( this );
			splashImageView.setImageResource(id);
			// FIT_XY stretches the image to fill the view, ignoring its aspect ratio.
			splashImageView.setScaleType( ImageView.ScaleType.FIT_XY );
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			setContentView ( splashImageView );
		}				
	}
	
	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged( newConfig );
	}
	
	/**
	 * Returns true only when a history step was taken; with no back history it shows the exit
	 * dialog and returns false.
	 */
	private boolean tryGoBack() {
		if ( mAppView.canGoBack() ) {
			if ( mAppView.tryBackHistory() ) {
				return true;
			}
		} else {
			promptExit();
		}
		return false;
	}
	
	@Override
	public boolean onKeyUp ( int keyCode, KeyEvent event ) {
		boolean ret = false;
		if ( mAppView == null ) {
			ret = super.onKeyUp(keyCode, event );
		} else if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			tryGoBack();
			ret = true;
		} else if ( keyCode == KeyEvent.KEYCODE_MENU ) {
			ret = super.onKeyUp ( keyCode, event );
		} else if ( keyCode == KeyEvent.KEYCODE_SEARCH ) {
			ret = super.onKeyUp ( keyCode, event );
		}
		return ret;
	}

	public void startLoadProgress() {
		mProgressBar.setVisibility( ProgressBar.VISIBLE );
	}

	public void hideLoadProgress() {
		mProgressBar.setVisibility( ProgressBar.GONE );
	}

	/**
	 * Receives progress from SumeruWebChromeClient and does not change visibility, which
	 * startLoadProgress and hideLoadProgress control.
	 */
	public void setLoadProgress( int progress ) {
		mProgressBar.setProgress( progress );
	}
	
	private String getWebAppName() {
		// The label comes from the manifest's application entry; it names the log tag and titles
		// the exit dialog.
		return getApplicationInfo().loadLabel( getPackageManager() ).toString();
	}

	public HashMap<String, String> getAppSettings() {
		// Returns the field itself, so a caller's changes are seen by every later reader.
		return mAppSettings;
	}

	public boolean isOnAppLaunch() {
		return mIsOnAppLaunch;
	}
	
	/**
	 * Dialog text is rebuilt from string resources on each call, and both buttons share
	 * mExitListener.
	 */
	private void promptExit() {
		Resources res = getResources();
		mExitDialog.setTitle( getWebAppName() );
		mExitDialog.setMessage( res.getString( R.string.exit_message ));
    	mExitDialog.setButton( DialogInterface.BUTTON_POSITIVE,
			       	res.getString( R.string.exit_positive_text ),
					mExitListener );
    	mExitDialog.setButton( DialogInterface.BUTTON_NEGATIVE,
				res.getString( R.string.exit_negative_text ),
				mExitListener );
		mExitDialog.show();
	}
	
	private void cancelExitDialog( DialogInterface dialog ) {
		dialog.cancel();
	}
	
	@Override
	public boolean onCreateOptionsMenu ( Menu menu ) {

		Resources res = getResources();
		mExitDialog.setMessage( res.getString( R.string.exit_message ));
		MenuItem item;
		//前进
		item = menu.add(0, MENU_ITEM_ID_FORWARD, MENU_ITEM_ORDER_FORWARD, res.getString( R.string.menu_forward ) );
		if ( item != null ) {
			item.setIcon( res.getDrawable( R.drawable.forward ) );
			if (!mAppView.canGoForward()) {
				item.setEnabled( false );
			} else{
				item.setEnabled( true );
			}
		}

		//后退
		item = menu.add(0, MENU_ITEM_ID_BACK, MENU_ITEM_ORDER_BACK, res.getString( R.string.menu_back ));
		if ( item != null ) {
			item.setIcon( res.getDrawable( R.drawable.back ) );
			if (!mAppView.canGoBack()) {
				item.setEnabled( false );
			} else {
				item.setEnabled( true );
			}
		}
		
		//退出
		item = menu.add( 0, MENU_ITEM_ID_EXIT, MENU_ITEM_ORDER_EXIT, res.getString( R.string.menu_exit ));
		if ( item != null ) {
			item.setIcon( res.getDrawable( R.drawable.exit ) );
		}
		
		//刷新
		item = menu.add( 0, MENU_ITEM_ID_REFRESH, MENU_ITEM_ORDER_REFRESH, res.getString( R.string.menu_refresh ));
		if ( item != null ) {
			item.setIcon( res.getDrawable( R.drawable.refresh ));
		}
		
		return super.onCreateOptionsMenu ( menu );
	}
	
	@Override
	public boolean onPrepareOptionsMenu ( Menu menu ) {
		if ( !mAppView.canGoForward() ) {
			menu.findItem( MENU_ITEM_ID_FORWARD ).setEnabled( false );
		} else {
			menu.findItem( MENU_ITEM_ID_FORWARD ).setEnabled( true );
		}
		if ( !mAppView.canGoBack() ) {
			menu.findItem( MENU_ITEM_ID_BACK).setEnabled( false );
		} else {
			menu.findItem( MENU_ITEM_ID_BACK ).setEnabled( true );
		}
		return super.onPrepareOptionsMenu ( menu );
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// Every item returns true to mark the selection handled; refresh clears the cache
		// including disk files before reloading, so the reload cannot be served from the cache the
		// web view's cache mode prefers.
		if ( item.getItemId() == MENU_ITEM_ID_FORWARD ) {
			//前进
			mAppView.tryForwardHistory();
		} else if ( item.getItemId() == MENU_ITEM_ID_BACK ) {
			//后退
			tryGoBack();
		} else if ( item.getItemId() == MENU_ITEM_ID_EXIT ) {
			//退出
			promptExit();
		} else if ( item.getItemId() == MENU_ITEM_ID_REFRESH ) {
			//刷新
			mAppView.clearCache( true );
			mAppView.reload();
		}
		return true;
	}
	
	/**
	 * Prefix match against the configured main uri, or the default uri when none is configured,
	 * or a fixed site prefix.
	 */
	public boolean isWhiteUrl ( String url ) {
		// Matching is a plain, case-sensitive string prefix test.
		return url.startsWith( mMainUri != null ? mMainUri : mDefaultUri )
				|| url.startsWith( "http://siteapp.baidu.com/site" );
	}
}

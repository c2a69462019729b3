package com.baidu.sumeru.builder;

import android.util.Log;

/**
 * The app's log, written through android.util.Log. A message below the level set is dropped.
 * The level is ERROR until setLogLevel names one of VERBOSE, DEBUG, INFO, WARN or ERROR.
 */
public class LOG {

	private static int LOGLEVEL = Log.ERROR;

	public static void setLogLevel ( String logLevel ) {
		// An unknown name or null keeps the current level; calling equals on the literal never
		// throws on null.
		if ( "VERBOSE".equals( logLevel ) ) LOGLEVEL = Log.VERBOSE;
		else if ( "DEBUG".equals( logLevel ) ) LOGLEVEL = Log.DEBUG;
		else if ( "INFO".equals( logLevel ) ) LOGLEVEL = Log.INFO;
		else if ( "WARN".equals( logLevel ) ) LOGLEVEL = Log.WARN;
		else if ( "ERROR".equals( logLevel ) ) LOGLEVEL = Log.ERROR;
	}

	public static void d ( String tag, String s ) {
		// Android levels rise from VERBOSE to ERROR, so this passes only at VERBOSE or DEBUG.
		if ( Log.DEBUG >= LOGLEVEL ) Log.d( tag, s );
	}

	public static void e ( String tag, String s ) {
		if ( Log.ERROR >= LOGLEVEL ) Log.e( tag, s );
	}
}

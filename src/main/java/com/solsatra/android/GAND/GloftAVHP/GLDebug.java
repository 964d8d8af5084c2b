/*
 * Maps the numeric levels LOG_DEBUG through LOG_VERBOSE to the matching android.util.Log call. The
 * DEBUG flag is only a constant here and does not gate any of the logging.
 */
package com.solsatra.android.GAND.GloftAVHP;

import android.util.Log;

public class GLDebug {
	public static final boolean DEBUG = true;
	public static final int LOG_DEBUG = 0;
	public static final int LOG_INFO = 1;
	public static final int LOG_WARN = 2;
	public static final int LOG_ERROR = 3;
	public static final int LOG_VERBOSE = 4;
	
	public static void INFO(String tag, String msg) {
		Log.i(tag, msg);
	}
	
	/**
	 * An unknown level, such as 5, logs nothing.
	 */
	public static void debugMessage(int level, String tag, String msg){
		switch(level){
		case LOG_DEBUG:
			Log.d(tag, msg);
			break;
		case LOG_INFO:
			Log.i(tag, msg);
			break;
		case LOG_WARN:
			Log.w(tag, msg);
			break;
		case LOG_ERROR:
			Log.e(tag, msg);
			break;
		case LOG_VERBOSE:
			Log.v(tag, msg);
			break;
		default:
			break;
		}
	}
}

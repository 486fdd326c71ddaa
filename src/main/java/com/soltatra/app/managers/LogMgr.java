package com.soltatra.app.managers;

import android.util.Log;

/**
 * The app's one logging facade. Messages at or above the log level (android.util.Log levels,
 * INFO by default) go to android.util.Log.
 */
public class LogMgr {
	private static int sLogLevel = Log.INFO;

	public static boolean isLoggable(int level) {
		return level >= sLogLevel;
	}

	public static void debug(String tag, String message) {
		if (isLoggable(Log.DEBUG))
			Log.d(tag, message);
	}

	public static void info(String tag, String message) {
		if (isLoggable(Log.INFO))
			Log.i(tag, message);
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}

	public static void warn(String tag, Throwable t) {
		Log.w(tag, t);
	}

	public static void error(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}

	public static void error(String tag, String message, Throwable t) {
		Log.e(tag, String.valueOf(message), t);
	}

	public static void error(String tag, Throwable t) {
		Log.e(tag, String.valueOf(t), t);
	}
}

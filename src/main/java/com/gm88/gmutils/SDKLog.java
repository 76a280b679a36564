/*
 * Thin static wrappers that pass the tag, the message and an optional throwable straight to
 * android.util.Log at debug, warning or error level; the tests read these entries back through
 * ShadowLog.
 */
package com.gm88.gmutils;

import android.util.Log;

/**
 * The SDK's log, written to android.util.Log.
 */
public class SDKLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}

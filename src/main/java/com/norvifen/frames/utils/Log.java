/*
 * Wraps android.util.Log behind one process-wide switch. Every level checks the static flag before
 * passing on the tag, the message and an optional throwable. The flag starts true and only
 * setEnabled changes it.
 */
package com.norvifen.frames.utils;

/**
 * The app's logging, passed on to android.util.Log while enabled.
 */
public class Log {

	/**
	 * The flag is static, so disabling logging from any caller silences every later call in the
	 * process until logging is enabled again.
	 */
	private static boolean mEnabled = true;

	public static void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text "null", so every overload hands the
		// platform logger a non-null string.
		if (mEnabled) android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (mEnabled) android.util.Log.d(tag, String.valueOf(msg), tr);
	}

	public static void i(String tag, String msg) {
		if (mEnabled) android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (mEnabled) android.util.Log.i(tag, String.valueOf(msg), tr);
	}

	public static void v(String tag, String msg) {
		if (mEnabled) android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (mEnabled) android.util.Log.v(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		if (mEnabled) android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (mEnabled) android.util.Log.e(tag, String.valueOf(msg), tr);
	}
}

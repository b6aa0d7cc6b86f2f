package com.norvifen.frames.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.norvifen.frames.R;

/**
 * Utilities for the core module of Norvifen. This class abstracts some common
 * logic.
 * 
 * 
 */
public class Util {

	private static final String FREE_PACKAGE_NAME = "com.norvifen.frames.free";
	private static final String TAG = "Utils";

	/**
	 * Helper funtion for checking to see if we are running in the FREE version
	 * of the app.
	 * 
	 * @return true if we are running in the FREE version
	 */
	public static boolean isFreeVersion(Context context) {
		final String appPackage = context.getApplicationContext()
				.getApplicationInfo().packageName;
		return FREE_PACKAGE_NAME.equals(appPackage);
	}

	/**
	 * Helper function for setting the title text on the activity
	 * 
	 * @param context
	 *            The source activity
	 * @param title
	 *            The title to set
	 */
	public static void setTitle(Activity context, String title) {
		// Needs an action bar whose custom view contains R.id.main_title; otherwise this throws
		// NullPointerException.
		TextView view = ((TextView) context.getActionBar().getCustomView()
				.findViewById(R.id.main_title));
		view.setText(title);
		view.setTextColor(context.getResources().getColor(R.color.white));
		Log.d(TAG, "Setting title: " + title);
	}

	/**
	 * Helper function used for resetting the original title
	 * 
	 * @param context
	 *            The source activity
	 */
	public static void resetTitle(Activity context) {
		// Restores the application label as the title.
		String apptitle = context.getString(context.getApplicationInfo().labelRes);
		setTitle(context, apptitle);
	}

	public static void printMemoryInfo(Context context) {
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		manager.getMemoryInfo(mem);
		// threshold is in bytes and is logged in KB, so 65536000 logs as 64000.
		Log.i(TAG, "memory threshold " + (mem.threshold / 1024));
	}

	/**
	 * Only a fully CONNECTED mobile or Wi-Fi network counts. Connecting, other network types or
	 * any exception all give false, unlike DialogHelper.isOnline.
	 */
	public static boolean isNetworkOnline(Activity activity) {
		boolean status = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null
					&& netInfo.getState() == NetworkInfo.State.CONNECTED) {
				status = true;
			} else {
				netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (netInfo != null
						&& netInfo.getState() == NetworkInfo.State.CONNECTED) {
					status = true;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;

	}
}

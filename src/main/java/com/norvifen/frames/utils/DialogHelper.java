/*
 * Shows AlertDialogs on an Activity: an external-file error notice, a network error with settings
 * and close choices, and a rating prompt. The rating prompt is driven by a counter in the default
 * SharedPreferences that each call advances. The dialog appears when the count is a multiple of
 * five and isOnline reports a network, and a stored -1 turns the prompt off for good.
 */
package com.norvifen.frames.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.norvifen.frames.R;

/**
 * Helper class for showing various dialogs. Feel free to extend with new
 * dialogs.
 * 
 *
 */
public class DialogHelper {

	/**
	 * Preference key of the call counter; it holds a positive count, or -1 once the user has
	 * chosen now or never.
	 */
	private static final String REVIEW_APP_COUNT_PREF = "reviewAppCountPref";

	/**
	 * Shows external file error dialog.
	 * 
	 * @param context
	 *            the activity to which the dialog will be displayed.
	 */
	public static void showExternalFileError(final Activity context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.external_file_error_title);
		builder.setMessage(R.string.external_file_error_message);
		// The listener is empty, so pressing the button just dismisses the dialog.
		builder.setPositiveButton(R.string.external_file_error_button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	/**
	 * Shows network error dialog.
	 * 
	 * @param context
	 *            the activity to which the dialog will be displayed.
	 */
	public static void showNetworkDialog(final Activity context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.no_network_or_server_title);
		builder.setMessage(R.string.no_network_or_server_message);
		builder.setPositiveButton(R.string.check_network_settings,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						// Opens the system wireless settings; the dialog closes but the activity
						// stays open.
						intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						context.startActivity(intent);
					}
				});
		builder.setNegativeButton(R.string.close_app, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.finish();
			}
		});
		builder.show();
	}

	/**
	 * Prompts the user to give rating on GooglePlay.
	 * 
	 * @param context
	 *            the context to be used for display the dialog
	 */
	public static void promptReviewDialog(final Activity context) {
		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A missing key reads as 1, so the first call on a fresh install stores 2.
		final int count = preferences.getInt(REVIEW_APP_COUNT_PREF, 1);
		// Trace from a fresh install: calls store 2, 3, 4 and 5; the next call sees 5 and shows
		// the dialog if online, or stores 6 if offline, so the next chance comes at 10.
		if (count > 0 && count % 5 == 0 && isOnline(context)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.review_app_title);
			builder.setMessage(R.string.review_app_prompt);
			builder.setPositiveButton(R.string.now,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor editor = preferences.edit();
							editor.putInt(REVIEW_APP_COUNT_PREF, -1);
							editor.apply();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							final String appPackageName = context.getPackageName();
							String url = context.getString(R.string.market_play_base) + appPackageName;
							intent.setData(Uri
									.parse(url));
							context.startActivity(intent);
						}
					});
			builder.setNegativeButton(R.string.later,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor editor = preferences.edit();
							// With the count at 5 this stores 6, so the prompt returns when the
							// count reaches 10.
							editor.putInt(REVIEW_APP_COUNT_PREF, count + 1);
							editor.apply();
						}
					});
			
			builder.setNeutralButton(R.string.never,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences.Editor editor = preferences.edit();
							editor.putInt(REVIEW_APP_COUNT_PREF, -1);
							editor.apply();
						}
					});
			// While the dialog is open the counter is written only by a button, so dismissing it
			// another way leaves a multiple of five and the next call prompts again.
			builder.show();
		} else if (count > -1) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(REVIEW_APP_COUNT_PREF, count+1);
			editor.apply();
		}
	}

	public static boolean isOnline(Activity baseContext) {
		ConnectivityManager cm = (ConnectivityManager) baseContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// False when there is no active network; a connection still being set up counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
}

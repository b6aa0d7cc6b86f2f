/*
 * Builds an information screen whose buttons open a store listing for this app or for a paid app,
 * open a website, share a link, or draft a feedback email with app and device details. After the
 * view exists, onActivityCreated shows or hides the upgrade controls according to
 * Util.isFreeVersion and makes this fragment the click listener for five buttons. onClick then
 * picks an action by view id. The two store actions first check that some app can open the link
 * and otherwise show a dialog; the other actions start the intent directly and only log a failure.
 */
package com.norvifen.frames;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.norvifen.frames.utils.Log;
import com.norvifen.frames.utils.Util;

import java.util.List;

public class PreferencesFragment extends Fragment implements View.OnClickListener, SpinnerFragment {
	private static final String TAG = "PreferencesFragment";
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the view is not attached here; the fragment manager
		// attaches the returned view itself.
		View inflatedView = inflater.inflate(R.layout.preferences_layout, null);
		return inflatedView;
	}

	/**
	 * Runs after onCreateView, so getView() is non-null for both helpers below, which depend on
	 * it.
	 */
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUpgradeSection();
		initButtons();

	}
	
	@Override public void onResume() {
		super.onResume();
		((MainActivity)getActivity()).showAd(false);
	}
	
	/**
	 * Label and button always change together; GONE also frees their layout space, unlike
	 * INVISIBLE.
	 */
	private void initUpgradeSection() {
		boolean freeVersion = Util.isFreeVersion(getActivity());
		
		if (freeVersion) {
			getView().findViewById(R.id.upgrade_button).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.upgrade_label).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.upgrade_button).setVisibility(View.GONE);
			getView().findViewById(R.id.upgrade_label).setVisibility(View.GONE);
		}
	}

	/**
	 * All five buttons share this fragment as listener and are told apart by id in onClick, so a
	 * new button needs a registration here and a branch there.
	 */
	private void initButtons() {
		CheckedTextView reviewButton = (CheckedTextView)getView().findViewById(R.id.review_button);
		reviewButton.setOnClickListener(this);
		getView().findViewById(R.id.upgrade_button).setOnClickListener(this);
		getView().findViewById(R.id.about_button).setOnClickListener(this);
		getView().findViewById(R.id.recommend_button).setOnClickListener(this);
		getView().findViewById(R.id.feedback_button).setOnClickListener(this);
	}

	/**
	 * Used when no installed activity can handle a store link; the OK button only dismisses the
	 * dialog.
	 */
	private void showErrorNoMarket() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(R.string.error_no_store_title)
			.setMessage(R.string.error_no_store_msg)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		alert.create().show();
	}
	
	@Override public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.review_button){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String packageName = getActivity().getPackageName();
			// The base string and package name are joined with no separator, so the base string
			// must end exactly where the package name should start.
			String marketUrl = getString(R.string.market_play_base)+packageName;
			intent.setData(Uri.parse(marketUrl));
			// With flags 0 this lists the activities that can resolve the intent; an empty list
			// means startActivity would throw ActivityNotFoundException, so the dialog is shown
			// instead.
			List<ResolveInfo> activities = getActivity().getPackageManager().queryIntentActivities(intent, 0);
			if(activities.size()>0){
				startActivity(intent);
			}else{
				showErrorNoMarket();
			}
		}else if (viewId == R.id.upgrade_button){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Same check as the review branch, but it points at the paid app's package from
			// resources rather than this app's own package.
			String marketUrl = getString(R.string.market_play_base)+getString(R.string.norvifen_paid_app_package);
			intent.setData(Uri.parse(marketUrl));
			List<ResolveInfo> activities = getActivity().getPackageManager().queryIntentActivities(intent, 0);
			if(activities.size()>0){
				startActivity(intent);
			}else{
				showErrorNoMarket();
			}
		}else if(viewId == R.id.about_button){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData( Uri.parse(getActivity().getString(R.string.norvifen_site_url)));
			// There is no resolve check here; if nothing handles the link the failure is only
			// logged and the user sees no message.
			try {
				startActivity(intent);
			}
			catch (ActivityNotFoundException e) {
				Log.e(TAG, "No app opens the site link", e);
			}
		}else if(viewId == R.id.recommend_button){
			Intent intent = new Intent(Intent.ACTION_SEND); 
			intent.setType("text/plain"); 
			// The site URL itself is the whole shared text.
			String message = getActivity().getString(R.string.norvifen_site_url); 
			intent.putExtra(Intent.EXTRA_TEXT, message); 
			try {
				startActivity(intent);
			}
			catch (ActivityNotFoundException e) {
				Log.e(TAG, "No app shares the recommendation", e);
			}
		}else if(viewId == R.id.feedback_button){
			Intent intent = new Intent(Intent.ACTION_SEND); 
			// The email message MIME type limits the receivers to apps that declare they handle
			// it.
			intent.setType("message/rfc822");
			// EXTRA_EMAIL takes a String array, even for a single address.
			String emailStr[] = new String[1];
			emailStr[0] = getString(R.string.feedback_email_address);
			intent.putExtra(Intent.EXTRA_EMAIL, emailStr); 
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.norvifen_feedback));
			
			String autoGeneratedInfo = "Auto generated app information\n";
			StringBuffer appInfoBuffer = new StringBuffer(autoGeneratedInfo);
			String packageName = getActivity().getPackageName();
			appInfoBuffer.append("App package: " + packageName + "\n");
			PackageManager packageManager = getActivity().getPackageManager();
			// If the lookup fails, the body keeps only the header and package lines; the device
			// and SDK lines are inside the try as well, so they are lost too.
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
				appInfoBuffer.append("App version name: " + packageInfo.versionName + "\n");
				appInfoBuffer.append("App version code: " + packageInfo.versionCode + "\n");
				// firstInstallTime is appended as raw epoch milliseconds, with no date formatting.
				appInfoBuffer.append("First install time: " + packageInfo.firstInstallTime + "\n");
				appInfoBuffer.append("Device: " + Build.DEVICE + "\n");
				appInfoBuffer.append("SDK Version: " + Build.VERSION.SDK_INT + "\n");
			}
			catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "Could not find package: " + packageName, e);
			}
			
			
			intent.putExtra(Intent.EXTRA_TEXT, appInfoBuffer.toString());
			try {
				startActivity(intent);
			}
			catch (ActivityNotFoundException e) {
				Log.e(TAG, "No email app sends the feedback", e);
			}
			
		}
	}

	/**
	 * Title shown for this screen through the SpinnerFragment interface.
	 */
	@Override public String getItemTitle() {
		return getString(R.string.title_information);
	}

}

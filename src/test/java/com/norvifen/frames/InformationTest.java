/*
 * Checks the Information section's buttons in the paid build, where the upgrade button is hidden.
 * Review falls back to a dialog until a store app resolves the market intent. About, recommend and
 * feedback start their intents, and feedback puts the package and version in its text. With
 * activity checking turned on, clicks that have no matching app must leave the activity running.
 */
package com.norvifen.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class InformationTest extends AppTestCase {

	@Test
	public void informationButtonsStartTheirIntentsAndReviewWithoutStoreShowsTheDialog() throws Exception {
		MainActivity activity = launch();
		chooseSection(activity, "Information");
		assertEquals(View.GONE, activity.findViewById(R.id.upgrade_button).getVisibility());

		activity.findViewById(R.id.review_button).performClick();
		AlertDialog noStore = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No store found", shadowOf(noStore).getTitle().toString());

		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norvifen.frames"));
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new android.content.pm.ActivityInfo();
		storeApp.activityInfo.packageName = "store";
		storeApp.activityInfo.name = "Store";
		// The shadow package manager now resolves an intent equal to this one in action and data,
		// so the second review click starts it instead of showing the dialog.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);
		activity.findViewById(R.id.review_button).performClick();
		assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());

		activity.findViewById(R.id.about_button).performClick();
		assertEquals("http://norvifen.example/", shadowOf(activity).getNextStartedActivity().getDataString());

		activity.findViewById(R.id.recommend_button).performClick();
		Intent recommend = shadowOf(activity).getNextStartedActivity();
		assertEquals("text/plain", recommend.getType());

		activity.findViewById(R.id.feedback_button).performClick();
		Intent feedback = shadowOf(activity).getNextStartedActivity();
		assertEquals("message/rfc822", feedback.getType());
		String text = feedback.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("App package: com.norvifen.frames\n"));
		assertTrue(text, text.contains("App version name: 1.0\n"));

		// a phone with no browser and no email app
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.findViewById(R.id.about_button).performClick();
		activity.findViewById(R.id.feedback_button).performClick();
		assertFalse(activity.isFinishing());
	}
}

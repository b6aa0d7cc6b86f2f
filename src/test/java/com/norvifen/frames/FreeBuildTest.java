/*
 * Runs the app under the FreeBuild runner, where the package name ends in .free, and checks what
 * differs from the paid build. It covers the rotating ad banners and their fallback when offline,
 * the upgrade offer in Information, the free category in frames and search, and the free analytics
 * keys. The ad test steps the main looper's clock in 30-second slices to see each banner refresh,
 * then destroys the activity to check that refreshing stops.
 */
package com.norvifen.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SearchView;

import com.buddy.sdk.BuddyClient;
import com.flurry.android.FlurryAgent;
import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSMobileBannerAdView;
import com.norvifen.frames.opengl.EditorTestCase;
import com.norvifen.frames.opengl.OpenGLActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.FreeBuild;

@RunWith(FreeBuild.class)
public class FreeBuildTest extends EditorTestCase {

	@Test
	public void greystripeIsRefreshedEvery30SecondsFallsOverToAdmobAndOfflineTheUpgradeBannerShows() throws Exception {
		final MainActivity main = launch();
		assertEquals("com.norvifen.frames.free", main.getPackageName());
		View greystripe = main.findViewById(R.id.ad_view);
		View admob = main.findViewById(R.id.admob_view);
		View inhouse = main.findViewById(R.id.inhouse_view);
		assertEquals(View.VISIBLE, admob.getVisibility());
		// At launch the AdMob banner shows and the Greystripe view is hidden.
		assertEquals(View.GONE, greystripe.getVisibility());

		final List<GSAdErrorCode> refreshes = new ArrayList<GSAdErrorCode>();
		((GSMobileBannerAdView) greystripe).addListener(new GSAdListener() {
			public void onAdClickthrough(GSAd ad) {}
			public void onAdCollapse(GSAd ad) {}
			public void onAdDismissal(GSAd ad) {}
			public void onAdExpansion(GSAd ad) {}
			public void onFetchedAd(GSAd ad) {}
			public void onFailedToFetchAd(GSAd ad, GSAdErrorCode code) {
				refreshes.add(code);
			}
		});
		// 29 s pass with no refresh, and the 30th second brings exactly one. That refresh fetches
		// no ad, so the AdMob banner keeps showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertTrue(refreshes.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Greystripe is refreshed again, and fetches nothing", Arrays.asList(GSAdErrorCode.NO_AD), refreshes);
		assertEquals(View.VISIBLE, admob.getVisibility());
		assertEquals(View.GONE, greystripe.getVisibility());

		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network types are marked disconnected, so the next refresh finds no connection at
		// all.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		// After another 30 s the in-house upgrade banner replaces both ad views, and clicking it
		// opens the store page of the paid package.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(View.VISIBLE, inhouse.getVisibility());
		assertEquals(View.GONE, admob.getVisibility());
		assertEquals(View.GONE, greystripe.getVisibility());
		inhouse.performClick();
		assertEquals(Uri.parse("market://details?id=com.norvifen.frames"), shadowOf(main).getNextStartedActivity().getData());

		sMain.pause().stop().destroy();
		// The banner is hidden by hand after destroy; if a refresh still ran, it would show again
		// within the next 30 s.
		inhouse.setVisibility(View.GONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("a destroyed activity refreshes no ads", View.GONE, inhouse.getVisibility());
	}

	@Test
	public void informationHidesTheAdAndOffersTheUpgrade() throws Exception {
		MainActivity main = launch();
		chooseSection(main, "Information");
		assertEquals(View.GONE, main.findViewById(R.id.admob_view).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ad_view).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.upgrade_label).getVisibility());

		// With no activity for the store intent, the click shows a dialog. Once the shadow package
		// manager resolves that exact intent, the same click starts it.
		main.findViewById(R.id.upgrade_button).performClick();
		assertEquals("No store found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norvifen.frames"));
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new ActivityInfo();
		storeApp.activityInfo.packageName = "store";
		storeApp.activityInfo.name = "Store";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(store, storeApp);
		main.findViewById(R.id.upgrade_button).performClick();
		assertEquals(store.getData(), shadowOf(main).getNextStartedActivity().getData());
	}

	@Test
	public void hotPicksShowsItsTitleAndFramesOpensTheFreeCategory() throws Exception {
		MainActivity main = launch();
		assertEquals(View.VISIBLE, main.findViewById(R.id.featured_title_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.featured_button_layout).getVisibility());
		assertEquals(Arrays.asList("k1001", "k1002", "k1003", "k1004"), ids(gridKimis(main)));

		// In the free build the frames section opens a subsection that holds only the free
		// category's kimis.
		chooseSection(main, "Free Frames");
		assertTrue(topFragment(main) instanceof SubsectionFragment);
		assertEquals("Free Frames", title(main));
		assertEquals(Arrays.asList("k1008", "k1009"), ids(gridKimis(main)));
	}

	@Test
	public void searchKeepsToTheFreeCategory() throws Exception {
		MainActivity main = launch();
		chooseSection(main, "Search");
		((SearchView) main.findViewById(R.id.searchView)).setQuery("frame", true);
		idle();
		assertEquals(Arrays.asList("k1008"), ids(gridKimis(main)));
	}

	@Test
	public void theFreeKeysAreUsedForFlurryAndBuddy() throws Exception {
		MainActivity main = launch();
		assertEquals("FLURRY-FREE-KEY", FlurryAgent.getApiKey());
		BuddyClient buddy = MainActivity.getBuddyClient(main);
		assertEquals("NorvifenFramesFree", buddy.getAppId());
		assertEquals("BUDDY-FREE-KEY", buddy.getAppKey());

		OpenGLActivity editor = openEditor("b2001");
		// A single save records the free save event with both Flurry and Buddy. The Buddy record
		// checked is the second-to-last one, not the last.
		savedRenderSize(editor);
		assertTrue(FlurryAgent.getEvents().contains("Saved Free Kimi"));
		assertEquals("/metrics/events/Saved Free Kimi", buddy.getRecords().get(buddy.getRecords().size() - 2).get("path"));
	}
}

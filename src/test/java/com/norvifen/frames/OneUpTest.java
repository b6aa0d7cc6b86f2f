/*
 * Exercises the one-up pager that opens when a grid kimi is tapped: its title, back navigation,
 * the favorites star, the related and by-artist lists, and the options offered for the user's own
 * kimis. Local kimis are made with saveLocalKimi. My Kimis is reloaded by pausing and resuming the
 * activity through sMain. A deletion is checked in the files, in the favorites store and in the
 * last Buddy record.
 */
package com.norvifen.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jess.ui.TwoWayGridView;
import com.norvifen.frames.framegallery.SingleRowPagerFragment;
import com.norvifen.frames.sqlite.FavoritesService;
import com.norvifen.frames.vo.Kimi;
import com.norvifen.frames.vo.LocalKimi;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class OneUpTest extends AppTestCase {

	@Test
	public void tapOpensTheOneUpViewSwipeChangesTitleAndBackScrollsTheGridToTheLastKimi() throws Exception {
		MainActivity activity = launch();
		chooseSection(activity, "New");
		tapGridKimi(activity, 1);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.singleViewPager);
		// Tapping child 1 opens the pager at the same index, so the grid and the pager share one
		// order.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Snowy Pines", title(activity));

		// Moving the pager to item 9 updates the title. Going back must then leave the grid
		// scrolled so that child 9 lies within its visible horizontal range.
		pager.setCurrentItem(9);
		idle();
		assertEquals("Simple Free Frame", title(activity));

		activity.onBackPressed();
		gridKimis(activity);
		TwoWayGridView grid = (TwoWayGridView) activity.findViewById(R.id.gridview);
		View seen = grid.getChildAt(9);
		assertTrue("kimi 9 scrolled into view", seen.getLeft() >= grid.getScrollX()
				&& seen.getLeft() < grid.getScrollX() + grid.getWidth());
	}

	@Test
	public void starTogglesTheFavoriteAndFavoritesListsThem() throws Exception {
		MainActivity activity = launch();
		chooseSection(activity, "Favorites");
		// With no favorites, the empty-section text shows.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.text_no_kimis).getVisibility());

		chooseSection(activity, "Hot Picks");
		tapGridKimi(activity, 2);
		MenuItem star = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_favorites);
		// The three clicks go on, off, on, so k1003, the third Hot Pick, ends up a favorite; the
		// star icon follows each state.
		shadowOf(activity).clickMenuItem(R.id.menu_favorites);
		assertEquals(R.drawable.rating_important, shadowOf(star.getIcon()).getCreatedFromResId());
		shadowOf(activity).clickMenuItem(R.id.menu_favorites);
		assertEquals(R.drawable.rating_not_important, shadowOf(star.getIcon()).getCreatedFromResId());
		shadowOf(activity).clickMenuItem(R.id.menu_favorites);

		// The first back leaves the pager and the second returns from Hot Picks to Favorites,
		// which then lists the starred kimi and hides the empty text.
		activity.onBackPressed();
		activity.onBackPressed();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("Favorites", ((android.widget.Spinner) activity.getActionBar().getCustomView()
				.findViewById(R.id.spinner)).getSelectedItem());
		assertEquals(Arrays.asList("k1003"), ids(gridKimis(activity)));
		assertEquals(View.GONE, activity.findViewById(R.id.text_no_kimis).getVisibility());
		tapGridKimi(activity, 0);
		// Unstarring the only favorite and going back empties the grid and shows the empty text
		// again.
		shadowOf(activity).clickMenuItem(R.id.menu_favorites);
		activity.onBackPressed();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.text_no_kimis).getVisibility());
		assertEquals(0, ((TwoWayGridView) activity.findViewById(R.id.gridview)).getChildCount());
	}

	@Test
	public void relatedAndByArtistListTheirKimisUsingALocalKimisParent() throws Exception {
		MainActivity activity = launch();
		tapGridKimi(activity, 0);
		shadowOf(activity).clickMenuItem(R.id.menu_related);
		idle();
		assertEquals("Related Kimis", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
		assertEquals(Arrays.asList("k1003", "k1004", "k1010"), ids(gridKimis(activity)));

		// For this local copy of k1001, by-artist is expected to list k1001, k1003 and k1008,
		// which follows from the parent id.
		saveLocalKimi(activity, "k1001", "My Sunset");
		chooseSection(activity, "My Kimis");
		tapGridKimi(activity, 0);
		shadowOf(activity).clickMenuItem(R.id.menu_artists);
		idle();
		assertEquals("Kimis by this Artist", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
		assertEquals(Arrays.asList("k1001", "k1003", "k1008"), ids(gridKimis(activity)));
	}

	@Test
	public void myKimisOffersEditViewOriginalDeleteAndCancel() throws Exception {
		MainActivity activity = launch();
		LocalKimi first = saveLocalKimi(activity, "k1002", "Balloons for Ann");
		saveLocalKimi(activity, "k1003", "Waves");
		FavoritesService.getInstance(activity).addFavorite(first);
		chooseSection(activity, "My Kimis");
		assertEquals(Arrays.asList("local_k1002_0", "local_k1003_0"), ids(gridKimis(activity)));
		LocalKimi added = saveLocalKimi(activity, "k1004", "Leaves");
		// Pausing and resuming reloads My Kimis, so a kimi saved or deleted in the meantime
		// appears or disappears.
		sMain.pause().resume();
		idle();
		assertEquals(3, gridKimis(activity).size());
		added.delete(activity);
		sMain.pause().resume();
		idle();
		assertEquals(Arrays.asList("local_k1002_0", "local_k1003_0"), ids(gridKimis(activity)));

		tapGridKimi(activity, 0);
		// Each pager page's view is tagged with its position, and page 0 holds the first local
		// kimi.
		View image = activity.findViewById(R.id.singleViewPager).findViewWithTag(0).findViewById(R.id.image);
		image.performClick();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Edit", "View original", "Delete", "Cancel"), strings(shadowOf(options).getItems()));
		// Cancelling must release the guard that blocks a second dialog, so the next tap shows a
		// new dialog rather than none.
		options.cancel();
		idle();
		image.performClick();
		assertFalse("the guard was released", options == ShadowAlertDialog.getLatestAlertDialog());
		// Item 3 is Cancel, which only dismisses the dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		idle();

		image.performClick();
		// View original opens the pager on the parent kimi, k1002, which is read from the category
		// argument at the pager's current index.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		ViewPager original = (ViewPager) activity.findViewById(R.id.singleViewPager);
		Kimi shown = (Kimi) ((SingleRowPagerFragment) topFragment(activity)).getArguments()
				.<com.norvifen.frames.vo.Category> getParcelable("category").getKimis().get(original.getCurrentItem());
		assertEquals("k1002", shown.getKimiId());
		activity.onBackPressed();
		idle();

		activity.findViewById(R.id.singleViewPager).findViewWithTag(0).findViewById(R.id.image).performClick();
		// Delete removes the kimi's record, its thumbnail file and its favorite. It then posts the
		// new saved count, 1, to telemetry as the last Buddy record.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(Arrays.asList("local_k1003_0"), ids(LocalKimi.findAll(activity)));
		assertFalse(new File(activity.getFilesDir(), "thumb_local_k1002_0.jpg").exists());
		assertFalse(FavoritesService.getInstance(activity).isFavorite("local_k1002_0"));
		List<Map<String, Object>> records = MainActivity.getBuddyClient(activity).getRecords();
		Map<String, Object> post = records.get(records.size() - 1);
		assertEquals("/telemetry/ikconfig", post.get("path"));
		assertEquals(1, ((Map<?, ?>) post.get("data")).get("savedkimicount"));
		assertEquals(Arrays.asList("local_k1003_0"), ids(gridKimis(activity)));
	}

	@Test
	public void aLocalFavoriteComesBackInFavoritesAsALocalKimi() throws Exception {
		MainActivity activity = launch();
		saveLocalKimi(activity, "k1004", "Leaves");
		chooseSection(activity, "My Kimis");
		tapGridKimi(activity, 0);
		shadowOf(activity).clickMenuItem(R.id.menu_favorites);
		chooseSection(activity, "Favorites");
		List<Kimi> favorites = gridKimis(activity);
		// The favorite keeps its class through the Category parcel, so it is still a LocalKimi
		// with its own name and thumbnail.
		assertEquals(LocalKimi.class, favorites.get(0).getClass());
		assertEquals("Leaves", favorites.get(0).getKimiName());
		assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.bottomImage)).getDrawable());
	}
}

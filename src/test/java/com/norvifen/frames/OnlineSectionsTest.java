/*
 * Drives MainActivity through its online sections against the standin WebServices server and
 * checks what the grid, the category lists and the dialogs show. Each test launches a fresh
 * activity and clicks a control or chooses a section. It then calls idle() and reads the kimi ids
 * back through gridKimis and ids. Category screens are read through categoryList, which waits
 * until the top fragment is a ListFragment with an adapter. The last test stops and restarts the
 * server between steps, so its later checks depend on that order.
 */
package com.norvifen.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.ToggleButton;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.WebServices;

public class OnlineSectionsTest extends AppTestCase {

	/**
	 * Expected kimi ids for the New listing, in server order; both the New toggle and the New
	 * section must give exactly this list, down to the two p-prefixed ids at the end.
	 */
	private static final List<String> NEWEST_FIRST = Arrays.asList("k1010", "k1005", "k1006", "k1009", "k1002",
			"k1007", "k1001", "k1003", "k1004", "k1008", "p3002", "p3001");

	@Test
	public void newSectionAndNewToggleShowTheNewestKimis() throws Exception {
		MainActivity activity = launch();
		// The new_button toggle and the New section are two routes to the same listing, so the
		// same list is checked after each.
		activity.findViewById(R.id.new_button).performClick();
		idle();
		assertEquals(NEWEST_FIRST, ids(gridKimis(activity)));

		chooseSection(activity, "New");
		assertEquals(NEWEST_FIRST, ids(gridKimis(activity)));
		// Index 3 of NEWEST_FIRST is k1009, so this ties that id to its display name.
		assertEquals("Free Polaroid", gridKimis(activity).get(3).getKimiName());
	}

	@Test
	public void framesListsTheCategoryTreeAndALeafBrowsesItsKimisByMode() throws Exception {
		MainActivity activity = launch();
		chooseSection(activity, "Frames");
		ListView list = categoryList(activity);
		// Only the top level of the tree is listed here; Birthday and Christmas sit under Holidays
		// and appear only after drilling in.
		assertEquals(Arrays.asList("Free Frames", "Holidays", "Nature", "Panels"), rows(list));
		// A checked row marks a category with sub-categories, so Holidays at row 1 is checked and
		// the leaf Nature at row 2 is not.
		assertTrue("Holidays has sub-categories", row(list, 1).isChecked());
		assertFalse(row(list, 2).isChecked());

		// Clicking a category with sub-categories pushes a nested list and puts that category's
		// name in the action bar title.
		list.performItemClick(row(list, 1), 1, 1);
		idle();
		ListView nested = categoryList(activity);
		assertEquals(Arrays.asList("Birthday", "Christmas"), rows(nested));
		assertEquals("Holidays", ((android.widget.TextView) activity.getActionBar().getCustomView()
				.findViewById(R.id.main_title)).getText().toString());

		// Back pops the nested list, and categoryList waits for the top-level fragment again
		// before its four rows are counted.
		activity.onBackPressed();
		idle();
		list = categoryList(activity);
		assertEquals(4, rows(list).size());

		// Clicking the leaf Nature opens its kimi grid with samples as the default mode.
		list.performItemClick(row(list, 2), 2, 2);
		idle();
		assertTrue(((ToggleButton) activity.findViewById(R.id.samples_button)).isChecked());
		assertEquals(Arrays.asList("k1001", "k1003", "k1004", "k1010"), ids(gridKimis(activity)));

		// Each mode gives its own selection from the same category: most_used reorders the four
		// samples, trending keeps two and newest keeps one. Ending on samples checks that
		// switching back restores the first list.
		browse(activity, R.id.most_used_button, "k1003", "k1001", "k1004", "k1010");
		browse(activity, R.id.trending_button, "k1001", "k1010");
		browse(activity, R.id.newest_button, "k1010");
		browse(activity, R.id.samples_button, "k1001", "k1003", "k1004", "k1010");

		// Back from the leaf grid must leave the activity able to load another section, so New is
		// chosen next to show that its listing still arrives.
		activity.onBackPressed();
		idle();
		chooseSection(activity, "New");
		assertEquals("after Back to Frames the next choice loads", NEWEST_FIRST, ids(gridKimis(activity)));
	}

	@Test
	public void searchShowsMatchesIgnoresAnEmptyQueryAndCapsTheText() throws Exception {
		MainActivity activity = launch();
		activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		// The main looper is advanced one second so that the Search view is in place before it is
		// looked up.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertNotNull("the search key opens Search", activity.findViewById(R.id.searchView));
		SearchView search = (SearchView) activity.findViewById(R.id.searchView);

		// Submitting an empty query must not open a results grid.
		search.setQuery("", true);
		idle();
		assertNull(activity.findViewById(R.id.gridview));

		// A 120-character query is set without being submitted, and the view keeps only 100
		// characters, so the cap applies to text as it is entered.
		char[] longText = new char[120];
		Arrays.fill(longText, 'x');
		search.setQuery(new String(longText), false);
		assertEquals(100, search.getQuery().length());

		// A real query returns only the matching kimis, k1001 and k1008.
		search.setQuery("frame", true);
		idle();
		assertEquals(Arrays.asList("k1001", "k1008"), ids(gridKimis(activity)));
	}

	@Test
	public void withTheServerStoppedFramesAndACategoryShowTheNetworkDialog() throws Exception {
		// With the server stopped before launch, choosing Frames brings up the network dialog, and
		// its negative button finishes the activity.
		WebServices.stop();
		MainActivity offline = launch();
		chooseSection(offline, "Frames");
		dialogTitled("No network or server").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(offline.isFinishing());

		// The server runs while the tree loads and is stopped once the list is shown, so only the
		// leaf's kimi request fails.
		WebServices.start();
		MainActivity activity = launch();
		chooseSection(activity, "Frames");
		ListView list = categoryList(activity);
		WebServices.stop();
		list.performItemClick(row(list, 2), 2, 2);
		// The positive button of the same dialog starts the wireless settings screen.
		dialogTitled("No network or server").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	/**
	 * Clicks one browse-mode toggle, compares the grid ids with expected, then counts the checked
	 * toggles among the four modes. Exactly one, the clicked one, may be checked, so the toggles
	 * act as a one-of-four group.
	 */
	private static void browse(MainActivity activity, int buttonId, String... expected) throws Exception {
		ToggleButton button = (ToggleButton) activity.findViewById(buttonId);
		button.performClick();
		idle();
		assertEquals(Arrays.asList(expected), ids(gridKimis(activity)));
		int checked = 0;
		for (int id : new int[] { R.id.samples_button, R.id.most_used_button, R.id.trending_button, R.id.newest_button }) {
			checked += ((ToggleButton) activity.findViewById(id)).isChecked() ? 1 : 0;
		}
		assertTrue(button.isChecked());
		assertEquals(1, checked);
	}

	/**
	 * Waits until the top fragment is a ListFragment whose adapter is set, then returns its
	 * ListView, so rows are never read before the category data arrives.
	 */
	private static ListView categoryList(final MainActivity activity) throws Exception {
		waitFor("category list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return topFragment(activity) instanceof ListFragment
						&& ((ListFragment) topFragment(activity)).getListAdapter() != null;
			}
		});
		return ((ListFragment) topFragment(activity)).getListView();
	}

	/**
	 * Builds a fresh row view from the adapter instead of reading an attached child, so it works
	 * whether or not that row has been laid out.
	 */
	private static CheckedTextView row(ListView list, int position) {
		return (CheckedTextView) list.getAdapter().getView(position, null, list);
	}
}

/*
 * Checks CategoryService against the standin server and the default SharedPreferences. It covers
 * the kimi selection for each browse mode, the category tree cached under root_category_json,
 * parsing of that cached tree, and search. newService clears the singleton by reflection, so a
 * test can simulate a fresh start that reads whatever the preferences hold.
 */
package com.norvifen.frames.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvifen.frames.AppTestCase;
import com.norvifen.frames.vo.Category;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.WebServices;

public class CategoryServiceTest extends AppTestCase {

	/**
	 * Both fields use the application context, so mPrefs is the same store in which the service
	 * caches the tree.
	 */
	private final CategoryService mService = CategoryService.getInstance(RuntimeEnvironment.getApplication());
	private final SharedPreferences mPrefs = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void eachBrowseModeAsksForItsOwnSelection() {
		// Category 20 is a leaf, and each mode returns a different id list from it.
		assertEquals(Arrays.asList("k1001", "k1003", "k1004", "k1010"),
				ids(mService.getCategory(20, CategoryService.BrowseMode.samples).getKimis()));
		assertEquals(Arrays.asList("k1003", "k1001", "k1004", "k1010"),
				ids(mService.getCategory(20, CategoryService.BrowseMode.most_used).getKimis()));
		assertEquals(Arrays.asList("k1001", "k1010"),
				ids(mService.getCategory(20, CategoryService.BrowseMode.trending).getKimis()));
		assertEquals(Arrays.asList("k1010"),
				ids(mService.getCategory(20, CategoryService.BrowseMode.newest).getKimis()));
		// Asking for id 10 also takes in the kimis of its sub-categories, four in all.
		assertEquals("Holidays' parent id takes in its sub-categories", 4,
				mService.getCategory(10, CategoryService.BrowseMode.samples).getKimis().size());
	}

	@Test
	public void treeIsKeptInPreferencesAndRefreshedInTheBackground() throws Exception {
		// The first fetch gives root id 1 with Holidays holding two sub-categories and a leaf
		// holding null, and the reply is written to preferences.
		Category root = mService.getRootCategory();
		assertEquals(1, root.getCategoryId());
		assertEquals("Holidays", root.getSubCategories().get(0).getCategoryName());
		assertEquals(2, root.getSubCategories().get(0).getSubCategories().size());
		assertNull("a leaf has no sub-category list", root.getSubCategories().get(1).getSubCategories());
		assertTrue(mPrefs.getString("root_category_json", "").contains("Holidays"));

		// A stale tree planted in preferences is returned at once by a fresh service, which still
		// fetches again and overwrites it; waitFor passes once Holidays is back in the stored
		// JSON.
		mPrefs.edit().putString("root_category_json",
				"{\"categories\":{\"name\":\"All\",\"id\":1,\"subcats\":[{\"name\":\"Stale\",\"id\":9,\"subcats\":[]}]}}").commit();
		CategoryService secondStart = newService();
		assertEquals("Stale", secondStart.getRootCategory().getSubCategories().get(0).getCategoryName());
		waitFor("background refresh", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mPrefs.getString("root_category_json", "").contains("Holidays");
			}
		});
	}

	@Test
	public void aNodeWithoutSubcatsEndsTheParseWithThePartlyFilledTree() throws Exception {
		// With the server stopped, only the planted JSON is parsed. Node B has no subcats, so
		// parsing ends after B is added, C is never reached and the root keeps two children.
		WebServices.stop();
		mPrefs.edit().putString("root_category_json", "{\"categories\":{\"name\":\"All\",\"id\":1,\"subcats\":["
				+ "{\"name\":\"A\",\"id\":2,\"subcats\":[]},{\"name\":\"B\",\"id\":3},{\"name\":\"C\",\"id\":4,\"subcats\":[]}]}}")
				.commit();
		Category root = newService().getRootCategory();
		assertEquals(2, root.getSubCategories().size());
		assertEquals("B", root.getSubCategories().get(1).getCategoryName());
		assertEquals(3, root.getSubCategories().get(1).getCategoryId());
	}

	@Test
	public void searchEncodesTheQuery() {
		// An apostrophe and an ampersand in the query must reach the server intact; the ampersand
		// query yields an empty result rather than null.
		assertEquals(Arrays.asList("k1006"), ids(mService.searchCategory("Santa's Workshop").getKimis()));
		assertEquals(0, mService.searchCategory("frame & more").getKimis().size());
		WebServices.stop();
		// With no server, searchCategory returns null, unlike a search with no matches.
		assertNull("no server: no result", mService.searchCategory("frame"));
	}

	/**
	 * Nulls the private static mInstance so getInstance builds a new service; any later
	 * getInstance call returns that new one.
	 */
	private static CategoryService newService() throws Exception {
		java.lang.reflect.Field instance = CategoryService.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		return CategoryService.getInstance(RuntimeEnvironment.getApplication());
	}
}

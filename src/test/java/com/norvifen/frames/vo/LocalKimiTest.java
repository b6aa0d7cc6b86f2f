/*
 * Exercises LocalKimi persistence, FavoritesService and Category parceling against the app's
 * SQLite database under Robolectric. The save helper below builds a LocalKimi whose parent id is
 * its id without the "local_" prefix, and saves it without overwrite, so LocalKimi picks a
 * numbered suffix for the stored id. Rows are then read back through getKimi, findAll and the
 * favorites service. Within a test every step sees the rows written by the steps before it, so the
 * assertions depend on their order.
 */
package com.norvifen.frames.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.norvifen.frames.AppTestCase;
import com.norvifen.frames.sqlite.FavoritesService;
import com.norvifen.frames.sqlite.NorvifenDatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalKimiTest extends AppTestCase {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void saveNamesTheFirstFreeSuffixAndOverwriteUpdatesTheRow() {
		// With no rows yet, local_k1 is stored as local_k1_0 and the next save as local_k1_1.
		// After _1 is deleted, the lowest free suffix _1 is taken again, so the fourth save gets
		// _2, not _3.
		assertEquals("local_k1_0", save("local_k1", "One").getKimiId());
		LocalKimi second = save("local_k1", "Two");
		assertEquals("local_k1_1", second.getKimiId());
		second.delete(mContext);
		assertEquals("a freed suffix is taken again", "local_k1_1", save("local_k1", "Three").getKimiId());
		assertEquals("local_k1_2", save("local_k1", "Four").getKimiId());

		LocalKimi renamed = LocalKimi.getKimi(mContext, "local_k1_0");
		renamed.setKimiName("Renamed");
		// An overwrite save keeps the existing id and rewrites the row, so the new name is stored
		// and the parent id k1 set by the helper is still read back.
		renamed.save(mContext, true);
		assertEquals("local_k1_0", renamed.getKimiId());
		assertEquals("Renamed", LocalKimi.getKimi(mContext, "local_k1_0").getKimiName());
		assertEquals("k1", LocalKimi.getKimi(mContext, "local_k1_0").getKimiParentId());
		// findAll gives the three surviving ids in ascending suffix order, as LocalKimi instances
		// rather than plain Kimi.
		assertEquals(Arrays.asList("local_k1_0", "local_k1_1", "local_k1_2"), ids(LocalKimi.findAll(mContext)));
		assertEquals(LocalKimi.class, LocalKimi.findAll(mContext).get(0).getClass());

		// getKimi of an id with no row still returns an object, whose name is null.
		assertNull("no row: no name", LocalKimi.getKimi(mContext, "local_none").getKimiName());
		// An overwrite save of an id that was never saved adds no row, so findAll still counts 3.
		LocalKimi unsaved = new LocalKimi(mContext, "local_k9_0");
		unsaved.save(mContext, true);
		assertTrue("overwrite writes only an existing row", LocalKimi.findAll(mContext).size() == 3);
	}

	@Test
	public void favoritesAddRemoveAndDuplicates() {
		FavoritesService favorites = FavoritesService.getInstance(mContext);
		Kimi kimi = new Kimi();
		kimi.setKimiId("k1001");
		kimi.setKimiName("Sunset Frame");
		assertFalse(favorites.isFavorite("k1001"));
		// The same Kimi added twice is stored twice, so getFavorites counts 2 and removeFavorite
		// later drops both entries.
		favorites.addFavorite(kimi);
		favorites.addFavorite(kimi);
		assertTrue(favorites.isFavorite("k1001"));
		assertEquals(2, favorites.getFavorites().size());
		LocalKimi local = save("local_k1002", "Mine");
		// A LocalKimi added as a favorite comes back as a LocalKimi, at index 2 after the two
		// remote entries.
		favorites.addFavorite(local);
		assertEquals(LocalKimi.class, favorites.getFavorites().get(2).getClass());
		// Both duplicate k1001 entries are removed, so the call returns 2 and only the local
		// favorite remains, under its suffixed id.
		assertEquals(2, favorites.removeFavorite("k1001"));
		assertFalse(favorites.isFavorite("k1001"));
		assertEquals(Arrays.asList("local_k1002_0"), ids(favorites.getFavorites()));

		// a newer database version rebuilds both tables empty
		NorvifenDatabaseHelper helper = new NorvifenDatabaseHelper(mContext, null);
		SQLiteDatabase db = helper.getWritableDatabase();
		helper.onUpgrade(db, 2, 3);
		db.close();
		assertTrue(favorites.getFavorites().isEmpty());
		assertTrue(LocalKimi.findAll(mContext).isEmpty());
	}

	@Test
	public void categoryTravelsInAParcelWithItsSubCategoriesAndLocalKimis() {
		// The category holds one leaf sub-category and a mixed Kimi list: one remote Kimi and one
		// saved LocalKimi whose parent id is changed after saving.
		Category category = new Category();
		category.setCategoryId(7);
		category.setCategoryName("Mixed");
		Category leaf = new Category();
		leaf.setCategoryName("Leaf");
		category.setSubCategories(new ArrayList<Category>(Arrays.asList(leaf)));
		Kimi remote = new Kimi();
		remote.setKimiId("k1001");
		LocalKimi local = save("local_k1003", "Mine");
		local.setKimiParentId("k1003");
		category.setKimis(new ArrayList<Kimi>(Arrays.asList(remote, local)));

		Parcel parcel = Parcel.obtain();
		category.writeToParcel(parcel, 0);
		// The read position is rewound to 0 so createFromParcel reads from the first value
		// written.
		parcel.setDataPosition(0);
		Category copy = Category.CREATOR.createFromParcel(parcel);
		assertEquals(7, copy.getCategoryId());
		assertEquals("Mixed", copy.getCategoryName());
		assertEquals("Leaf", copy.getSubCategories().get(0).getCategoryName());
		// A sub-category with no sub-categories of its own comes back with null, not an empty
		// list.
		assertNull(copy.getSubCategories().get(0).getSubCategories());
		List<Kimi> kimis = copy.getKimis();
		// The parcel keeps each Kimi's concrete class, so the second entry comes back as a
		// LocalKimi with its parent id k1003.
		assertEquals(Kimi.class, kimis.get(0).getClass());
		assertEquals(LocalKimi.class, kimis.get(1).getClass());
		assertEquals("k1003", ((LocalKimi) kimis.get(1)).getKimiParentId());
		// The original local object is passed, not the unparcelled copy, yet the copy's entry is
		// removed, so removeKimi does not match by reference.
		copy.removeKimi(local);
		assertEquals(Arrays.asList("k1001"), ids(copy.getKimis()));
	}

	/**
	 * Saves without overwrite so LocalKimi picks the first free suffix. For example, local_k1 gets
	 * the parent id k1. An id shorter than six characters makes substring throw.
	 */
	private LocalKimi save(String id, String name) {
		LocalKimi kimi = new LocalKimi(mContext, id);
		kimi.setKimiName(name);
		kimi.setKimiParentId(id.substring("local_".length()));
		kimi.save(mContext, false);
		return kimi;
	}
}

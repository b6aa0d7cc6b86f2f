/*
 * Checks the main activity's launch screen: the Hot Picks section, its title and spinner, and the
 * bundled kimi lists behind the picks, blanks and panels toggles. The toggles act as a group in
 * which exactly one stays checked. Each toggle swaps the grid to its own bundled list, which
 * gridKimis waits for after each click.
 */
package com.norvifen.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class HotPicksTest extends AppTestCase {

	@Test
	public void launchShowsHotPicksWithTheBundledPicks() throws Exception {
		MainActivity activity = launch();

		TextView title = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.main_title);
		Spinner spinner = (Spinner) activity.getActionBar().getCustomView().findViewById(R.id.spinner);
		assertEquals("Norvifen Frames", title.getText().toString());
		assertEquals("Hot Picks", spinner.getSelectedItem());
		assertTrue(((ToggleButton) activity.findViewById(R.id.picks_button)).isChecked());

		assertEquals(Arrays.asList("k1001", "k1002", "k1003", "k1004"), ids(gridKimis(activity)));
		assertEquals("Sunset Frame", gridKimis(activity).get(0).getKimiName());
		// findViewById returns the first bottomImage in the grid, which is the first kimi's
		// thumbnail.
		ImageView first = (ImageView) activity.findViewById(R.id.gridview).findViewById(R.id.bottomImage);
		assertNotNull("thumbnail from offline_kimis/thumb", first.getDrawable());
	}

	@Test
	public void blanksAndPanelsTogglesShowTheBundledListsOneCheckedAtATime() throws Exception {
		MainActivity activity = launch();
		ToggleButton picks = (ToggleButton) activity.findViewById(R.id.picks_button);
		ToggleButton blanks = (ToggleButton) activity.findViewById(R.id.blanks_button);
		ToggleButton panels = (ToggleButton) activity.findViewById(R.id.panels_button);

		blanks.performClick();
		idle();
		assertEquals(Arrays.asList("b2001", "b2002", "b2003"), ids(gridKimis(activity)));
		assertTrue(blanks.isChecked());
		assertFalse(picks.isChecked() || panels.isChecked());

		panels.performClick();
		idle();
		List<String> shown = ids(gridKimis(activity));
		assertEquals(Arrays.asList("p3001", "p3002", "p3003"), shown);
		assertTrue(panels.isChecked());
		assertFalse(picks.isChecked() || blanks.isChecked());

		// A click on the toggle that is already checked must not uncheck it, so the group never
		// ends up with none checked.
		panels.performClick();
		idle();
		assertTrue("clicking the checked toggle keeps it checked", panels.isChecked());
	}
}

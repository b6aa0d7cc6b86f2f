/*
 * Robolectric tests that drive the kimi editor end to end from the main screen. A test launches
 * the main activity, opens a grid kimi one-up, picks Select and takes the intent the main screen
 * started for a result, then builds the editor from a parcelled copy of that intent and works its
 * menu. The kimi's bytes travel beside the intent in the static OpenGLActivity.mKimiData, which
 * the tests read and set directly; before each later editor in a test they set it again. Results
 * go back to the main screen through backToMain, after which the tests check what the main screen
 * shows.
 */
package com.norvifen.frames.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.norvifen.frames.MainActivity;
import com.norvifen.frames.R;
import com.norvifen.frames.framegallery.SingleRowPagerFragment;
import com.norvifen.frames.loader.KimiService;
import com.norvifen.frames.sqlite.FavoritesService;
import com.norvifen.frames.vo.Kimi;
import com.norvifen.frames.vo.LocalKimi;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import standin.WebServices;

public class EditorTest extends EditorTestCase {

	/**
	 * Select on grid kimi 0 must start OpenGLActivity for a result with request code 3 and the
	 * kimi as the kimi_obj_arg extra, with its bytes already placed in mKimiData.
	 */
	@Test
	public void selectOpensTheEditorWithTheSnapshotBehindAProgressBarUntilTheFirstFrame() throws Exception {
		MainActivity main = launch();
		tapGridKimi(main, 0);
		shadowOf(main).clickMenuItem(R.id.menu_select);
		ShadowActivity.IntentForResult started = startedEditor(main);
		assertEquals(3, started.requestCode);
		assertEquals(OpenGLActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("k1001", ((Kimi) started.intent.getParcelableExtra("kimi_obj_arg")).getKimiId());
		byte[] bundled = bytes(main.getAssets().open("offline_kimis/k1001.kimi"));
		// Compared against the asset file, so k1001's data is expected to come from the bundle and
		// not from the stub server.
		assertArrayEquals(bundled, OpenGLActivity.mKimiData);

		// Built with create only, so the checks below see the layout before any frame could be
		// drawn.
		ActivityController<OpenGLActivity> created = createOnly(started.intent);
		View background = created.get().findViewById(R.id.glBackground);
		assertNotNull("the main screen's snapshot", background.getBackground());
		assertEquals(View.VISIBLE, created.get().findViewById(R.id.glProgressBar).getVisibility());
		// The GL side draws only once the editor is started, resumed and made visible; the
		// background going GONE marks the first frame.
		created.start().resume().visible();
		waitFor("first frame", () -> background.getVisibility() == View.GONE);
		assertEquals(View.GONE, created.get().findViewById(R.id.glProgressBar).getVisibility());

		// Item 2 is Cancel. The main screen must then take the result and resume, so that one-up
		// page 0 can be tapped again.
		chooseFromMenu(created.get(), 2);
		waitForFinish(created.get());
		backToMain(started, created.get());
		// One-up page views carry their pager position as tag, which is how page 0's image is
		// found.
		main.findViewById(R.id.singleViewPager).findViewWithTag(0).findViewById(R.id.image).performClick();
		assertEquals("tapping the image opens it too", "k1001",
				((Kimi) startedEditor(main).intent.getParcelableExtra("kimi_obj_arg")).getKimiId());
	}

	/**
	 * A data load that is cancelled or fails must leave Select usable, show the "Could not load
	 * kimi" dialog and start no editor; an image that failed to draw gives the same dialog.
	 */
	@Test
	public void anImageThatNeverLoadedOrDataThatCannotBeHadShowsTheDialog() throws Exception {
		MainActivity main = launch();
		chooseSection(main, "New");
		tapGridKimi(main, 1);
		// Waits until page 1's image is drawn, so the later failure can only come from loading the
		// data.
		waitFor("image", () -> image(main, 1).getDrawable() != null && image(main, 1).getVisibility() == View.VISIBLE);
		// With the stub server stopped, k1005's data has no source, because it is not bundled.
		WebServices.stop();
		// Keeps AsyncTask.SERIAL_EXECUTOR busy until the latch opens, so any later task on that
		// executor waits; the first Select is cancelled while it is held.
		final CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		shadowOf(main).clickMenuItem(R.id.menu_select);
		ShadowDialog.getLatestDialog().cancel();
		idle();
		// Releasing the latch lets the queued work run before the second Select.
		hold.countDown();
		shadowOf(main).clickMenuItem(R.id.menu_select);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue("a cancelled load lets Select work again", progress instanceof ProgressDialog);
		// The positive button must also close the progress dialog, and no editor may have been
		// started.
		dialogTitled("Could not load kimi").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(progress.isShowing());
		assertNull("data for k1005 is not bundled", shadowOf(main).getNextStartedActivityForResult());

		((android.support.v4.view.ViewPager) main.findViewById(R.id.singleViewPager)).setCurrentItem(6);
		// Page 6's view must show a visible image view with no drawable; Select on it must give
		// the same dialog and start nothing.
		waitFor("image failed", () -> image(main, 6) != null && image(main, 6).getVisibility() == View.VISIBLE);
		assertNull(image(main, 6).getDrawable());
		shadowOf(main).clickMenuItem(R.id.menu_select);
		assertNotNull(dialogTitled("Could not load kimi"));
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		// The menu must still respond while the dialog is up; the favorites state for k1001 is
		// what is read back.
		shadowOf(main).clickMenuItem(R.id.menu_favorites);
		assertTrue("the menu works after the dialog", FavoritesService.getInstance(main).isFavorite("k1001"));
	}

	/**
	 * Returns null while the pager has no view for that position yet.
	 */
	private static android.widget.ImageView image(MainActivity main, int page) {
		View pageView = main.findViewById(R.id.singleViewPager).findViewWithTag(page);
		return pageView == null ? null : (android.widget.ImageView) pageView.findViewById(R.id.image);
	}

	/**
	 * Save writes a new LocalKimi and its image files and reports metrics. On return, the main
	 * screen switches to My Kimis one-up on the new kimi. A second save of the same parent gets
	 * the next counter.
	 */
	@Test
	public void saveMakesALocalKimiAndMyKimisOpensOnIt() throws Exception {
		MainActivity main = launch();
		// A review count preset to 5 makes the main screen ask "Enjoying Norvifen Frames?" on
		// return; the test dismisses it with the negative button.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("reviewAppCountPref", 5).commit();
		tapGridKimi(main, 0);
		shadowOf(main).clickMenuItem(R.id.menu_select);
		ShadowActivity.IntentForResult started = startedEditor(main);
		OpenGLActivity editor = showEditor(started.intent).get();
		chooseFromMenu(editor, 1);
		waitForFinish(editor);

		assertEquals("Kimi saved", ShadowToast.getTextOfLatestToast());
		// Saving ends the editor with RESULT_SAVED and the new LocalKimi under SAVED_ID. Its id
		// joins the parent id and a counter: local_k1001_0 here, local_k1001_1 for the second save
		// below.
		assertEquals(OpenGLActivity.RESULT_SAVED, shadowOf(editor).getResultCode());
		LocalKimi saved = shadowOf(editor).getResultIntent().getParcelableExtra(OpenGLActivity.SAVED_ID);
		assertEquals("local_k1001_0", saved.getKimiId());
		// The save writes, under the new id in the files directory, the kimi data unchanged, a
		// large thumbnail 512 wide, a thumbnail 200 high and a rendered image.
		File files = main.getFilesDir();
		assertArrayEquals(bytes(main.getAssets().open("offline_kimis/k1001.kimi")),
				Files.readAllBytes(new File(files, "local_k1001_0.kimi").toPath()));
		assertEquals(512, decode(new File(files, "large_thumb_local_k1001_0.jpg")).getWidth());
		assertEquals(200, decode(new File(files, "thumb_local_k1001_0.jpg")).getHeight());
		assertTrue(new File(files, "rendered_local_k1001_0.jpg").isFile());
		assertEquals("k1001", LocalKimi.getKimi(main, "local_k1001_0").getKimiParentId());

		assertTrue(FlurryAgent.getEvents().contains("Saved Paid Kimi"));
		List<Map<String, Object>> records = MainActivity.getBuddyClient(main).getRecords();
		// The second-to-last metrics record is the save event with the new id; the last carries
		// the saved kimi count, 1 after the first save.
		assertEquals("/metrics/events/Saved Paid Kimi", records.get(records.size() - 2).get("path"));
		assertEquals("local_k1001_0", records.get(records.size() - 2).get("kimiID"));
		assertEquals(1, ((Map<?, ?>) records.get(records.size() - 1).get("data")).get("savedkimicount"));

		backToMain(started, editor);
		dialogTitled("Enjoying Norvifen Frames?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The result must bring up My Kimis one-up, still titled after the parent kimi, with the
		// action bar spinner on My Kimis.
		waitFor("My Kimis one-up", () -> topFragment(main) instanceof SingleRowPagerFragment
				&& "My Kimis".equals(((SingleRowPagerFragment) topFragment(main)).getItemTitle()));
		idle();
		assertEquals("Sunset Frame", title(main));
		assertEquals("My Kimis", ((android.widget.Spinner) main.getActionBar().getCustomView()
				.findViewById(R.id.spinner)).getSelectedItem());

		// The same bytes are placed again so the second editor, opened on the same intent, starts
		// with the bundled data.
		OpenGLActivity.mKimiData = bytes(main.getAssets().open("offline_kimis/k1001.kimi"));
		editor = showEditor(started.intent).get();
		chooseFromMenu(editor, 1);
		waitForFinish(editor);
		assertEquals("local_k1001_1",
				((Kimi) shadowOf(editor).getResultIntent().getParcelableExtra(OpenGLActivity.SAVED_ID)).getKimiId());
	}

	/**
	 * Saving an edited local kimi asks through "Save kimi": negative keeps editing and writes
	 * nothing, positive adds a copy, and neutral overwrites the kimi being edited.
	 */
	@Test
	public void savingALocalKimiOffersNewOverwriteAndCancel() throws Exception {
		MainActivity main = launch();
		// Leaves one local kimi, local_k1002_0, which is opened from My Kimis.
		saveLocalKimi(main, "k1002", "Balloons");
		chooseSection(main, "My Kimis");
		tapGridKimi(main, 0);
		ShadowActivity.IntentForResult started = editLocal(main);
		OpenGLActivity editor = showEditor(started.intent).get();

		chooseFromMenu(editor, 1);
		// The sleep between two idles gives any stray background save time to show up before the
		// count is checked.
		dialogTitled("Save kimi").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Thread.sleep(100);
		idle();
		assertFalse(editor.isFinishing());
		assertEquals(1, LocalKimi.findAll(main).size());

		chooseFromMenu(editor, 1);
		// A new copy's id appends _0 to the id being edited, so local_k1002_0 gives
		// local_k1002_0_0.
		dialogTitled("Save kimi").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForFinish(editor);
		assertEquals(Arrays.asList("local_k1002_0", "local_k1002_0_0"), ids(LocalKimi.findAll(main)));
		backToMain(started, editor);
		waitFor("the new copy one-up", () -> topFragment(main) instanceof SingleRowPagerFragment);
		idle();

		// The main screen now shows the new copy one-up, so this edits local_k1002_0_0.
		started = editLocal(main);
		editor = showEditor(started.intent).get();
		chooseFromMenu(editor, 1);
		// Overwrite returns the edited kimi's own id and adds no file, so the count stays at two.
		dialogTitled("Save kimi").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitForFinish(editor);
		assertEquals("local_k1002_0_0",
				((Kimi) shadowOf(editor).getResultIntent().getParcelableExtra(OpenGLActivity.SAVED_ID)).getKimiId());
		assertEquals(2, LocalKimi.findAll(main).size());
	}

	/**
	 * Cancel from the menu, Back after the first frame and Back before any frame all finish
	 * without saving. A recreate keeps the editor open with its data, and an editor created with
	 * no data finishes at once.
	 */
	@Test
	public void cancelAndBackCloseTheEditorWithoutSavingAndItKeepsItsDataWhenRecreated() throws Exception {
		MainActivity main = launch();
		tapGridKimi(main, 0);
		shadowOf(main).clickMenuItem(R.id.menu_select);
		android.content.Intent intent = startedEditor(main).intent;
		// Kept so each following editor can be given the same bytes again.
		byte[] data = OpenGLActivity.mKimiData;

		OpenGLActivity editor = showEditor(intent).get();
		chooseFromMenu(editor, 2);
		waitForFinish(editor);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());

		OpenGLActivity.mKimiData = data;
		editor = showEditor(intent).get();
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitForFinish(editor);

		OpenGLActivity.mKimiData = data;
		// Back must finish even when only onCreate has run and no frame has been drawn.
		ActivityController<OpenGLActivity> notDrawn = createOnly(intent);
		notDrawn.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(notDrawn.get().isFinishing());
		// None of the three exits may have written a local kimi.
		assertEquals(0, LocalKimi.findAll(main).size());

		OpenGLActivity.mKimiData = data;
		ActivityController<OpenGLActivity> rotated = showEditor(intent);
		// After a recreate, mKimiData must still hold the same bytes, so the new instance can draw
		// them.
		rotated.recreate();
		assertFalse(rotated.get().isFinishing());
		assertArrayEquals(data, OpenGLActivity.mKimiData);

		OpenGLActivity.mKimiData = null;
		// With mKimiData null, creating the editor is enough for it to finish.
		assertTrue("no data", createOnly(intent).get().isFinishing());
	}

	/**
	 * KimiService finds data in the bundled assets, its caches or the stub server. b2001 is
	 * bundled; k1007, k1009 and k1010 are not.
	 */
	@Test
	public void kimiDataComesFromTheBundleTheCachesOrTheWebAndIsCached() throws Exception {
		KimiService kimis = KimiService.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		assertNotNull(kimis.getKimiData("b2001"));
		assertNotNull("bundled data is kept in memory", kimis.getKimiDataFromCacheOnly("b2001"));
		// Before any fetch, k1007 is absent from the caches.
		assertNull(kimis.getKimiDataFromCacheOnly("k1007"));
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/kimis/k1007.kimi").toPath()), kimis.getKimiData("k1007"));
		// DiskLruCache writes an entry's journal line when the next edit begins.
		kimis.getKimiData("k1009");
		WebServices.stop();
		// Clearing the singleton through reflection makes getInstance build a new service, so
		// k1007 can only come from the disk cache.
		java.lang.reflect.Field instance = KimiService.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		KimiService restarted = KimiService.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		assertNotNull("from the disk cache", restarted.getKimiData("k1007"));
		// k1010 has neither a bundled copy, a cache entry nor a server, so getKimiData gives null.
		assertNull("not bundled, not cached, no server", restarted.getKimiData("k1010"));
	}

	/**
	 * Tapping the current page's image of a local kimi shows a list dialog; its item 0 starts the
	 * editor, whose IntentForResult is returned.
	 */
	private static ShadowActivity.IntentForResult editLocal(MainActivity main) throws Exception {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.singleViewPager);
		pager.findViewWithTag(pager.getCurrentItem()).findViewById(R.id.image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return startedEditor(main);
	}
}

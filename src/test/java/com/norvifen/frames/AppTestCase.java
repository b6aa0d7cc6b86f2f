package com.norvifen.frames;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.content.Context;

import com.norvifen.frames.framegallery.SingleRowPagerFragment;
import com.norvifen.frames.vo.LocalKimi;

import com.norvifen.frames.vo.Kimi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.WebServices;

/**
 * Runs each test on a fresh app: the app's process-wide singletons are cleared, as a new process
 * would have them, and the web-service stand-in is running.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public abstract class AppTestCase {

	/**
	 * Pairs of class name and static field name. If a class or field is renamed in the app,
	 * Class.forName or getDeclaredField throws and every test fails in setup.
	 */
	private static final String[][] SINGLETONS = {
			{ "com.norvifen.frames.loader.ImageService", "instance" },
			{ "com.norvifen.frames.loader.KimiService", "mInstance" },
			{ "com.norvifen.frames.loader.CategoryService", "mInstance" },
			{ "com.norvifen.frames.loader.LocalCategoryService", "mInstance" },
			{ "com.norvifen.frames.sqlite.FavoritesService", "mInstance" },
			{ "com.norvifen.frames.facebook.FacebookService", "mService" },
			{ "com.norvifen.frames.MainActivity", "mBuddy" },
			{ "com.facebook.Session", "sActiveSession" },
			{ "com.norvifen.frames.opengl.OpenGLActivity", "mKimiData" },
			{ "com.norvifen.frames.opengl.OpenGLActivity", "singleton" } };

	@Before
	public void freshApp() throws Exception {
		for (String[] singleton : SINGLETONS) {
			Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
			field.setAccessible(true);
			// A null target works only because these fields are static.
			field.set(null, null);
		}
		// FileProvider keeps the roots it first saw, which were another test's folders.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		WebServices.start();
	}

	@After
	public void serverBack() {
		WebServices.start();
	}

	/**
	 * Static, so that helpers and tests can drive the lifecycle of the last launched activity, for
	 * example pausing and resuming it to make it reload.
	 */
	protected static ActivityController<MainActivity> sMain;

	protected static MainActivity launch() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup takes the activity through create, start and resume to a visible state before the
		// first idle.
		sMain = Robolectric.buildActivity(MainActivity.class, launch).setup();
		idle();
		return sMain.get();
	}



	/**
	 * Runs the main looper's due work and lets 50 ms of its clock pass, so animations end.
	 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * Idles the main looper until the condition holds; loaders and tasks run on real threads.
	 */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The deadline is 15 s of wall-clock time, because background threads run in real time
		// while the main looper's clock moves only through idle.
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			// Idling on both sides of the short sleep handles work that a background thread posts
			// while the test thread sleeps, before the condition is checked again.
			idle();
			Thread.sleep(2);
			idle();
		}
	}

	protected static void chooseSection(Activity activity, String title) {
		Spinner spinner = (Spinner) activity.getActionBar().getCustomView().findViewById(R.id.spinner);
		for (int i = 0; i < spinner.getCount(); i++) {
			// Every matching position is selected, so with duplicate titles the last one wins.
			// With no match the spinner stays as it was and the test goes on without failing here.
			if (title.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
			}
		}
		// lets the fragment animations end, so only the new section's views remain
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * The kimis shown by the grid, in order, once their thumbnails have loaded.
	 */
	protected static List<Kimi> gridKimis(final Activity activity) throws Exception {
		final List<Kimi> kimis = new ArrayList<Kimi>();
		waitFor("grid", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				kimis.clear();
				ViewGroup grid = (ViewGroup) activity.findViewById(R.id.gridview);
				// The grid may not exist yet during a section change; the null check then leaves
				// the list empty and polling continues.
				for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
					View image = grid.getChildAt(i).findViewById(R.id.bottomImage);
					// A single hidden thumbnail means loading is unfinished, so the partial list
					// is dropped and polled again.
					if (image.getVisibility() != View.VISIBLE) {
						return false;
					}
					kimis.add((Kimi) image.getTag());
				}
				// An empty grid never satisfies the wait. A section with no kimis must therefore
				// be checked through the child count instead, or this times out.
				return !kimis.isEmpty();
			}
		});
		return kimis;
	}

	protected static <T extends Fragment> T topFragment(FragmentActivity activity) {
		// This is an unchecked cast, so a fragment of another type fails with ClassCastException
		// where the caller assigns it.
		return (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	protected static AlertDialog dialogTitled(final String title) throws Exception {
		waitFor("dialog " + title, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// Only the latest dialog is looked at, so an older dialog with the same title does
				// not count once another dialog has been shown.
				return dialog != null && dialog.isShowing() && title.equals(shadowOf(dialog).getTitle().toString());
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Taps the grid's kimi at position and waits for the one-up view the animation leads to.
	 */
	protected static SingleRowPagerFragment tapGridKimi(final MainActivity activity, int position) throws Exception {
		// Waiting for the grid first ensures that the child at position exists. position counts
		// the grid's laid-out children, not the adapter's items.
		gridKimis(activity);
		ViewGroup grid = (ViewGroup) activity.findViewById(R.id.gridview);
		grid.getChildAt(position).findViewById(R.id.bottomImage).performClick();
		waitFor("one-up view", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return topFragment(activity) instanceof SingleRowPagerFragment;
			}
		});
		// A further second lets the opening animation finish before the fragment is returned.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return topFragment(activity);
	}

	protected static String title(Activity activity) {
		return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.main_title)).getText().toString();
	}

	/**
	 * A saved local kimi, made as the editor makes one, with the bundled thumbnail as its images.
	 */
	protected static LocalKimi saveLocalKimi(Context context, String parentId, String name) throws Exception {
		LocalKimi kimi = new LocalKimi(context, "local_" + parentId);
		kimi.setKimiParentId(parentId);
		kimi.setKimiName(name);
		kimi.save(context, false);
		// The asset offline_kimis/thumb/<parentId>.jpg must exist or open throws. The same bytes
		// serve as the rendered image, the large thumb and the thumb.
		byte[] image = bytes(context.getAssets().open("offline_kimis/thumb/" + parentId + ".jpg"));
		kimi.setKimiData(("{\"kimi\":\"" + parentId + "\"}").getBytes("UTF-8"));
		kimi.setRendered(image);
		kimi.setLargeThumb(image);
		kimi.setThumb(image);
		return kimi;
	}

	protected static List<String> strings(CharSequence[] items) {
		List<String> strings = new ArrayList<String>();
		for (CharSequence item : items) {
			strings.add(item.toString());
		}
		return strings;
	}

	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getItem(i).toString());
		}
		return rows;
	}

	protected static byte[] bytes(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Reads in 8 KB chunks until the end of the stream and then closes the stream, so callers
		// must not reuse it.
		for (int read; (read = in.read(buffer)) != -1;) {
			out.write(buffer, 0, read);
		}
		in.close();
		return out.toByteArray();
	}

	protected static Bitmap decode(File file) throws Exception {
		byte[] data = Files.readAllBytes(file.toPath());
		// BitmapFactory returns null for bytes it cannot decode.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	protected static List<String> ids(List<? extends Kimi> kimis) {
		// Keeps the list's order, so tests compare ids by position.
		List<String> ids = new ArrayList<String>();
		for (Kimi kimi : kimis) {
			ids.add(kimi.getKimiId());
		}
		return ids;
	}
}

/*
 * Helpers that play the system's part between the main screen and the editor. startedEditor takes
 * the editor intent from the main screen and pauses and stops the shared sMain controller.
 * showEditor and createOnly build OpenGLActivity from a parcelled copy of that intent, and
 * backToMain restarts sMain and hands it the editor's result code and intent. Calls must go in
 * that order: backToMain's restart expects sMain stopped. The editor is worked through its
 * menu-key list dialog, while waitFor and waitForFinish keep the main looper turning as the GL
 * side works.
 */
package com.norvifen.frames.opengl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;

import com.norvifen.frames.AddImageActivity;
import com.norvifen.frames.AppTestCase;
import com.norvifen.frames.MainActivity;
import com.norvifen.frames.R;
import com.norvifen.frames.vo.Kimi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Opens the editor the way the one-up view does and plays the phone's part: the activity the
 * one-up view starts for a result is created and shown, and its result is handed back.
 */
public abstract class EditorTestCase extends AppTestCase {

	/**
	 * Polls until the main screen has started an activity for a result, then stops sMain as the
	 * system does when the editor covers it; the one-element array carries the value out of the
	 * callable.
	 */
	protected static ShadowActivity.IntentForResult startedEditor(final MainActivity main) throws Exception {
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor("editor started", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(main).getNextStartedActivityForResult();
				return started[0] != null;
			}
		});
		sMain.pause().stop();
		return started[0];
	}

	/**
	 * The editor has ended: the main screen comes back and gets its result.
	 */
	protected static void backToMain(ShadowActivity.IntentForResult started, OpenGLActivity editor) {
		// restart then start is the path back from the stopped state startedEditor left. The
		// result is delivered before resume, as on a device.
		sMain.restart().start();
		shadowOf(sMain.get()).receiveResult(started.intent, shadowOf(editor).getResultCode(),
				shadowOf(editor).getResultIntent());
		sMain.resume();
		idle();
	}

	/**
	 * Creates and shows the editor, and waits for its first frame.
	 */
	protected static ActivityController<OpenGLActivity> showEditor(Intent intent) throws Exception {
		// setup runs create through resume and visible; the GL background going GONE marks the
		// first drawn frame.
		final ActivityController<OpenGLActivity> editor = Robolectric.buildActivity(OpenGLActivity.class, delivered(intent)).setup();
		waitFor("first frame", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return editor.get().findViewById(R.id.glBackground).getVisibility() == View.GONE;
			}
		});
		return editor;
	}

	protected static ActivityController<OpenGLActivity> createOnly(Intent intent) {
		// Only onCreate runs, so callers can check the editor before it is resumed or draws.
		return Robolectric.buildActivity(OpenGLActivity.class, delivered(intent)).create();
	}

	/**
	 * The intent as the phone delivers it to another activity: a parcelled copy.
	 */
	protected static Intent delivered(Intent intent) {
		// Writing then reading back from position 0 yields a new Intent whose extras, such as the
		// Kimi, are unparcelled afresh, so the editor never shares the test's objects.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/**
	 * The editor, shown on a bundled kimi as the one-up view would open it.
	 */
	protected static OpenGLActivity openEditor(String bundledId) throws Exception {
		Kimi kimi = new Kimi();
		kimi.setKimiId(bundledId);
		// The bytes go into the static field before the editor is built, the same place the main
		// screen's Select leaves them.
		OpenGLActivity.mKimiData = bytes(RuntimeEnvironment.getApplication().getAssets().open("offline_kimis/" + bundledId + ".kimi"));
		return showEditor(new Intent(RuntimeEnvironment.getApplication(), OpenGLActivity.class)
				.putExtra(OpenGLActivity.KIMI_OBJ_ARG, kimi)).get();
	}

	/**
	 * Saves from the editor's menu and reads back the size of the rendered kimi it saved.
	 */
	protected static int[] savedRenderSize(OpenGLActivity editor) throws Exception {
		chooseFromMenu(editor, 1);
		waitForFinish(editor);
		Kimi saved = shadowOf(editor).getResultIntent().getParcelableExtra(OpenGLActivity.SAVED_ID);
		// The rendered image is stored in the files directory as rendered_ plus the saved id plus
		// .jpg.
		Bitmap bitmap = decode(new File(editor.getFilesDir(), "rendered_" + saved.getKimiId() + ".jpg"));
		return new int[] { bitmap.getWidth(), bitmap.getHeight() };
	}

	/**
	 * Add photo from the editor's menu; the editor starts the chooser, which is then shown.
	 */
	protected static ActivityController<AddImageActivity> addPhoto(final OpenGLActivity editor) throws Exception {
		chooseFromMenu(editor, 0);
		final Intent[] started = new Intent[1];
		// Started activities are taken one at a time until one names AddImageActivity; that intent
		// builds and shows the chooser.
		waitFor("Add photo", () -> (started[0] = shadowOf(editor).getNextStartedActivity()) != null
				&& started[0].getComponent() != null
				&& AddImageActivity.class.getName().equals(started[0].getComponent().getClassName()));
		return Robolectric.buildActivity(AddImageActivity.class, started[0]).setup();
	}

	protected static ShadowActivity.IntentForResult choose(AddImageActivity chooser, int item) {
		// Clicks an item of the chooser's latest list dialog and returns what the chooser then
		// started for a result, or null if nothing.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
		return shadowOf(chooser).getNextStartedActivityForResult();
	}

	/**
	 * Menu key, then the editor menu's item: 0 Add photo, 1 Save, 2 Cancel.
	 */
	protected static void chooseFromMenu(OpenGLActivity editor, int item) {
		// The menu key opens the editor's list dialog; idle lets it show before its item is
		// clicked.
		editor.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * Keeps the main looper running, as a phone's UI thread runs beside the GL thread, until the
	 * editor finishes.
	 */
	protected static void waitForFinish(OpenGLActivity editor) {
		idle();
		// Gives up after 15 seconds of 1 ms looper steps without failing, so callers must assert
		// the outcome themselves; yield lets other threads such as the GL thread run between
		// steps.
		long deadline = System.currentTimeMillis() + 15000;
		while (!editor.isFinishing() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
			Thread.yield();
		}
		idle();
	}
}

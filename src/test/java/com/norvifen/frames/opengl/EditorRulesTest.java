/*
 * Checks two rules around the editor: the files written when a rendered kimi arrives, and how
 * often the review prompt appears. The render test saves a local kimi, creates OpenGLActivity with
 * createOnly, and feeds didGetRenderedKimi striped bitmaps. The colour found at fixed points then
 * shows which part of the picture each output file kept. The review test calls promptReviewDialog
 * repeatedly and reads or presets reviewAppCountPref, the counter that decides when the dialog
 * shows.
 */
package com.norvifen.frames.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.norvifen.frames.MainActivity;
import com.norvifen.frames.utils.DialogHelper;
import com.norvifen.frames.vo.LocalKimi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class EditorRulesTest extends EditorTestCase {

	@Test
	public void renderedKimiGivesA512CropScaledToTheShorterSideAndA200Thumb() throws Exception {
		LocalKimi kimi = saveLocalKimi(RuntimeEnvironment.getApplication(), "k1003", "Waves");
		OpenGLActivity.mKimiData = new byte[] { 1 };
		OpenGLActivity editor = createOnly(new Intent(RuntimeEnvironment.getApplication(), OpenGLActivity.class)
				.putExtra(OpenGLActivity.KIMI_OBJ_ARG, kimi)).get();
		File files = editor.getFilesDir();

		// For a 1024 by 512 landscape picture, the rendered file keeps full size. The large thumb
		// scales the shorter side to 512, here a scale of 1, and crops a centred square from x 256
		// to 768. Points 10, 256 and 500 therefore land at x 266, 512 and 756, which are blue,
		// green and red.
		editor.didGetRenderedKimi(stripes(1024, 512, true));
		assertEquals(1024, decode(new File(files, "rendered_local_k1003_0.jpg")).getWidth());
		Bitmap large = decode(new File(files, "large_thumb_local_k1003_0.jpg"));
		assertEquals(512, large.getWidth());
		assertEquals(512, large.getHeight());
		assertColor(Color.BLUE, large.getPixel(10, 256));
		assertColor(Color.GREEN, large.getPixel(256, 256));
		assertColor(Color.RED, large.getPixel(500, 256));
		// The 200-pixel thumb keeps the middle stripe at its centre.
		Bitmap thumb = decode(new File(files, "thumb_local_k1003_0.jpg"));
		assertEquals(200, thumb.getWidth());
		assertColor(Color.GREEN, thumb.getPixel(100, 100));

		// For a 600 by 1000 portrait picture, scaling by 512/600 gives a height of about 853. A
		// centred crop would put red at y 500, but green is found there and blue near the top, so
		// portrait crops are taken from the top.
		editor.didGetRenderedKimi(stripes(600, 1000, false));
		large = decode(new File(files, "large_thumb_local_k1003_0.jpg"));
		assertEquals(512, large.getHeight());
		assertColor("the top of a portrait picture", Color.BLUE, large.getPixel(256, 10));
		assertColor(Color.GREEN, large.getPixel(256, 500));
	}

	@Test
	public void reviewIsAskedEveryFifthSaveOnlineUntilNowOrNever() throws Exception {
		MainActivity main = launch();
		// Calls 1 to 4 show no prompt; the fifth does.
		for (int save = 1; save < 5; save++) {
			DialogHelper.promptReviewDialog(main);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		DialogHelper.promptReviewDialog(main);
		// Later, the negative button, keeps the five-call cycle: calls 6 to 9 stay quiet and the
		// tenth prompts.
		dialogTitled("Enjoying Norvifen Frames?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		ShadowAlertDialog.reset();
		for (int save = 6; save < 10; save++) {
			DialogHelper.promptReviewDialog(main);
		}
		assertNull("Later asks again five saves on", ShadowAlertDialog.getLatestAlertDialog());
		DialogHelper.promptReviewDialog(main);
		// Rate now starts the market details page for the app's package and sets the counter to
		// -1.
		dialogTitled("Enjoying Norvifen Frames?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Uri.parse("market://details?id=com.norvifen.frames"), shadowOf(main).getNextStartedActivity().getData());
		assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(main).getInt("reviewAppCountPref", 0));

		// With the counter preset to 10, the neutral button shows no prompt in the ten calls that
		// follow.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("reviewAppCountPref", 10).commit();
		ShadowAlertDialog.reset();
		DialogHelper.promptReviewDialog(main);
		dialogTitled("Enjoying Norvifen Frames?").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		ShadowAlertDialog.reset();
		for (int save = 0; save < 10; save++) {
			DialogHelper.promptReviewDialog(main);
		}
		assertNull("Never stops asking", ShadowAlertDialog.getLatestAlertDialog());

		// With no active network there is no dialog, but the counter still moves from 15 to 16.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("reviewAppCountPref", 15).commit();
		shadowOf((android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		DialogHelper.promptReviewDialog(main);
		assertNull("offline: not asked", ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(16, PreferenceManager.getDefaultSharedPreferences(main).getInt("reviewAppCountPref", 0));
	}

	/**
	 * Three equal stripes, blue, green and red, across (or down) the picture.
	 */
	private static Bitmap stripes(int width, int height, boolean across) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		int[] colors = { Color.BLUE, Color.GREEN, Color.RED };
		for (int i = 0; i < 3; i++) {
			paint.setColor(colors[i]);
			if (across) {
				// Stripe edges use float division, so a size not divisible by three, such as 1000,
				// is still covered to the edge.
				canvas.drawRect(width * i / 3f, 0, width * (i + 1) / 3f, height, paint);
			} else {
				canvas.drawRect(0, height * i / 3f, width, height * (i + 1) / 3f, paint);
			}
		}
		return bitmap;
	}

	private static void assertColor(int expected, int actual) {
		assertColor(null, expected, actual);
	}

	/**
	 * Sums the absolute red, green and blue differences and accepts anything under 90, leaving
	 * room for JPEG and scaling changes to colour; alpha is ignored.
	 */
	private static void assertColor(String message, int expected, int actual) {
		int distance = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(message + ": " + Integer.toHexString(actual), distance < 90);
	}
}

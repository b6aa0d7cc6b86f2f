/*
 * Drives the add-photo chooser that is opened from the editor through its dialog, its gallery path
 * and its camera path, and checks what reaches the editor's saved render. Each test opens an
 * editor on a blank kimi, starts the chooser with addPhoto and picks an entry with choose. It then
 * answers the resulting intent with a made-up image and reads the outcome through savedRenderSize;
 * these helpers are all inherited from EditorTestCase. The helpers at the bottom make the images:
 * photo writes a solid-colour JPEG with an optional EXIF orientation tag, and pick puts a file
 * into the media store as a gallery would.
 */
package com.norvifen.frames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.norvifen.frames.opengl.EditorTestCase;
import com.norvifen.frames.opengl.OpenGLActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class AddPhotoTest extends EditorTestCase {

	@Test
	public void theChooserShowsItsThreeEntriesAndBackingOutFinishes() throws Exception {
		AddImageActivity chooser = addPhoto(openEditor("b2001")).get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Add Photo", shadowOf(dialog).getTitle().toString());
		assertEquals(Arrays.asList("Facebook", "Camera", "Gallery & Apps"), strings(shadowOf(dialog).getItems()));
		dialog.cancel();
		idle();
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void aGalleryPhotoIsRotatedByItsExifAndASaveCarriesIt() throws Exception {
		OpenGLActivity editor = openEditor("b2001");
		AddImageActivity chooser = addPhoto(editor).get();
		// Entry 2 is Gallery & Apps, by the item order asserted in the dialog test: Facebook 0,
		// Camera 1, Gallery & Apps 2.
		ShadowActivity.IntentForResult gallery = choose(chooser, 2);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		// A 600 by 300 photo tagged as rotated 90 degrees must reach the editor as 300 by 600, so
		// its width and height swap.
		Intent picked = pick(chooser, photo(600, 300, ExifInterface.ORIENTATION_ROTATE_90));
		shadowOf(chooser).receiveResult(gallery.intent, Activity.RESULT_OK, picked);
		assertTrue(chooser.isFinishing());
		assertArrayEquals(new int[] { 300, 600 }, savedRenderSize(editor));
	}

	@Test
	public void aFileThatCannotBeDecodedShowsTheFileErrorUntilDismissed() throws Exception {
		AddImageActivity chooser = addPhoto(openEditor("b2001")).get();
		ShadowActivity.IntentForResult gallery = choose(chooser, 2);
		File notAnImage = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
		// pick also labels this file image/jpeg, so the error comes from decoding the bytes, not
		// from the MIME type.
		FileOutputStream out = new FileOutputStream(notAnImage);
		out.write("not an image".getBytes("UTF-8"));
		out.close();
		shadowOf(chooser).receiveResult(gallery.intent, Activity.RESULT_OK, pick(chooser, notAnImage));
		AlertDialog error = dialogTitled("File error");
		assertFalse(chooser.isFinishing());
		// The chooser stays open while the error shows and finishes only once the dialog's
		// positive button is pressed.
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void theCameraPhotoIsReadBackWithItsRotationAfterTheActivityIsRecreated() throws Exception {
		OpenGLActivity editor = openEditor("b2002");
		ActivityController<AddImageActivity> chooser = addPhoto(editor);
		ShadowActivity.IntentForResult camera = choose(chooser.get(), 1);
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is told to write a JPEG under Pictures/Norvifen, named IMG_ followed by an
		// eight-digit group, an underscore and a six-digit group.
		assertTrue(output.getPath(), output.getPath().matches(".*/Pictures/Norvifen/IMG_\\d{8}_\\d{6}\\.jpg"));

		// The chooser is recreated before the result arrives, which checks that the output path
		// survives recreation. The photo is written only afterwards, as a camera would write it.
		// The result carries no data intent because the image is already at the output path.
		chooser.recreate();
		copy(photo(400, 200, ExifInterface.ORIENTATION_ROTATE_270), new File(output.getPath()));
		shadowOf(chooser.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		assertTrue(chooser.get().isFinishing());
		// A 270-degree tag swaps the sides as well: 400 by 200 becomes 200 by 400.
		assertArrayEquals(new int[] { 200, 400 }, savedRenderSize(editor));
	}

	@Test
	public void exifOrientationsGiveTheirDegrees() throws Exception {
		AddImageActivity activity = Robolectric.buildActivity(AddImageActivity.class).create().get();
		assertEquals(90, activity.getExifOrientation(photo(10, 10, ExifInterface.ORIENTATION_ROTATE_90).getPath()));
		assertEquals(180, activity.getExifOrientation(photo(10, 10, ExifInterface.ORIENTATION_ROTATE_180).getPath()));
		assertEquals(270, activity.getExifOrientation(photo(10, 10, ExifInterface.ORIENTATION_ROTATE_270).getPath()));
		// Only the three rotations give degrees; a flip, normal orientation or no tag at all gives
		// 0.
		assertEquals(0, activity.getExifOrientation(photo(10, 10, ExifInterface.ORIENTATION_FLIP_HORIZONTAL).getPath()));
		assertEquals(0, activity.getExifOrientation(photo(10, 10, ExifInterface.ORIENTATION_NORMAL).getPath()));
		assertEquals(0, activity.getExifOrientation(photo(10, 10, -1).getPath()));
	}

	@Test
	public void theSampleSizeFollowsTheImageSizeAndTheMemoryThreshold() throws Exception {
		// Each case sets the memory threshold, loads a photo and expects its sides divided by the
		// sample size. For example, 1024 / 384 truncates to 2, which gives 512 by 256. A 500-wide
		// photo is under twice the 256 wanted at 32 MB, so it stays whole.
		assertArrayEquals("96 MB: 512 wanted, 1024 / 512 = 2", new int[] { 512, 256 }, pickedSize(96, 1024, 512));
		assertArrayEquals("64 MB: 384 wanted, 1024 / 384 = 2", new int[] { 512, 256 }, pickedSize(64, 1024, 512));
		assertArrayEquals("32 MB: 256 wanted, 1024 / 256 = 4", new int[] { 256, 128 }, pickedSize(32, 1024, 512));
		assertArrayEquals("under twice the wanted size: 1", new int[] { 500, 300 }, pickedSize(32, 500, 300));
	}

	private int[] pickedSize(int thresholdMegabytes, int width, int height) throws Exception {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// The threshold is given in bytes, using long arithmetic, and it is set before this case's
		// editor and chooser are opened.
		memory.threshold = thresholdMegabytes * 1024L * 1024;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setMemoryInfo(memory);
		OpenGLActivity editor = openEditor("b2003");
		AddImageActivity chooser = addPhoto(editor).get();
		ShadowActivity.IntentForResult gallery = choose(chooser, 2);
		shadowOf(chooser).receiveResult(gallery.intent, Activity.RESULT_OK, pick(chooser, photo(width, height, -1)));
		return savedRenderSize(editor);
	}

	/**
	 * Plays the gallery: the picked image is put in the media store, and its URI is the answer.
	 */
	private static Intent pick(Activity chooser, File file) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The row is inserted first so that the content resolver returns a URI to write the bytes
		// to; the chooser then reads them back through that URI.
		Uri picked = chooser.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		OutputStream out = chooser.getContentResolver().openOutputStream(picked);
		out.write(java.nio.file.Files.readAllBytes(file.toPath()));
		out.close();
		return new Intent().setData(picked);
	}

	/**
	 * A JPEG photo with the given EXIF orientation (-1: no orientation tag).
	 */
	static File photo(int width, int height, int orientation) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 40));
		File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// -1 skips the tag. The EXIF attribute is written only after the JPEG exists, because
		// ExifInterface saves into the existing file.
		if (orientation != -1) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
			exif.saveAttributes();
		}
		return file;
	}

	private static void copy(File from, File to) throws Exception {
		// The target folder may not exist yet. Files.copy without options also throws if the
		// target file already exists.
		to.getParentFile().mkdirs();
		java.nio.file.Files.copy(from.toPath(), to.toPath());
	}
}

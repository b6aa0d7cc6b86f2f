/*
 * Static helpers for the image editor, tied to one Activity stored by setContext, which must run
 * before addImage, cancelEditing, saveAndExit or getKimiBitmap uses it. Image bytes live as
 * <kimiId>.kimi files in the Norvifen folder that FileUtils resolves; saveAndExit writes them and
 * getKimiData reads them back. decodeImage and compressImage convert between those bytes and a
 * Bitmap. getKimiBitmap tries the ImageService cache first and falls back to a web load on a
 * worker thread.
 */
package com.norvifen.frames.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvifen.frames.AddImageActivity;
import com.norvifen.frames.loader.ImageService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Helper class to handle some functions on Kimi data
 * 
 * 
 */
public class EditorUtils {
	private static final String TAG = "EditorUtils";
	/**
	 * Shared by all helpers and replaced on each setContext call, so only the most recently set
	 * activity is used.
	 */
	private static Activity mContext;

	private EditorUtils() {
	}

	public static Bitmap decodeImage(byte[] data) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// BitmapFactory returns null when the bytes are not a decodable image.
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		return bmp;
	}

	public static byte[] compressImage(Bitmap image) {
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		// Quality 100 keeps JPEG loss as low as it goes; any alpha channel is dropped, since JPEG
		// has none.
		image.compress(Bitmap.CompressFormat.JPEG, 100, blob);
		return blob.toByteArray();
	}

	public static void addImage() {
		Intent intent = new Intent(mContext, AddImageActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * Cancels any modification that has been done to the image. This will exit
	 * the editor.
	 */
	public static void cancelEditing() {
		mContext.finish();
	}

	/**
	 * Writes Pictures/Norvifen/<kimiId>.kimi and finishes the activity only after a successful
	 * write. On IOException the editor stays open and the error is only logged.
	 */
	public static void saveAndExit(String kimiId, byte[] data) {
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(
					new FileOutputStream(
							FileUtils.getOutputMediaFile(kimiId + ".kimi")));
			bos.write(data);
			bos.flush();
			bos.close();
			mContext.finish();
		} catch (IOException e) {
			Log.e(TAG, "Error writing file", e);
		} finally {
			try {
				if (bos != null) bos.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns null when the file cannot be opened or read.
	 */
	public static byte[] getKimiData(String kimiId) {
		// get the data from the file
		byte[] data = null;
		BufferedInputStream bis = null;
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			bis = new BufferedInputStream(
					new FileInputStream(
							FileUtils.getOutputMediaFile(kimiId + ".kimi")));
			// Reads in 16 KB chunks: a 40000-byte file takes reads of 16384, 16384 and 7232 bytes
			// before read returns -1.
			byte[] b = new byte[16384];
			int read = 0;
			while ((read = bis.read(b)) != -1) {
				buffer.write(b, 0, read);
			}
			bis.close();
			buffer.flush();
			data = buffer.toByteArray();
		} catch (IOException e) {
			Log.e(TAG, "Error reading file", e);
		} finally {
			try {
				if (bis != null) bis.close();
			} catch (IOException e) {
			}
		}
		return data;
	}

	public static Bitmap getKimiBitmap(final String kimiId) {
		final ImageService imageService = ImageService.getInstance(mContext);
		Bitmap bitmap = imageService.getBitmapFromCache(kimiId,
				ImageService.Size.large);
		// On a cache miss the large image is loaded from the web instead.
		if (bitmap == null) {
			FutureTask<Bitmap> task = new FutureTask<Bitmap>(
					new Callable<Bitmap>() {
						@Override
						public Bitmap call() throws Exception {
							return imageService.loadImageFromWeb(kimiId, ImageService.Size.large);
						}
					});
			// The executor's one thread ends once the task is done.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			try {
				// use the image service
				executor.execute(task);
				// get blocks the calling thread until the load finishes, so the whole call is
				// synchronous; on interruption or a failed load the error is logged and null is
				// returned.
				bitmap = task.get();
			} catch (InterruptedException e) {
				Log.e(TAG, "Error fetching image", e);
			} catch (ExecutionException e) {
				Log.e(TAG, "Error fetching image", e);
			} finally {
				executor.shutdown();
			}
		}
		return bitmap;
	}

	public static void setContext(Activity context) {
		mContext = context;
	}
}

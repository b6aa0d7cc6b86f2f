/*
 * Static helpers the editor uses to reach Android: starting the add-image screen, finishing the
 * editor, logging analytics, decoding and encoding bitmaps, reading bundled files under
 * common_assets, and querying display metrics. Most of these go through mContext, so setContext
 * must be called first or they throw NullPointerException. displayMenu and the save callbacks
 * instead use OpenGLActivity.getInstance() and hand their results to that activity.
 */
package com.norvifen.frames.opengl;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.buddy.sdk.BuddyCallback;
import com.buddy.sdk.BuddyResult;
import com.buddy.sdk.models.TimedMetric;
import com.flurry.android.FlurryAgent;
import com.norvifen.frames.AddImageActivity;
import com.norvifen.frames.MainActivity;
import com.norvifen.frames.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class KimiEditorToAndroidBridge {

	/**
	 * Static, so a single activity is shared by every caller; it stays null until setContext runs.
	 */
	private static OpenGLActivity mContext;
	
	public static void setContext(OpenGLActivity ctx) {
		mContext = ctx;
	}
	
	public static void addImage() {
		Intent intent = new Intent(mContext, AddImageActivity.class);
		mContext.startActivity(intent);		
	}
	
	public static void cancelEditing() {
		mContext.finish();
	}
	
	/**
	 * The event goes both to FlurryAgent and, as a Buddy metric, with a map holding the event
	 * name; the callback only logs whether recording succeeded.
	 */
	public static void logAnalyticsEvent(final String event) {
        FlurryAgent.logEvent(event);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("event", event);
        MainActivity.getBuddyClient(mContext).recordMetricEvent(event, data, 0, new BuddyCallback<TimedMetric>(TimedMetric.class) {
			@Override
			public void completed(BuddyResult<TimedMetric> result) {
				Log.d("KE2AB", "Event record successful? " + result.getIsSuccess() + ": " + event);
			}
		});
	}
	
	public static AssetManager assets() { return mContext.getAssets(); }

	/**
	 * callTest returns a constant; bytesTest ignores echo and returns a fixed string encoded with
	 * the platform default charset.
	 */
	public static int callTest() {
		return 3558043;
	}
	
	public static byte[] bytesTest(String echo) {
		return "this is a test string in java".getBytes();
	}
	
	public static void requestRedraw() {
		mContext.requestRedraw();
	}
	
	/**
	 * Returns null for null or empty input, and also when BitmapFactory cannot decode the bytes.
	 */
	public static Bitmap decodeBitmap(byte[] compressedBitmap) {
		Log.i("AndroidToKimiEditorBridge", "decodeBitmap from " + (compressedBitmap == null ? 0 : compressedBitmap.length) + " bytes");
		Bitmap bitmap = null;
		if (compressedBitmap != null && compressedBitmap.length != 0) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			//! note: select a format that allows alpha
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeByteArray(compressedBitmap, 0, compressedBitmap.length, opt);
		}
		return bitmap;
	}
	/**
	 * Produces the same JPEG bytes as encodeJpg, at quality 100; JPEG keeps no alpha channel.
	 */
	public static byte[] compressBitmap(Bitmap bitmap) {
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, blob);
		return blob.toByteArray();
	}
	
	public static Bitmap newBitmap(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * Returns null when readAsset fails or the bytes do not decode.
	 */
	public static Bitmap readBitmapAsset(String filename) {
		byte[] compressedBitmap = readAsset(filename);
		Bitmap bitmap = null;
		if (compressedBitmap != null) {
			bitmap = decodeBitmap(compressedBitmap);
		}
		return bitmap;
	}
	
	public static byte[] encodeJpg(Bitmap bitmap) {
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, blob);
		return blob.toByteArray();
	}
	
	public static byte[] encodePng(Bitmap bitmap) {
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, blob);
		return blob.toByteArray();
	}
	
	/**
	 * Tests existence by opening and then closing the file under the same common_assets/ prefix
	 * that readAsset uses.
	 */
	public static boolean assetExists(String filename) {
		boolean exists = true;
		InputStream stream = null;
		try {
			stream = assets().open("common_assets/" + filename);
		} catch (IOException e) {
            exists = false;
		} finally {
			if (stream != null) try {
				stream.close();
			} catch (IOException e) {
				// a failed close counts as missing
				exists = false;
			}
		}
		return exists;
	}
	
	/**
	 * density is the dp-to-pixel factor; for example, 2.0 means one dp spans two pixels.
	 */
	public static double getDisplayScale() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}
	
	public static double getDisplayWidthPixels() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
	
	public static double getDisplayHeightPixels() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}
	
	/**
	 * The dialog is posted to the UI thread; if there is no activity instance, the request is
	 * silently dropped.
	 */
	public static void displayMenu(String menuDialogTitle, String dialogId, String[] itemList, String[] itemIdList)
	{
		OpenGLActivity ctx = OpenGLActivity.getInstance();
		if (ctx != null) {
			 ctx.runOnUiThread(new DialogMenu(menuDialogTitle, dialogId, itemList, itemIdList));
		}
	}
	
	/**
	 * Unlike displayMenu, these callbacks do not null-check getInstance().
	 */
	public static void saveKimiBytes(byte[] bytes) {
		OpenGLActivity.getInstance().didGetKimiSaveBytes(bytes);
	}
	
	public static void saveAndExitEditor() {
		OpenGLActivity.getInstance().saveButtonPressed();
	}
	
	public static void saveRenderedKimi(Bitmap renderedKimi) {
		OpenGLActivity.getInstance().didGetRenderedKimi(renderedKimi);
	}
	
	/**
	 * Returns the whole file, or null if opening or reading fails, after logging the exception.
	 */
	public static byte[] readAsset(String filename) {
		byte[] bytes = null;
		InputStream stream = null;
		try {
			stream = assets().open("common_assets/" + filename);
			
			ByteArrayOutputStream readBytes = new ByteArrayOutputStream();
			
			// The file is read in 16 KiB chunks; a 40 KiB asset takes reads of 16, 16 and 8 KiB,
			// and the next read returns -1.
			byte[] buffer = new byte[16 * 1024];
			
			int bytesRead;
			while ((bytesRead = stream.read(buffer)) != -1) {
			    readBytes.write(buffer, 0, bytesRead);
			}
			bytes = readBytes.toByteArray();
		} catch (IOException e) {
			Log.i("KimiEditorToAndroid", "4 readAsset: " + filename + " exception: " + e.toString());
		} finally {
			if (stream != null) try {
				stream.close();
			} catch (IOException e) {
				// a failed close discards the data
				return null;
			}
		}
		return bytes;
	}

}

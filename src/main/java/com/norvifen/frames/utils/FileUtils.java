package com.norvifen.frames.utils;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Utility for handling files
 * 
 * 
 */
public class FileUtils {
	private static final String TAG = "FileUtils";

	/** Create a file Uri for saving an image or video */
	public static Uri getOutputMediaFileUri(String filename) {
		File f = getOutputMediaFile(filename);
		// A null File from getOutputMediaFile becomes a null Uri.
		return f == null ? null : Uri.fromFile(f);
	}

	/** Create a File for saving an image or video */
	public static File getOutputMediaFile(String filename) {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Norvifen");
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.
		// Create the storage directory if it does not exist
		File mediaFile = null;
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d(TAG, "failed to create directory");
			} else {
				mediaFile = new File(mediaStorageDir.getPath(), filename);
			}
		} else {
			mediaFile = new File(mediaStorageDir.getPath(), filename);
		}
		return mediaFile;
	}
}

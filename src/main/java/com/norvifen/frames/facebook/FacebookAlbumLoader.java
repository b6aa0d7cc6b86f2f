package com.norvifen.frames.facebook;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.facebook.Session;

import java.util.ArrayList;

/**
 * Fetches photo URLs for the first album passed, off the main thread. The list is stored on the
 * album and handed to the fragment.
 */
public class FacebookAlbumLoader extends AsyncTask<FacebookAlbum, Void, ArrayList<Uri>> {
	private Context mContext;
	private PicturePickerFragment mPicturePicker;
	private FacebookAlbum mAlbum;
	public FacebookAlbumLoader(Context context, PicturePickerFragment picturePicker) {
		mContext = context;
		mPicturePicker = picturePicker;
	}
	@Override
	protected ArrayList<Uri> doInBackground(FacebookAlbum... albums) {
		mAlbum = albums[0];
		ArrayList<Uri> images = (ArrayList<Uri>) FacebookService.getInstance(mContext).getPhotos(
				Session.getActiveSession(), albums[0].getId());
		
		return images;
	}
	@Override
	protected void onPostExecute(ArrayList<Uri> result) {
		// The same list is kept on the album and passed to the fragment; after a failed request
		// (null) the album keeps the list it had.
		if (result != null) {
			mAlbum.setImages(result);
		}
		mPicturePicker.imagesReceived(result);
	}

	
}

/*
 * Fetches one person's album list off the main thread through FacebookService with the active
 * session, and keeps the result so a restarted loader does not fetch again.
 */
package com.norvifen.frames.facebook;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.facebook.Session;

import java.util.List;

public class FacebookLoader extends AsyncTaskLoader<List<FacebookAlbum>> {

	private Activity mContext;
	private List<FacebookAlbum> mAlbums;
	private String mPersonId;
	
	public FacebookLoader(Context context, String personId) {
		super(context);
		// The cast requires an Activity context.
		mContext = (Activity)context;
		mPersonId = personId;
	}
	
	@Override
	public List<FacebookAlbum> loadInBackground() {
		mAlbums = FacebookService.getInstance(mContext).getAlbums(
				Session.getActiveSession(), mPersonId);
		return mAlbums;
	}
	
	@Override
	protected void onStartLoading() {
		// getAlbums never returns null, so after the first load this check stops any further
		// fetch.
		if (mAlbums == null) {
			forceLoad();
		}
	}

}

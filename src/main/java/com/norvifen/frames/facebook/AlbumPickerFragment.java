/*
 * Lists the photo albums of one person: the user's own ('me') unless a person id argument names
 * someone else. With no open session it first opens one with photo read permissions, and starts
 * the FacebookLoader only once the session reports itself open; a closed or failed login finishes
 * the host activity. Tapping a row passes the album at that position to
 * AlbumPickerActivity.showGallery, which works because the rows follow mAlbums' order.
 */
package com.norvifen.frames.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.norvifen.frames.utils.Log;

import java.util.Arrays;
import java.util.List;

public class AlbumPickerFragment extends ListFragment 
implements LoaderManager.LoaderCallbacks<List<FacebookAlbum>> {
	private static final String TAG = "AlbumPickerFragment";
	
	/**
	 * The single loader id ties the initLoader calls to the destroyLoader call after results
	 * arrive.
	 */
	private static final int FACEBOOK_LOADER_ID = 130;

	/**
	 * Set when loading finishes; rows follow its order, so a row position indexes it directly.
	 */
	private List<FacebookAlbum> mAlbums;
	public static final String PERSON_ID_ARG = "person_id_arg";
	private String mPersonId;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			mPersonId = arguments.getString(PERSON_ID_ARG);
		} 
		// Covers both a missing argument bundle and a bundle without the key.
		if (mPersonId == null) {
			mPersonId = "me";
		}
		if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened()) {
			loginFacebook();
		} else {
			getLoaderManager().initLoader(FACEBOOK_LOADER_ID, null, this);
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		FacebookAlbum facebookAlbum = mAlbums.get(position);
		// The cast requires the host to be AlbumPickerActivity.
		AlbumPickerActivity activity = (AlbumPickerActivity) getActivity();
		activity.showGallery(facebookAlbum);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the login activity's result to the session so the open request can finish and
		// fire the status callback.
		Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
	}
	
	@Override
	public Loader<List<FacebookAlbum>> onCreateLoader(int id, Bundle args) {
		 return new FacebookLoader(getActivity(), mPersonId);
	}

	@Override
	public void onLoadFinished(Loader<List<FacebookAlbum>> loader,
			List<FacebookAlbum> albums) {
		mAlbums = albums;
		initAlbumList();
		// Destroying the loader after one delivery means the next initLoader, such as on a new
		// onActivityCreated, builds a fresh FacebookLoader and fetches again.
		getLoaderManager().destroyLoader(FACEBOOK_LOADER_ID);
	}

	private void initAlbumList() {
		// An empty album list gives an empty adapter and an empty list.
		String[] albumTitles = new String[mAlbums.size()];
		int index = 0;
		for (FacebookAlbum facebookAlbum : mAlbums) {
			albumTitles[index++] = facebookAlbum.getAlbumName();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), 
				android.R.layout.simple_list_item_1, 
				albumTitles);
		setListAdapter(adapter);
	}
	
	@Override
	public void onLoaderReset(Loader<List<FacebookAlbum>> loader) {}
	
	private void loginFacebook() {
		Session session = Session.getActiveSession();
		// A missing session, or one closed or failed, is replaced by a new session before opening.
		if (session == null || session.getState() == SessionState.CLOSED_LOGIN_FAILED
				|| session.getState() == SessionState.CLOSED) {
			session = new Session(getActivity());
			Log.i("Test AlbumPickerFragment", "loginFacebook if statement");
		}
		Session.setActiveSession(session);
		Session.StatusCallback callback = new Session.StatusCallback() {		
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					// Album loading starts only after login succeeds.
					getLoaderManager().initLoader(FACEBOOK_LOADER_ID, null, AlbumPickerFragment.this);
				} else if (state == SessionState.CLOSED_LOGIN_FAILED || state == SessionState.CLOSED) {
					Activity activity = getActivity();
					if (activity != null) {
						activity.finish();
					}
				}
			}
		};
		Session.OpenRequest request = new Session.OpenRequest(this).setCallback(callback);
		// friends_photos is requested alongside user_photos so friends' albums can be read too.
		List<String> permissions = Arrays.asList("user_photos", "friends_photos");
		request.setPermissions(permissions);
		// An already-open session asks only for the extra permissions instead of opening again.
		if (session.isOpened() == false) {
			session.openForRead(request);
		} else {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					getActivity(), permissions);
			session.requestNewReadPermissions(newPermissionsRequest);
		}
	}
}

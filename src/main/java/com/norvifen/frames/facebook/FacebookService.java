/*
 * Wraps two blocking Graph API reads: the albums of a person id, and the photos of an album or of
 * 'me' as photo source URIs. Both use executeAndWait, so they block until the response arrives and
 * belong off the main thread, where the loaders call them. One shared instance is created on first
 * use.
 */
package com.norvifen.frames.facebook;

import android.content.Context;
import android.net.Uri;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.norvifen.frames.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookService {
	
	private static FacebookService mService;
	private static final String TAG = "FacebookService";
	
	private FacebookService(Context context) {
		
	}
	
	public static FacebookService getInstance(Context context) {
		if (mService == null) {
			mService = new FacebookService(context);
		}
		return mService;
	}
	/**
	 * Returns a list, never null: empty when the request fails or holds no data, and holding the
	 * albums parsed so far when a JSON error stops the loop.
	 */
	public List<FacebookAlbum> getAlbums(Session activeSession, String facebookId) {
		List<FacebookAlbum> albums = new ArrayList<FacebookAlbum>();
		
		// For 'me', a 'Photos of Me' album comes first and is filled eagerly; it is added only
		// when its photo request returned a response, even an empty one.
		if ("me".equals(facebookId)) {
			FacebookAlbum meAlbum = new FacebookAlbum();
			meAlbum.setAlbumName("Photos of Me");
			meAlbum.setId("me");
			List<Uri> photosOfMe = getPhotos(activeSession, "me");
			if (photosOfMe != null) {
				albums.add(meAlbum);
			}
			meAlbum.setImages(photosOfMe);
		}
		
		Request newGraphPathRequest = Request.newGraphPathRequest(
				activeSession, 
				facebookId + "/albums",
				new Request.Callback() {		
					@Override
					public void onCompleted(Response response) {
					}
				});
		// Blocks until the response arrives; the result is read from the return value, not from
		// the callback.
		Response response = newGraphPathRequest.executeAndWait();
		GraphObject graphObject = response.getGraphObject();
		if (graphObject != null) {
			JSONObject innerJSONObject = graphObject.getInnerJSONObject();		
			try {
				// A missing 'data' array, or an album lacking name or id, stops parsing there;
				// that album is not added, since its fields are read before it is created.
				JSONArray albumList = innerJSONObject.getJSONArray("data");
				for(int i=0; i<albumList.length(); i++) {
					JSONObject albumJson = albumList.getJSONObject(i);
					String name = albumJson.getString("name");
					String albumId = albumJson.getString("id");
					FacebookAlbum album = new FacebookAlbum();
					albums.add(album);
					album.setAlbumName(name);
					album.setId(albumId);
					// Photos are fetched later, when the album is opened
					List<Uri> photos = new ArrayList<Uri>();
					album.setImages(photos);
				}
			} catch (JSONException e) {
				Log.e(TAG, "Error reading Album JSON from Facebook graph", e);
			}
		}		
		return albums;
	}
	
	/**
	 * Returns null only when the response has no graph object, which callers treat as a failed
	 * request; a JSON error returns the photos parsed up to that point.
	 */
	public List<Uri> getPhotos(Session activeSession, String albumId) {
		List<Uri> photos = new ArrayList<Uri>();
		Request newGraphPathRequest = Request.newGraphPathRequest(
				activeSession, 
				albumId + "/photos",
				null);
		Response response = newGraphPathRequest.executeAndWait();
		GraphObject graphObject = response.getGraphObject();
		if (graphObject == null) {
			return null;
		} else {
			JSONObject innerJSONObject = graphObject.getInnerJSONObject();		
			try {
				JSONArray photoList = innerJSONObject.getJSONArray("data");
				for(int i=0; i<photoList.length(); i++) {
					JSONObject photoJson = photoList.getJSONObject(i);
					// 'source' holds the photo URL; an entry without it ends the loop.
					String photoUrl = photoJson.getString("source");
					photos.add(Uri.parse(photoUrl));
				}
			} catch (JSONException e) {
				Log.e(TAG, "Error reading Photo JSON from Facebook graph", e);
			}
		}
		return photos;
	}
	
}

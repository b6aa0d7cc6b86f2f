/*
 * Holds one album's id, name and photo URIs as plain mutable fields with no checks. The list is
 * stored and returned as given, and it stays null until setImages is called.
 */
package com.norvifen.frames.facebook;

import android.net.Uri;

import java.util.List;

/**
 * A Facebook album: its Graph id, its name and the photo URLs loaded so far.
 */
public class FacebookAlbum {

	private String id;
	private String albumName;
	private List<Uri> images;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public List<Uri> getImages() {
		return images;
	}

	public void setImages(List<Uri> images) {
		this.images = images;
	}
}

/*
 * Hosts the Facebook photo-picking flow. A spinner in the action bar swaps the container between
 * two views: a list of the signed-in user's albums, or a single-choice friend picker whose choice
 * brings up that friend's albums. Album or image choices come back through showGallery, which puts
 * a PicturePickerFragment on the back stack. The album variant also starts a FacebookAlbumLoader
 * that fills the picker once the photos arrive. Each swap replaces whatever fragment sits in
 * R.id.container.
 */
package com.norvifen.frames.facebook;

import android.app.ActionBar;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.facebook.model.GraphUser;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.PickerFragment;
import com.norvifen.frames.R;
import com.norvifen.frames.utils.Log;
import com.norvifen.frames.utils.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumPickerActivity extends FragmentActivity {
	
	private final static String TAG = "AlbumPickerActivity";
    
    /**
     * Built in initActionBarPicker; its selection listener decides which fragment fills the
     * container.
     */
    private Spinner mSpinner;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        
        // Digests the app's signing certificates; the result is not used
        try {
            // Looks the package up by a fixed name; if that name does not match the installed
            // package, NameNotFoundException is logged and onCreate carries on.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.norvifen.frames", 
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest per signature, so each certificate is hashed on its own rather
                // than combined.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("KeyHash:", "namenotfound");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Log.e("KeyHash:", "nosuchalgorithm!");
        }
		// Android spinners report their initial selection once laid out, so position 0 fires and
		// the user's own album list appears without a tap.
		initActionBarPicker();
		Util.resetTitle(this);
	}
	
	/**
	 * Shows the album's current images at once, then refreshes them: FacebookAlbumLoader fetches
	 * the album's photos in the background and hands them to this same picker through
	 * imagesReceived. The back stack entry lets Back return to the album list.
	 */
	public void showGallery(FacebookAlbum album) {
		PicturePickerFragment picturePicker = new PicturePickerFragment();
		Bundle args = new Bundle();
		// Every album from FacebookService.getAlbums carries an ArrayList here: listed albums get
		// an empty one, and the 'Photos of Me' entry is added only when its fetch returned a list.
		ArrayList<Uri> images = (ArrayList<Uri>) album.getImages();
        args.putParcelableArrayList(PicturePickerFragment.IMAGES_ARG, images);
        
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.addToBackStack(null);
		transaction.replace(R.id.container, picturePicker);
		transaction.commit();
        // commit only schedules the transaction, so the fragment's onCreate, which reads
        // IMAGES_ARG, runs after these arguments are in place.
        picturePicker.setArguments(args);
        FacebookAlbumLoader loader = new FacebookAlbumLoader(this, picturePicker);
        loader.execute(album);
	}
	
	/**
	 * Shows an already-known image list with no network fetch; unlike the album variant, the
	 * arguments are set before the transaction.
	 */
	public void showGallery(ArrayList<Uri> images) {
		Fragment picturePicker = new PicturePickerFragment();
		Bundle args = new Bundle();
        args.putParcelableArrayList(PicturePickerFragment.IMAGES_ARG, images);
        picturePicker.setArguments(args);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.addToBackStack(null);
		transaction.replace(R.id.container, picturePicker);
		transaction.commit();

	}
	
	/**
	 * Fills a custom action-bar view with a spinner over the string array's entries; position 0
	 * shows the user's albums, position 1 a friend picker, and any other position does nothing.
	 */
	private void initActionBarPicker() {
		ActionBar actionBar = getActionBar();
		
		String[] actionbarpickerarray = getResources().getStringArray(R.array.action_bar_picker_facebook_array);
		
		
		List<String> list = Arrays.asList(actionbarpickerarray);
		
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_dropdown_item, list);
		
		LayoutInflater inflater = getLayoutInflater();
		
		View spinnerLayout = inflater.inflate(R.layout.actionbar_layout, null);
		
		actionBar.setCustomView(spinnerLayout);
		
		mSpinner = (Spinner)spinnerLayout.findViewById(R.id.spinner);
		mSpinner.setAdapter(arrayAdapter);
		// Without this flag the custom view set above is not drawn.
		actionBar.setDisplayShowCustomEnabled(true);
		// Held as final so the inner listeners can start transactions with it.
		final FragmentManager supportFragmentManager = getSupportFragmentManager();
		AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener () {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("album picker", "itemselected " + position + " " + id);
				// Neither branch adds to the back stack, so switching spinner entries replaces the
				// current view without leaving a Back step.
				if (position == 0) {
					// No arguments, so AlbumPickerFragment falls back to the 'me' id.
					Fragment albumPickerFragment = new AlbumPickerFragment();
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.container, albumPickerFragment);
					transaction.commit();
				} else if (position == 1) {
					final FriendPickerFragment friendPickerFragment = 
						new FriendPickerFragment()
					{		
						
						@Override
						public void onStart() {
							super.onStart();
							// Reloads the friend list each time the fragment starts, so it is
							// fetched as soon as the picker shows.
							loadData(false);
						}
						
					};
					// Single choice, since the Done handler reads only the first selected user.
					friendPickerFragment.setMultiSelect(false);
					friendPickerFragment.setOnDoneButtonClickedListener(
							new PickerFragment.OnDoneButtonClickedListener() {

						@Override
						public void onDoneButtonClicked(PickerFragment<?> fragment) {
							List<GraphUser> selection = friendPickerFragment.getSelection();
							// An empty selection makes Done do nothing and leaves the picker
							// showing.
							if (selection.size() != 0) {
								GraphUser graphUser = selection.get(0);
								JSONObject innerJSONObject = graphUser.getInnerJSONObject();
								try {
									// The friend's graph id becomes the person id that
									// FacebookLoader uses, giving a request for '<id>/albums'.
									String id = innerJSONObject.getString("id");
									AlbumPickerFragment albumPickerFragment = 
											new AlbumPickerFragment();
									Bundle bundle = new Bundle();
									bundle.putString(AlbumPickerFragment.PERSON_ID_ARG, id);
									albumPickerFragment.setArguments(bundle);
									FragmentTransaction transaction = 
										supportFragmentManager.beginTransaction();
									transaction.replace(R.id.container, albumPickerFragment);
									transaction.commit();
								} catch (JSONException e) {
									// A user object without an id is logged and the friend picker
									// stays in place.
									Log.e(TAG, "Error fetching user data", e);
								}
								Log.d(TAG,innerJSONObject.toString());
							}
						}
					});
					Log.e("AlbumPicker", "transaction beginning");
					FragmentTransaction transaction = supportFragmentManager.beginTransaction();
					transaction.replace(R.id.container, friendPickerFragment);
					transaction.commit();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}			
		};
		mSpinner.setOnItemSelectedListener(onItemSelectedListener);
	}
    
}

/*
 * Exercises the Facebook photo picker from start to finish. The flow runs from the editor's
 * add-photo chooser into AlbumPickerActivity, through the album and friend lists, to a photo saved
 * under Pictures and handed back to the editor. The first two tests drive the UI and use waitFor
 * until fragments and grids fill. The third calls FacebookService directly, first with an unopened
 * Session and then with an opened one. Small helpers read the top fragment's list, search a view
 * tree for a control by type and count the grid cells whose image has loaded.
 */
package com.norvifen.frames.facebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.widget.FriendPickerFragment;
import com.norvifen.frames.AddImageActivity;
import com.norvifen.frames.R;
import com.norvifen.frames.opengl.EditorTestCase;
import com.norvifen.frames.opengl.OpenGLActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.WebServices;

public class FacebookTest extends EditorTestCase {

	@Test
	public void myAlbumsListPhotosOfMeFirstAndATappedPhotoGoesToTheEditor() throws Exception {
		// Choice 0 of the add-photo chooser is the Facebook picker; its recorded intent builds the
		// picker here and later returns the picker's result to the chooser.
		OpenGLActivity editor = openEditor("b2001");
		ActivityController<AddImageActivity> chooser = addPhoto(editor);
		ShadowActivity.IntentForResult facebook = choose(chooser.get(), 0);
		AlbumPickerActivity picker = Robolectric.buildActivity(AlbumPickerActivity.class, facebook.intent).setup().get();
		// The picker opens on My Albums with an opened session and lists Photos of Me first.
		assertEquals("My Albums", ((Spinner) picker.getActionBar().getCustomView().findViewById(R.id.spinner)).getSelectedItem());
		assertTrue(Session.getActiveSession().isOpened());
		assertEquals(Arrays.asList("Photos of Me", "Holidays", "Empty Album"), rows(albumList(picker)));

		// With the server stopped, opening an album shows the network dialog and leaves its one
		// cell without a loaded image. Tapping that cell must not finish the picker or write into
		// Pictures/Norvifen; File.list() returns null when that folder does not exist.
		WebServices.stop();
		tapRow(albumList(picker), 0);
		dialogTitled("No network or server").dismiss();
		waitFor("cell", () -> ((ViewGroup) picker.findViewById(R.id.gridview)).getChildCount() == 1);
		((ViewGroup) picker.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.bottomImage).performClick();
		assertFalse("a photo not loaded is not picked", picker.isFinishing());
		assertNull(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Norvifen").list());
		// The server is restarted before Back, so the album list is shown again for the next taps.
		WebServices.start();
		picker.onBackPressed();
		idle();

		// Row 2, Empty Album, shows the no-photos text in place of a grid.
		tapRow(albumList(picker), 2);
		waitFor("no photos", () -> picker.findViewById(R.id.text_no_kimis).getVisibility() == View.VISIBLE);
		assertEquals("No photos in this album", ((TextView) picker.findViewById(R.id.text_no_kimis)).getText().toString());
		picker.onBackPressed();
		idle();

		// Row 1, Holidays, shows two photos; photosShown counts only cells with a drawable, so the
		// tap waits until the images have loaded.
		tapRow(albumList(picker), 1);
		waitFor("photos", () -> photosShown(picker) == 2);
		((ViewGroup) picker.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.bottomImage).performClick();
		// Tapping a loaded photo saves it as an IMG_ date_time JPEG under Pictures/Norvifen and
		// finishes the picker with RESULT_OK and that file's Uri.
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Uri saved = shadowOf(picker).getResultIntent().getData();
		assertTrue(saved.getPath(), saved.getPath().matches(".*/Pictures/Norvifen/IMG_\\d{8}_\\d{6}\\.jpg"));
		assertTrue(new File(saved.getPath()).isFile());

		// Passing that result back to the chooser finishes it, and the editor's saved render size
		// becomes 320 by 240.
		shadowOf(chooser.get()).receiveResult(facebook.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertTrue(chooser.get().isFinishing());
		assertArrayEquals(new int[] { 320, 240 }, savedRenderSize(editor));
	}

	@Test
	public void friendsComeFromTheGraphAndDoneWithOneListsTheirAlbums() throws Exception {
		AlbumPickerActivity picker = Robolectric.buildActivity(AlbumPickerActivity.class).setup().get();
		// Called only to wait for the first album list before the spinner is changed.
		albumList(picker);
		((Spinner) picker.getActionBar().getCustomView().findViewById(R.id.spinner)).setSelection(1);
		idle();
		waitFor("friends", () -> friends(picker) != null && friends(picker).getAdapter() != null);
		ListView friends = friends(picker);
		assertEquals(Arrays.asList("Frida Friend", "Nora Noalbums"), rows(friends));

		// Done with no friend selected leaves the friend picker on top.
		doneButton(picker).performClick();
		idle();
		assertTrue("Done with none does nothing", topFragment(picker) instanceof FriendPickerFragment);

		// After the first friend is selected, Done replaces the friend picker with that friend's
		// albums.
		friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
		doneButton(picker).performClick();
		idle();
		assertEquals(Arrays.asList("Frida's Pets"), rows(albumList(picker)));
	}

	@Test
	public void albumAndPhotoRepliesAreReadUpToABadEntry() {
		FacebookService service = FacebookService.getInstance(RuntimeEnvironment.getApplication());
		Session session = new Session(RuntimeEnvironment.getApplication());
		// With a Session that is not opened, getAlbums gives an empty list and getPhotos gives
		// null.
		assertTrue("not signed in: nothing", service.getAlbums(session, "me").isEmpty());
		assertNull(service.getPhotos(session, "a1"));

		session.openForRead(new Session.OpenRequest((Fragment) null));
		// For 1004 and a5, only the entries before a bad one come back, one album and one photo
		// Uri. For 1003 there are no albums, and with no photos object getPhotos returns null, not
		// an empty list.
		assertEquals(Arrays.asList("Complete"), names(service.getAlbums(session, "1004")));
		assertEquals(Arrays.asList(Uri.parse("http://graph.facebook.example/photo/ph2.jpg")), service.getPhotos(session, "a5"));
		assertTrue("no albums", service.getAlbums(session, "1003").isEmpty());
		assertNull("no photos of a person: no graph object", service.getPhotos(session, "1003"));
		// Albums from me carry the images in the album reply: one for Photos of Me and none for
		// Holidays.
		List<FacebookAlbum> mine = service.getAlbums(session, "me");
		assertEquals(Arrays.asList("Photos of Me", "Holidays", "Empty Album"), names(mine));
		assertEquals(1, mine.get(0).getImages().size());
		assertTrue(mine.get(1).getImages().isEmpty());
	}

	/**
	 * Waits for an AlbumPickerFragment with an adapter on top. Checking that exact type keeps the
	 * friend picker, also a list, from being taken for the album list.
	 */
	private static ListView albumList(final AlbumPickerActivity picker) throws Exception {
		waitFor("album list", () -> topFragment(picker) instanceof AlbumPickerFragment
				&& ((ListFragment) topFragment(picker)).getListAdapter() != null);
		return ((ListFragment) topFragment(picker)).getListView();
	}

	/**
	 * Returns null until the friend picker is on top and has a view, so waitFor can poll it.
	 */
	private static ListView friends(AlbumPickerActivity picker) {
		Fragment top = topFragment(picker);
		return top instanceof FriendPickerFragment && top.getView() != null ? find(top.getView(), ListView.class) : null;
	}

	/**
	 * The Done control is taken to be the first Button found in the top fragment's view.
	 */
	private static View doneButton(AlbumPickerActivity picker) {
		return find(((Fragment) topFragment(picker)).getView(), android.widget.Button.class);
	}

	/**
	 * Depth-first search that tests the view itself first, then each child in order; returns the
	 * first match, or null when none is found.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Counts the grid cells whose bottomImage has a drawable, that is, photos that finished
	 * loading; a missing grid counts as zero.
	 */
	private static int photosShown(AlbumPickerActivity picker) {
		ViewGroup grid = (ViewGroup) picker.findViewById(R.id.gridview);
		int shown = 0;
		for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
			android.widget.ImageView image = (android.widget.ImageView) grid.getChildAt(i).findViewById(R.id.bottomImage);
			shown += image.getDrawable() != null ? 1 : 0;
		}
		return shown;
	}

	private static void tapRow(ListView list, int position) {
		// The position is passed as both the position and the id of the click.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private static List<String> names(List<FacebookAlbum> albums) {
		List<String> names = new ArrayList<String>();
		for (FacebookAlbum album : albums) {
			names.add(album.getAlbumName());
		}
		return names;
	}
}

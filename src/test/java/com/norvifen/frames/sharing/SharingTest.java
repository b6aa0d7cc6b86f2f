/*
 * Robolectric tests of sharing a kimi from the one-up menu. share taps a grid kimi, takes the
 * ACTION_CHOOSER intent the main screen starts and backs out. The tests then check the chooser's
 * target intent, or run one of its three initial intents in its own activity: index 0 saves to the
 * gallery, 1 assigns to a contact, 2 copies to the clipboard. Contacts are written straight into
 * the contacts provider by contact and their photos read back by photos. Each failure case stops
 * the stub server and uses kimi k1007, expecting the could-not-save toast.
 */
package com.norvifen.frames.sharing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.norvifen.frames.AppTestCase;
import com.norvifen.frames.MainActivity;
import com.norvifen.frames.R;
import com.norvifen.frames.utils.ContactHelper;
import com.norvifen.frames.vo.Contact;
import com.norvifen.frames.vo.LocalKimi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.WebServices;

public class SharingTest extends AppTestCase {

	/**
	 * A remote kimi is shared as a plain-text link. Each initial intent carries the kimi under
	 * SharingUtils.KIMI_ARG and names an app activity.
	 */
	@Test
	public void aRemoteKimiSharesItsLinkAndTheChooserOffersTheAppsOwnThreeWaysOut() throws Exception {
		MainActivity main = launch();
		Intent chooser = share(main, 0);
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", target.getType());
		assertEquals("http://kimi-site.example/main/view_kimi/k1001", target.getStringExtra(Intent.EXTRA_TEXT));
		List<String> labels = new ArrayList<String>();
		for (Parcelable initial : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
			Intent intent = (Intent) initial;
			assertEquals("k1001", ((com.norvifen.frames.vo.Kimi) intent.getParcelableExtra(SharingUtils.KIMI_ARG)).getKimiId());
			// The label comes from the activity's manifest entry, so the list checks both which
			// activities are offered and in what order.
			labels.add(main.getPackageManager().getActivityInfo(intent.getComponent(), 0)
					.loadLabel(main.getPackageManager()).toString());
		}
		assertEquals(Arrays.asList("Save to gallery", "Assign to contact", "Copy to clipboard"), labels);
	}

	/**
	 * A saved local kimi is shared as a JPEG stream. Its Uri comes from the app's file provider
	 * under images/ and is granted read permission. It points at a copy of the rendered image in
	 * files/images.
	 */
	@Test
	public void aLocalKimiSharesItsRenderedImageThroughTheFileProvider() throws Exception {
		MainActivity main = launch();
		LocalKimi kimi = saveLocalKimi(main, "k1003", "Waves");
		chooseSection(main, "My Kimis");
		Intent target = share(main, 0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", target.getType());
		Uri stream = target.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.norvifen.frames.fileprovider/images/rendered_local_k1003_0.jpg", stream.toString());
		assertTrue((target.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertArrayEquals(kimi.getRendered(), Files.readAllBytes(new File(main.getFilesDir(), "images/rendered_local_k1003_0.jpg").toPath()));
		// Reading through the content resolver shows that the provider maps the Uri to that same
		// file.
		assertArrayEquals(kimi.getRendered(), bytes(main.getContentResolver().openInputStream(stream)));
	}

	@Test
	public void saveToGalleryWritesAFreeFileNameScansItAndTellsTheUser() throws Exception {
		MainActivity main = launch();
		Intent save = initial(share(main, 0), 0);
		// Running the same save intent three times must pick a free name each time: the kimi
		// title, then _0, then _1, in a folder under the public Pictures directory.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Norvifen");
		for (String name : new String[] { "Sunset Frame.jpg", "Sunset Frame_0.jpg", "Sunset Frame_1.jpg" }) {
			runToFinish(Robolectric.buildActivity(SavePhotoActivity.class, save).setup().get());
			assertEquals("Image saved to the gallery", ShadowToast.getTextOfLatestToast());
			assertTrue(name, new File(folder, name).isFile());
		}
		// Only the latest scan broadcast is checked; it must name the third file.
		Intent scan = lastBroadcast(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		assertTrue(scan.getDataString(), scan.getData().getPath().endsWith("/Pictures/Norvifen/Sunset Frame_1.jpg"));
		assertEquals(512, decode(new File(folder, "Sunset Frame.jpg")).getWidth());

		// A local kimi's gallery file is named by its local id instead of a title.
		LocalKimi kimi = saveLocalKimi(main, "k1004", "Leaves");
		chooseSection(main, "My Kimis");
		runToFinish(Robolectric.buildActivity(SavePhotoActivity.class, initial(share(main, 0), 0)).setup().get());
		assertTrue(decode(new File(folder, kimi.getKimiId() + ".jpg")).getWidth() > 0);

		// With the stub server stopped, the same save intent must end with the error toast.
		WebServices.stop();
		runToFinish(Robolectric.buildActivity(SavePhotoActivity.class, save).setup().get());
		assertEquals("The image could not be saved", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Assign to contact starts one contact picker, even across a recreate, and confirms the picked
	 * contact's details. Yes sets the kimi's image as the photo; No or a cancelled picker just
	 * finishes; an image that cannot be had finishes with an error toast.
	 */
	@Test
	public void assignToContactConfirmsThePickedContactAndSetsItsPhoto() throws Exception {
		MainActivity main = launch();
		long ann = contact("Ann", "Example", "ann@example.com", "555-0100");
		Intent assign = initial(share(main, 0), 1);

		// Named rotated because it is recreated below; the first start must launch ACTION_PICK on
		// the contacts Uri.
		ActivityController<AssignToContactActivity> rotated = Robolectric.buildActivity(AssignToContactActivity.class, assign).setup();
		ShadowActivity.IntentForResult picker = picker(rotated.get());
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.intent.getData());
		rotated.recreate();
		idle();
		AssignToContactActivity activity = rotated.get();
		// Drains everything the recreated activity started and fails on any second ACTION_PICK.
		for (ShadowActivity.IntentForResult again; (again = shadowOf(activity).getNextStartedActivityForResult()) != null;) {
			assertFalse("a recreated activity starts no second picker", Intent.ACTION_PICK.equals(again.intent.getAction()));
		}
		// Hands back the contact Uri built from its id; the confirmation then lists name, email
		// and phone on separate lines.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(ann))));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(confirm).getMessage().toString();
		assertTrue(message, message.contains("Name: Ann Example\nEmail: ann@example.com\nPhone: 555-0100"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Image added to the contact", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// The stored photo is 200 wide, which is the size the tests expect of the kimi's image.
		assertEquals("the kimi's image as the photo", 200, decodePhoto(photos(ann).get(0)));

		activity = Robolectric.buildActivity(AssignToContactActivity.class, assign).setup().get();
		shadowOf(activity).receiveResult(picker(activity).intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(ann))));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue("No just finishes", activity.isFinishing());

		activity = Robolectric.buildActivity(AssignToContactActivity.class, assign).setup().get();
		shadowOf(activity).receiveResult(picker(activity).intent, Activity.RESULT_CANCELED, null);
		assertTrue("backing out of the picker finishes", activity.isFinishing());

		WebServices.stop();
		// Copy of the assign intent with kimi k1007 in place of the shared one; with the server
		// stopped, the activity must finish with the error toast.
		Intent unloaded = new Intent(assign);
		com.norvifen.frames.vo.Kimi uncached = new com.norvifen.frames.vo.Kimi();
		uncached.setKimiId("k1007");
		unloaded.putExtra(SharingUtils.KIMI_ARG, uncached);
		activity = Robolectric.buildActivity(AssignToContactActivity.class, unloaded).setup().get();
		AssignToContactActivity failing = activity;
		waitFor("finish", () -> failing.isFinishing());
		assertEquals("The image could not be saved", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * getContact gives null for any part a contact lacks and null overall for an id with no
	 * contact. setPhoto keeps one photo row per contact, replacing its bytes on a second call.
	 */
	@Test
	public void contactHelperReadsWhatAContactHasAndSetPhotoUpdatesOrInsertsTheRow() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		long bo = contact("Bo", null, null, null);
		Contact read = ContactHelper.getContact(context, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(bo)));
		assertEquals("Bo", read.getFirstName());
		assertNull(read.getLastName());
		assertNull(read.getEmail());
		assertNull(read.getTelephone());
		assertNull(ContactHelper.getContact(context, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "99")));

		long cy = contact("Cy", "Other", null, null);
		ContactHelper.setPhoto(context.getContentResolver(), new byte[] { 1 }, String.valueOf(bo));
		// Cy's photo is set between Bo's two calls, so the checks show Bo's update touches only
		// Bo's row.
		ContactHelper.setPhoto(context.getContentResolver(), new byte[] { 3 }, String.valueOf(cy));
		assertEquals(1, photos(bo).size());
		ContactHelper.setPhoto(context.getContentResolver(), new byte[] { 2 }, String.valueOf(bo));
		assertEquals(1, photos(bo).size());
		assertArrayEquals(new byte[] { 2 }, photos(bo).get(0));
		assertArrayEquals(new byte[] { 3 }, photos(cy).get(0));
	}

	/**
	 * Copying stores the image in the media provider and puts its Uri on the clipboard, labelled
	 * with the kimi's title; a kimi that cannot be loaded gives the error toast instead.
	 */
	@Test
	public void copyToClipboardPutsTheImageInTheMediaStoreAndItsUriOnTheClipboard() throws Exception {
		MainActivity main = launch();
		ClipboardActivity activity = Robolectric.buildActivity(ClipboardActivity.class, initial(share(main, 0), 2)).setup().get();
		waitFor("finish", () -> activity.isFinishing());
		assertEquals("Copied Kimi to clipboard", ShadowToast.getTextOfLatestToast());
		ClipData clip = ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
		assertEquals("Sunset Frame", clip.getDescription().getLabel().toString());
		Uri image = clip.getItemAt(0).getUri();
		assertEquals("media", image.getAuthority());
		byte[] stored = bytes(main.getContentResolver().openInputStream(image));
		assertEquals("the bundled image", 200, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());

		WebServices.stop();
		Intent unloaded = new Intent(initial(share(main, 0), 2));
		com.norvifen.frames.vo.Kimi uncached = new com.norvifen.frames.vo.Kimi();
		uncached.setKimiId("k1007");
		unloaded.putExtra(SharingUtils.KIMI_ARG, uncached);
		ClipboardActivity failing = Robolectric.buildActivity(ClipboardActivity.class, unloaded).setup().get();
		waitFor("finish", () -> failing.isFinishing());
		assertEquals("The image could not be saved", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The one-up menu's Share on the grid's kimi at position; returns the chooser it starts.
	 */
	private static Intent share(MainActivity main, int position) throws Exception {
		// Pressing back once the chooser is taken lets a test call share again on the same main
		// screen, as the gallery test does.
		tapGridKimi(main, position);
		shadowOf(main).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		main.onBackPressed();
		idle();
		return chooser;
	}

	private static Intent initial(Intent chooser, int index) {
		// Index 0 saves to the gallery, 1 assigns to a contact and 2 copies to the clipboard,
		// matching the label order asserted in the first test.
		return (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[index];
	}

	private static void runToFinish(Activity activity) throws Exception {
		// Each sharing activity calls finish once its work is done, whether it succeeded or
		// failed, so polling isFinishing waits for the outcome.
		waitFor("finish", () -> activity.isFinishing());
	}

	private static ShadowActivity.IntentForResult picker(AssignToContactActivity activity) throws Exception {
		// Polls until the activity has started something for a result, which the tests take to be
		// the contact picker.
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor("contact picker", () -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
		return started[0];
	}

	/**
	 * A contact in the phone's contacts, with the fields given.
	 */
	private static long contact(String given, String family, String email, String phone) {
		// The id from the Contacts insert is reused as the raw contact id of the data rows. A name
		// row is always added, with null parts left null, while email and phone rows are added
		// only when given.
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		long id = Long.parseLong(resolver.insert(ContactsContract.Contacts.CONTENT_URI, new ContentValues())
				.getLastPathSegment());
		ContentValues name = data(id, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		name.put(CommonDataKinds.StructuredName.GIVEN_NAME, given);
		name.put(CommonDataKinds.StructuredName.FAMILY_NAME, family);
		resolver.insert(ContactsContract.Data.CONTENT_URI, name);
		if (email != null) {
			ContentValues values = data(id, CommonDataKinds.Email.CONTENT_ITEM_TYPE);
			values.put(CommonDataKinds.Email.ADDRESS, email);
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		}
		if (phone != null) {
			ContentValues values = data(id, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			values.put(CommonDataKinds.Phone.NUMBER, phone);
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		}
		return id;
	}

	private static ContentValues data(long contactId, String mimeType) {
		// The MIME type decides which columns of the generic data row the provider reads for that
		// row.
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
		values.put(ContactsContract.Data.MIMETYPE, mimeType);
		return values;
	}

	private static List<byte[]> photos(long contactId) {
		// Collects every photo blob in this raw contact's data rows, in the provider's order; an
		// empty list means no photo.
		List<byte[]> photos = new ArrayList<byte[]>();
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { CommonDataKinds.Photo.PHOTO }, "raw_contact_id = ? and mimetype = ?",
				new String[] { String.valueOf(contactId), CommonDataKinds.Photo.CONTENT_ITEM_TYPE }, null);
		while (cursor.moveToNext()) {
			photos.add(cursor.getBlob(0));
		}
		cursor.close();
		return photos;
	}

	private static int decodePhoto(byte[] photo) {
		// Only the width is returned; the tests tell the kimi's image by its size.
		return BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth();
	}

	private static Intent lastBroadcast(String action) {
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Searches from the end so the latest broadcast with this action wins; returns null if
		// there is none.
		for (int i = broadcasts.size() - 1; i >= 0; i--) {
			if (action.equals(broadcasts.get(i).getAction())) {
				return broadcasts.get(i);
			}
		}
		return null;
	}
}

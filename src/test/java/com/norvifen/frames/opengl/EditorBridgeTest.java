/*
 * Calls the static KimiEditorToAndroidBridge and EditorUtils methods the way the native editor
 * does, with an OpenGLActivity open so they have an activity and resources to use. The checks
 * cover asset reads, bitmap encoding and decoding, display metrics and analytics events. They also
 * cover starting the add-image screen and cancelling the editor. Last come saving and reading kimi
 * data and fetching a kimi bitmap, first online and then from the cache.
 */
package com.norvifen.frames.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;

import com.flurry.android.FlurryAgent;
import com.norvifen.frames.AddImageActivity;
import com.norvifen.frames.MainActivity;
import com.norvifen.frames.utils.EditorUtils;

import org.junit.Test;

import java.io.File;
import java.util.List;
import java.util.Map;

import standin.WebServices;

public class EditorBridgeTest extends EditorTestCase {

	@Test
	public void callsTheNativeEditorMakesIntoJavaWork() throws Exception {
		OpenGLActivity editor = openEditor("b2001");
		assertEquals(195, KimiEditorToAndroidBridge.readAsset("paper.png").length);
		// The asset helpers give null or false for a missing asset instead of throwing.
		assertNull(KimiEditorToAndroidBridge.readAsset("missing.png"));
		assertTrue(KimiEditorToAndroidBridge.assetExists("paper.png"));
		assertFalse(KimiEditorToAndroidBridge.assetExists("missing.png"));
		assertEquals(64, KimiEditorToAndroidBridge.readBitmapAsset("paper.png").getWidth());
		assertNull(KimiEditorToAndroidBridge.readBitmapAsset("missing.png"));

		// decodeBitmap returns null for both null and empty input.
		assertNull(KimiEditorToAndroidBridge.decodeBitmap(null));
		assertNull(KimiEditorToAndroidBridge.decodeBitmap(new byte[0]));
		// A new bitmap is transparent; ">>> 24" extracts the alpha byte. PNG keeps alpha 0, while
		// JPEG has no alpha channel and decodes as opaque 0xff.
		Bitmap clear = KimiEditorToAndroidBridge.newBitmap(10, 20);
		Bitmap png = KimiEditorToAndroidBridge.decodeBitmap(KimiEditorToAndroidBridge.encodePng(clear));
		assertEquals(20, png.getHeight());
		assertEquals("PNG keeps alpha", 0, png.getPixel(5, 5) >>> 24);
		Bitmap jpg = KimiEditorToAndroidBridge.decodeBitmap(KimiEditorToAndroidBridge.encodeJpg(clear));
		assertEquals("JPEG has none", 0xff, jpg.getPixel(5, 5) >>> 24);
		// compressBitmap gives exactly the bytes encodeJpg gives.
		assertArrayEquals(KimiEditorToAndroidBridge.encodeJpg(clear), KimiEditorToAndroidBridge.compressBitmap(clear));

		android.util.DisplayMetrics metrics = editor.getResources().getDisplayMetrics();
		assertEquals(metrics.density, KimiEditorToAndroidBridge.getDisplayScale(), 0.001);
		assertEquals(metrics.widthPixels, KimiEditorToAndroidBridge.getDisplayWidthPixels(), 0.001);
		assertEquals(metrics.heightPixels, KimiEditorToAndroidBridge.getDisplayHeightPixels(), 0.001);

		// One logAnalyticsEvent call reaches both FlurryAgent and the buddy client, whose newest
		// record path ends in the event name.
		KimiEditorToAndroidBridge.logAnalyticsEvent("Frame Moved");
		assertTrue(FlurryAgent.getEvents().contains("Frame Moved"));
		List<Map<String, Object>> records = MainActivity.getBuddyClient(editor).getRecords();
		assertEquals("/metrics/events/Frame Moved", records.get(records.size() - 1).get("path"));

		// addImage starts AddImageActivity from the editor, and cancelEditing finishes the editor.
		KimiEditorToAndroidBridge.addImage();
		assertEquals(AddImageActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		KimiEditorToAndroidBridge.cancelEditing();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void editorUtilsSaveAndReadKimiDataAndFetchTheKimiBitmap() throws Exception {
		OpenGLActivity editor = openEditor("b2002");
		byte[] data = "{\"kimi\":\"mine\"}".getBytes("UTF-8");
		// saveAndExit writes name.kimi under Pictures/Norvifen and finishes the editor;
		// getKimiData reads the same bytes back and gives null for an unknown name.
		EditorUtils.saveAndExit("mine", data);
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Norvifen/mine.kimi");
		assertTrue(saved.isFile());
		assertTrue(editor.isFinishing());
		assertArrayEquals(data, EditorUtils.getKimiData("mine"));
		assertNull(EditorUtils.getKimiData("missing"));

		// k1006 is fetched once online and then served from cache with the server stopped; k1007
		// was never fetched, so it gives null.
		assertNotNull("from the web", EditorUtils.getKimiBitmap("k1006"));
		WebServices.stop();
		assertNotNull("from the cache", EditorUtils.getKimiBitmap("k1006"));
		assertNull(EditorUtils.getKimiBitmap("k1007"));
	}
}

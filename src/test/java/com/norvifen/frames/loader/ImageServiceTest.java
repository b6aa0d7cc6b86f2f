/*
 * Checks the two cache layers of ImageService. Bitmaps fetched for the grid stay in memory and in
 * a DiskLruCache folder under the cache dir. A new service, built after the singleton is cleared
 * by reflection, can still read them from disk with the server stopped. Disk keys are built from
 * the id or URL plus the size.
 */
package com.norvifen.frames.loader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvifen.frames.AppTestCase;
import com.norvifen.frames.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import standin.WebServices;

public class ImageServiceTest extends AppTestCase {

	@Test
	public void gridThumbnailsComeFromTheImageServerAndAreCachedInMemoryAndOnDisk() throws Exception {
		MainActivity activity = launch();
		chooseSection(activity, "New");
		gridKimis(activity);
		// DiskLruCache writes an entry's journal line when the next edit begins.
		ImageService.getInstance(activity).loadImageFromWeb("k1001", ImageService.Size.large);
		// With the server stopped, the hits below can only come from the caches; the disk entry
		// file is key_size followed by .0.
		WebServices.stop();
		assertNotNull("memory", ImageService.getInstance(activity).getBitmapFromCache("k1005", ImageService.Size.small));
		assertTrue(new File(activity.getCacheDir(), "NorvifenImageCache/k1005_small.0").isFile());

		// A fresh service starts with an empty memory cache, so the small bitmap must come from
		// disk, and no large one was stored.
		ImageService secondLoad = newService();
		assertNotNull("disk", secondLoad.getBitmapFromCache("k1005", ImageService.Size.small));
		assertNull(secondLoad.getBitmapFromCache("k1005", ImageService.Size.large));
	}

	@Test
	public void diskKeysAreTheFirst55CharactersLowercasedWithPunctuationAsUnderscores() throws Exception {
		// Worked key: the URL is lowercased, ':', '/', '.' and '-' become '_', and it is cut at 55
		// characters, which ends at "k1001_"; the size follows after another underscore, giving
		// "k1001__small".
		String url = "HTTP://images.frames-service.example:00080/image/k1001.jpg";
		ImageService service = newService();
		assertNotNull(service.loadUrlImageFromWeb(url, ImageService.Size.small));
		// DiskLruCache writes an entry's journal line when the next edit begins.
		service.loadImageFromWeb("k1002", ImageService.Size.small);
		File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "NorvifenImageCache");
		assertTrue(new File(cache, "http___images_frames_service_example_00080_image_k1001__small.0").isFile());

		WebServices.stop();
		// A URL sharing those 55 characters but ending in png maps to the same key.
		assertNotNull("same first 55 characters, same entry",
				newService().getBitmapFromCache(url.substring(0, 55) + "png", ImageService.Size.small));
	}

	/**
	 * Clears the private static instance so getInstance builds a new service with its own empty
	 * memory cache.
	 */
	private static ImageService newService() throws Exception {
		Field instance = ImageService.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return ImageService.getInstance(RuntimeEnvironment.getApplication());
	}
}

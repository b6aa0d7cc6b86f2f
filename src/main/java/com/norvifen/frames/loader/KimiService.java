/*
 * Fetches raw kimi bytes by id through a chain: memory cache, then disk cache, then bundled
 * assets, then an HTTP download, filling the caches along the way. getInstance builds one shared
 * instance, and its constructor opens both caches before any lookup runs. Only network downloads
 * are written to disk. Results from both assets and the network go into memory.
 */
package com.norvifen.frames.loader;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.util.LruCache;

import com.norvifen.frames.utils.Log;
import com.jakewharton.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class KimiService {

	private static final String TAG = "KimiService";
	private Context mContext;
	private DiskLruCache mDiskCache;
	private LruCache<String, byte[]> mMemoryCache;
	String kimiUri = "http://frames.example/plugin/opt_cust_kimi/";

	private KimiService(Context context) {
		this.mContext = context;
		initCache();
	}

	protected void initCache() {
		initDiskCache();
		initMemoryCache();
	}

	private void initDiskCache() {
		// Set up disk cache
		File cacheDir = getDiskCacheDir(mContext, "NorvifenKimiCache");
		if (!cacheDir.exists())
			cacheDir.mkdir();
		PackageInfo pInfo;
		try {
			pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			int version = pInfo.versionCode;
			// The app versionCode is the cache version, so DiskLruCache discards entries written
			// by a different build. If opening fails, mDiskCache stays null.
			mDiskCache = DiskLruCache.open(cacheDir, version, 1, Integer.MAX_VALUE);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Could not initialize disk cache", e);
		} catch (IOException e) {
			Log.e(TAG, "Could not initialize disk cache", e);
		}
	}

	private void initMemoryCache() {
		// Set up memory cache
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		manager.getMemoryInfo(mem);
		int maxMemory = (int) mem.threshold;
		// The limit is one eighth of the system low-memory threshold in bytes, so a 64 MB
		// threshold gives an 8 MB cache. sizeOf counts each entry by its byte length, so the limit
		// and the entry sizes use the same unit.
		final int cacheSize = maxMemory / 8;

		this.mMemoryCache = new LruCache<String, byte[]>(cacheSize) {
			@Override
			protected int sizeOf(String key, byte[] data) {
				return data.length;
			}
		};		
	}

	private File getDiskCacheDir(Context context, String uniqueName) {
		final String cachePath = context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}

	private static KimiService mInstance;

	/**
	 * Synchronized so that loaders on different threads share one instance. The first caller's
	 * context is kept for the life of that instance.
	 */
	public static synchronized KimiService getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new KimiService(context);
		}
		return mInstance;
	}
	
	/**
	 * Same lookup as getKimiData, but it stops after the two caches and returns null instead of
	 * reading assets or the network.
	 */
	public byte[] getKimiDataFromCacheOnly(String kimiId) {
		byte[] loadedData = getKimiDataFromMemCache(kimiId);
		if(loadedData == null)
			loadedData = getKimiDataFromDiskCache(kimiId);
		return loadedData;
	}
	
	public byte[] getKimiData(String kimiId) {
		
		byte[] loadedData = getKimiDataFromMemCache(kimiId);
		if(loadedData == null)
			loadedData = getKimiDataFromDiskCache(kimiId);
		if (loadedData == null) {
			// An id "abc" is read from the asset path offline_kimis/abc.kimi. A missing asset
			// throws IOException, and control falls through to the download.
			String fileName = "offline_kimis/"+kimiId+".kimi";
			try {
				InputStream is = mContext.getAssets().open(fileName);
				BufferedInputStream bufferedStream = new BufferedInputStream(is);
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				int nRead;
			    byte[] data = new byte[16384];
				while ((nRead = bufferedStream.read(data, 0, data.length)) != -1) {
				  buffer.write(data, 0, nRead);
				}

				buffer.flush();
				loadedData = buffer.toByteArray();
				buffer.close();
				bufferedStream.close();
				
				addKimiDataToMemoryCache(kimiId, loadedData);
				// Bundled data returns here and is kept only in memory, never on disk.
				return loadedData;
				
			} catch (IOException e) {
				loadedData = null;
			}

			
			URL url;
			BufferedInputStream bufferedStream = null;
			try {
				url = new URL(kimiUri + kimiId);
				InputStream is = (InputStream) url.getContent();
				bufferedStream = new BufferedInputStream(is);
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				int nRead;
			    byte[] data = new byte[16384];
				while ((nRead = bufferedStream.read(data, 0, data.length)) != -1) {
				  buffer.write(data, 0, nRead);
				}

				buffer.flush();
				loadedData = buffer.toByteArray();
				buffer.close();
				bufferedStream.close();
				
				// On any download failure loadedData stays null and nothing is cached, so the next
				// call tries the network again.
				addKimiDataToDiskCache(kimiId, loadedData);
				addKimiDataToMemoryCache(kimiId, loadedData);
				
			} catch (MalformedURLException e) {
				Log.e(TAG, "Error loading Kimi", e);
			} catch (IOException e) {
				Log.e(TAG, "Error loading Kimi", e);
			} finally {
				try {
					if (bufferedStream != null) bufferedStream.close();
				} catch (IOException e) {
				}
			}
		}
		
		return loadedData;
	}

	private void addKimiDataToMemoryCache(String key, byte[] data) {
		// An existing entry is kept, so the first bytes stored under an id stay in memory until
		// they are evicted.
		if(mMemoryCache.get(key)==null)
			mMemoryCache.put(key, data);
	}

	private void addKimiDataToDiskCache(String key, byte[] data) {
		
		// A disk key is the first 55 characters with - : / and . turned into underscores and the
		// result lowercased, so "Ab-1.x" becomes "ab_1_x". This must match
		// getKimiDataFromDiskCache exactly. Ids that differ only in case, in those characters, or
		// after character 55 share one entry.
		String diskCacheKey = key.substring(0, (key.length() <=55? key.length() : 55));
		diskCacheKey = diskCacheKey.replace("-", "_").replace(":", "_").replace("/", "_").replace(".", "_").toLowerCase(Locale.US);
		
		DiskLruCache.Editor edit = null;
		BufferedOutputStream out = null;
		try {
			// An existing entry is kept; its snapshot is only closed.
			DiskLruCache.Snapshot existing = mDiskCache != null ? mDiskCache.get(diskCacheKey) : null;
			if (existing != null) {
				existing.close();
			} else if (mDiskCache != null) {
				edit = mDiskCache.edit(diskCacheKey);
				if (edit != null) {
					out = new BufferedOutputStream(edit.newOutputStream(0));
					out.write(data);
					if (out != null) {
						out.flush();
						edit.commit();
						out.close();
					}
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Error writing disk cache", e);
			try {
				if (out != null) out.close();
			} catch (IOException closeError) {
			}
			if (edit != null) edit.abortUnlessCommitted();
		}
	}

	private byte[] getKimiDataFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	private byte[] getKimiDataFromDiskCache(String key) {
		
		String diskCacheKey = key.substring(0, (key.length() <=55? key.length() : 55));
		diskCacheKey = diskCacheKey.replace("-", "_").replace(":", "_").replace("/", "_").replace(".", "_").toLowerCase(Locale.US);

		byte[] kimiData = null;
		try {
			// If mDiskCache is null, this throws inside the try, and the catch turns it into a
			// null result, the same as a cache miss.
			DiskLruCache.Snapshot snapshot = mDiskCache.get(diskCacheKey);
			if (snapshot != null) {
				InputStream inputStream = snapshot.getInputStream(0);
				BufferedInputStream bis = new BufferedInputStream(inputStream);
				kimiData = new byte[bis.available()];
				while (bis.read(kimiData) > 0) {
					
				}
				snapshot.close();
			}
		} catch (Exception e) {
			Log.d(TAG, "Error reading disk cache", e);
		}
		return kimiData;
	}
}

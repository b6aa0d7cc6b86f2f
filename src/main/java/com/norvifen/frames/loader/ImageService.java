package com.norvifen.frames.loader;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.norvifen.frames.utils.Log;
import com.norvifen.frames.vo.LocalKimi;
import com.jakewharton.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

/**
 * Class to manage the loading of images from local cache, assets and the Kimi web service. 
 * It supports memory cache and disk cache. 
 */
public class ImageService {
	/**
	 * Small images are requested at 200x200 and large at 512x512. The no-crop variant drops
	 * scale=zoom.
	 */
	private static final String URL_PARAMS_SMALL = "?height=200&logo_bl=none&scale=zoom&width=200";
		
	private static final String URL_PARAMS_LARGE = "?height=512&logo_bl=none&scale=zoom&width=512";
	private static final String URL_PARAMS_LARGE_NO_CROP = "?height=512&logo_bl=none&width=512";

	private static final String TAG = "ImageService";
	private static final String KIMI_URL = "http://images.frames-service.example/image/";

	// singleton
	private static ImageService instance;

	private Context mContext;
	
	private LruCache<String, Bitmap> mMemoryCache;
	private DiskLruCache mDiskCache;

	
	public enum Size { small, large };
	
    private ImageService(Context context) {
        mContext = context;
        initCache();
    }
    
	/**
	 * Keeps the first Context it is given; both caches are built once, in the constructor.
	 */
	public static synchronized ImageService getInstance(Context context) {
		if (null == instance) {
			instance = new ImageService(context);
		}

		return instance;
	}

	/**
	 * Load an image from a URI and save it to cache
	 * @param url
	 * @param size
	 * @return
	 */
	public Bitmap loadUrlImageFromWeb(String url, Size size) {
		Bitmap bitmap = null;
		// The URL itself is the cache key here, so the disk key is the URL's first 55 characters
		// after normalization.
		byte[] cachedBytes = loadBitmap(url);
		if (null == cachedBytes) {
			return null;
		}
		
		addBitmapToDiskCache(url, cachedBytes, size);
		
		bitmap = createBitmap(cachedBytes, size);
		
		addBitmapToMemoryCache(url, bitmap, size);

		return bitmap;
	}
	
	/**
	 * Load a rendered bitmap from the Kimi web service. No caching.
	 * 
	 * @param kimiId
	 * @return
	 */
	public Bitmap loadRenderedFromWeb(String kimiId) {
		Bitmap bitmap = null;
		
		try {
			// The same as a large thumbnail, but with no cropping
			String kimiUrl = createImageUrl(kimiId) + URL_PARAMS_LARGE_NO_CROP;
			
			byte[] cachedBytes = loadBitmap(kimiUrl);
			
			bitmap = createBitmap(cachedBytes, Size.large);
		} catch (Exception e) {
			// failures are ignored; null is returned
		}
		
		return bitmap;
	}
	
	/**
	 * Load the image from the Kimi service and store it in both the memory and disk caches
	 * @param kimiId
	 * @return
	 */
	public Bitmap loadImageFromWeb(String kimiId, Size size) {
		Bitmap bitmap = null;
		
		try {
			String params;
			if (size == Size.large) {
				params = URL_PARAMS_LARGE;
			} else {
				params = URL_PARAMS_SMALL;
			}
			
			String kimiUrl = createImageUrl(kimiId) + params;
			
			// Any failure, including a download that returned null, ends in the catch and returns
			// null. Both caches are filled under kimiId, not under the URL.
			byte[] cachedBytes = loadBitmap(kimiUrl);
			
			addBitmapToDiskCache(kimiId, cachedBytes, size);
			
			bitmap = createBitmap(cachedBytes, size);
			
			addBitmapToMemoryCache(kimiId, bitmap, size);
		} catch (Exception e) {
			// failures are ignored; null is returned
			bitmap = null;
		}
		
		return bitmap;
	}

	/**
	 * Create a Bitmap from the byte array
	 * @param cachedBytes
	 * @param size
	 * @return
	 */
	private Bitmap createBitmap(byte[] cachedBytes, Size size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// At 4 bytes per pixel, a 512x512 large image takes 1 MiB of memory.
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888; // Higher quality but more memory
		
		int sampleSize = 1;
		if (size.equals(Size.small)) {
			// This bounds-only pass reads the dimensions without allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(cachedBytes, 0, cachedBytes.length, opts);
			int width = opts.outWidth;
			int height = opts.outHeight;
			// Sample size is the longer side divided by 256, rounded down. A 1000x600 image gives
			// 3, which the decoder rounds down to 2, giving 500x300. Sides up to 511 give 1, and
			// large images are always decoded at full size.
			if (width > 256 || height > 256) {
				// Calculate sample size
				if (width > height) {
					sampleSize = width / 256;
				} else {
					sampleSize = height / 256;
				}
			}
		}
		
		// This must be reset, or the second decode would return no bitmap.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeByteArray(cachedBytes, 0, cachedBytes.length, opts);
		
		return bitmap;
	}

	/**
	 * Load the bitmap as a byte[]. A byte[] is required for saving the bitmap to disk cache.
	 *
	 * @param url
	 * @return
	 */
	public byte[] loadBitmap(String url) {
		byte[] imageData = null;
		BufferedInputStream bis = null;
		
		try {
			// Open the stream to the image URL
			InputStream is = (InputStream) new URL(url).getContent();
			
			bis = new BufferedInputStream(is);
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
		
			int result = bis.read();
		    while(result != -1) {
		      byte b = (byte)result;
		      buf.write(b);
		      result = bis.read();
		    }
		    
		    buf.flush();
		    
		    imageData = buf.toByteArray();
		    
		    bis.close();
		    buf.close();
		}
		catch(IOException e){
		}
		finally {
			try {
				if (bis != null) bis.close();
			} catch (IOException e) {
			}
		}

		return imageData;
	}
	
	/**
	 * Create the URL for a specific kimi based on its kimi id.
	 * @param kimiId
	 * @return
	 */
	public String createImageUrl(String kimiId) {
		return KIMI_URL + kimiId + ".jpg";
	}
	
	protected void initCache() {
        initDiskCache();
        initMemoryCache();
	}
	
    private void initDiskCache() {
		File cacheDir = getDiskCacheDir(mContext, "NorvifenImageCache");
		if(!cacheDir.exists())
			cacheDir.mkdir();
		
		// Initialize the file cache
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			int version = pInfo.versionCode;
			
			// The app's versionCode is the cache version, so installing a new version discards the
			// old cache. Each entry holds one value, at index 0. The cap of 10485760 bytes is 10
			// MiB.
			mDiskCache = DiskLruCache.open(cacheDir, version, 1, 10485760);
		} catch (PackageManager.NameNotFoundException e) {
			// On failure mDiskCache stays null, and all disk caching is skipped.
			Log.e(TAG, "Could not initialize disk cache", e);
		} catch (IOException e) {
			Log.e(TAG, "Could not initialize disk cache", e);
		}
	}

	/**
	 * Initialize the memory cache
	 */
	private void initMemoryCache() {
		// Get the device's low-memory threshold
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		manager.getMemoryInfo(mem);
		// threshold is in bytes, so a 64 MiB threshold gives an 8 MiB cache.
		int maxMemory = (int) mem.threshold;
	    
	    // Use 1/8th of that threshold for this memory cache.
	    final int cacheSize = maxMemory / 8;

	    mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
	        protected int sizeOf(String key, Bitmap bitmap) {
				// Entries are measured in bytes to match the byte-based cache size.
				return bitmap.getByteCount();
	        }
	    };
	}

	private void addBitmapToMemoryCache(String key, Bitmap bitmap, Size size) {
        if (mMemoryCache.get(key) == null) {
            mMemoryCache.put(key + "_" + size.toString(), bitmap);
        }
    }

	/**
	 * Store an image in the disk cache (for offline caching).
	 * 
	 * @param key
	 * @param cachedBytes
	 * @param size
	 */
	private void addBitmapToDiskCache(String key, byte[] cachedBytes, Size size) {
		int len;
		// The key steps must match getBitmapFromDiskCache exactly: truncate to 55 characters, map
		// - : / . to _, lowercase, then append the size. For example, "Ab-1.x" at large size gives
		// "ab_1_x_large".
		if (key.length() > 55) {
			len = 55;
		} else {
			len = key.length();
		}
		key = key.substring(0, len).replace("-", "_").replace(":", "_").replace("/", "_").replace(".", "_").toLowerCase(Locale.US);
		
		// Add size to disk cache key
		key += "_" + size.toString();
		
		DiskLruCache.Editor editor = null;
		BufferedOutputStream out = null;
		try {
			if (mDiskCache != null) {
				// An existing entry is kept, not overwritten; its snapshot is only closed.
				DiskLruCache.Snapshot existing = mDiskCache.get(key);
				if (existing != null) {
					existing.close();
				} else {
					// Write to disk
					editor = mDiskCache.edit(key);
					if (editor != null) {
						out = new BufferedOutputStream(editor.newOutputStream(0));
						out.write(cachedBytes);
						if (out != null) {
							editor.commit();
							out.close();
						}
					}  
				}
			}
		} catch (Exception e) {
			// caching failures are ignored; an unfinished entry is closed and released
			try {
				if (out != null) out.close();
			} catch (IOException closeError) {
			}
			if (editor != null) editor.abortUnlessCommitted();
		}
	}
	
    public Bitmap getBitmapFromAssets(String msid, Size size) {
    	// The same asset file is read for either size; size only chooses the memory-cache key.
    	String offlinePath = "offline_kimis/thumb/" + msid + ".jpg";
    	Bitmap bitmap = null;
    	
		try {
	    	InputStream is = mContext.getAssets().open(offlinePath);
	    	bitmap = BitmapFactory.decodeStream(is);
	    	is.close();
	    	
	    	addBitmapToMemoryCache(msid, bitmap, size);
		} catch (Exception e) {
			Log.d(TAG, "Error getting assets: " + e.getMessage());
		} 
		
    	return bitmap;
    }
    

    public Bitmap getBitmapFromCache(String key, Size size) {
        Bitmap bitmap = getBitmapFromMemCache(key, size);
        if (null == bitmap) {
        	// Disk hits are not copied back into memory, so each later call decodes from disk
        	// again.
        	bitmap = getBitmapFromDiskCache(key, size);
        } 
        
    	return bitmap;
    }
    
	public void replaceBitmapInCache(String key, Bitmap image, Size size) {
        mMemoryCache.put(key + "_" + size.toString(), image);
	}

	public Bitmap getLocalBitmapFromCache(LocalKimi k, Size size) {
		Bitmap bmp = getBitmapFromMemCache(k.getKimiId(), size);
		if (bmp == null) {
			if (size == Size.small) {
				bmp = k.getThumb();
			} else {
				bmp = k.getLargeThumb();
			}
			
			if (bmp != null) {
				addBitmapToMemoryCache(k.getKimiId(), bmp, size);
			}
		}
		
		return bmp;
	}
	
    private Bitmap getBitmapFromMemCache(String key, Size size) {
        // Memory keys are the id plus "_small" or "_large", so the two sizes of one image are
        // cached separately.
        return mMemoryCache.get(key + "_" + size.toString());
    }
    
    private Bitmap getBitmapFromDiskCache(String key, Size size) {
    	Bitmap bitmap = null;
		int len;
		// This normalization must stay identical to the one in addBitmapToDiskCache.
		if (key.length() > 55) {
			len = 55;
		} else {
			len = key.length();
		}
		key = key.substring(0, len).replace("-", "_").replace(":", "_").replace("/", "_").replace(".", "_").toLowerCase(Locale.US);

		// Add size to disk cache key
		key += "_" + size.toString();

		try {	
		    if (mDiskCache != null) {
		        DiskLruCache.Snapshot snapshot = mDiskCache.get(key);
		        if (snapshot != null) {
		        	BitmapFactory.Options opts = new BitmapFactory.Options();
		        	opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		        	
		        	InputStream in = snapshot.getInputStream(0);
		        	BufferedInputStream buf = new BufferedInputStream(in);
		        	bitmap = BitmapFactory.decodeStream(buf, null, opts);
		        	buf.close();
		        }
		    }
		} catch (Exception e) {
			// caching failures are ignored
		}
		
        return bitmap;
    }

    private File getDiskCacheDir(Context context, String uniqueName) {
    	// The directory sits under the app's internal cache directory, which the system may clear
    	// when storage runs low.
    	final String cachePath = context.getCacheDir().getPath();
    	return new File(cachePath + File.separator + uniqueName);
    }
}

package com.norvifen.frames.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.AsyncTaskLoader;

import com.norvifen.frames.utils.Log;
import com.norvifen.frames.vo.Kimi;
import com.norvifen.frames.vo.LocalKimi;

/**
 * Loader handles the task of loading a Kimi image bitmap. It will check the cache for an image
 * and if it doesn't find one, it will retrieve it from the web.
 */
public class ImageLoader extends AsyncTaskLoader<Bitmap> {

	private Bitmap mImage;
	private Kimi mKimi;

	/**
	 * Constructor for the loader
	 * @param context
	 * @param kimi
	 */
	public ImageLoader(Context context, Kimi kimi) {
		super(context);
		this.mKimi = kimi;
	}

	@Override
	public Bitmap loadInBackground() {
		ImageService loader = ImageService.getInstance(getContext());
		
		Bitmap bitmap;
		// This is an exact class match, so a subclass of LocalKimi takes the cache and web path
		// instead of its own thumbnail.
		if (mKimi.getClass() == LocalKimi.class) {
			Log.d("ImageLoader", "Loaded local image");
			
			bitmap = ((LocalKimi)mKimi).getLargeThumb();
		} else {
			// The memory and disk caches are tried before the network. A failed download returns
			// null.
			bitmap = loader.getBitmapFromCache(mKimi.getKimiId(), ImageService.Size.large);
			if (null == bitmap) {
				bitmap = loader.loadImageFromWeb(mKimi.getKimiId(), ImageService.Size.large);
			}
		}
				
		return bitmap;
	}

	@Override
	protected void onStartLoading() {
		
		// Only start loading when no image is held yet
		if (mImage == null) {
			forceLoad();
		}
	}
}

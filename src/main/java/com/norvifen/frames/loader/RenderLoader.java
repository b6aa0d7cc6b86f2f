/*
 * Loads the rendered bitmap for one kimi on a background thread by passing its id to
 * ImageService.loadRenderedFromWeb.
 */
package com.norvifen.frames.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.AsyncTaskLoader;

import com.norvifen.frames.vo.Kimi;

public class RenderLoader extends AsyncTaskLoader<Bitmap>{

	private Bitmap mImage;
	private Kimi mKimi;
	
	public RenderLoader(Context context, Kimi kimi) {
		super(context);
		this.mKimi = kimi;
	}

	@Override
	public Bitmap loadInBackground() {
		ImageService loader = ImageService.getInstance(getContext());
		// The kimi given to the constructor must be non-null, because its id is read here.
		return loader.loadRenderedFromWeb(mKimi.getKimiId());
	}

    @Override
  protected void onStartLoading() {
      if (mImage == null) {
          // If the data is not currently available, start a load.
          forceLoad();
      }
  }
}

/*
 * Loads a bitmap for a LocalKimi off the UI thread from the ImageService local cache, then shows
 * it in the given ImageView. doInBackground runs in the background and passes the bitmap to
 * onPostExecute, which runs on the UI thread, makes the image visible, hides the progress bar and
 * adds a shadow background when none is set.
 */
package com.norvifen.frames.framegallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norvifen.frames.R;
import com.norvifen.frames.loader.ImageService;
import com.norvifen.frames.utils.Log;
import com.norvifen.frames.vo.LocalKimi;

public class LoadLocalImageTask extends AsyncTask<LocalKimi, Void, Bitmap> {

    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private Context mContext;
    private ImageService.Size mSize;

    public LoadLocalImageTask(Context context, ImageView imageView, ProgressBar progressBar, ImageService.Size s) {
        this.mImageView = imageView;
        this.mProgressBar = progressBar;
        this.mContext = context;
        mSize = s;
    }

    /**
     * Only kimis[0] is read, so execute must be given at least one LocalKimi.
     */
    @Override
    protected Bitmap doInBackground(LocalKimi... kimis) {
        ImageService loader = ImageService.getInstance(mContext);

        //Check if we have the image locally in the cache
        Bitmap bitmap = loader.getLocalBitmapFromCache(kimis[0], mSize);

        // A missing bitmap is only logged and still returned, so onPostExecute then sets a null
        // bitmap on the view.
        if (bitmap == null) {
            Log.e("LoadLocal", "Local bitmap failed to load.");
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // No view is touched once the task is cancelled, so a reused view keeps whatever its newer
        // task shows.
        if (!isCancelled() && mImageView != null) {
            mImageView.setVisibility(View.VISIBLE);
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            // The shadow is added only when no background exists, so a background set elsewhere is
            // kept.
            if (mImageView.getBackground() == null) {
                mImageView.setBackgroundResource(R.drawable.four_up_shadow);
            }
            mImageView.setImageBitmap(result);
        }
    }
}

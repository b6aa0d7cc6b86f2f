package com.norvifen.frames.framegallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norvifen.frames.R;
import com.norvifen.frames.loader.ImageService;

public class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

    /*
     * Set when the image was not found in the LRU (memory) cache, so that
     * the image is only animated in when it was loaded from assets or the web.
     */
    private boolean mLoadFromWeb;

    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private Context mContext;
    private ImageService.Size mSize;

    public LoadImageTask(Context context, ImageView imageView, ProgressBar progressBar, ImageService.Size s) {
        this.mImageView = imageView;
        this.mProgressBar = progressBar;
        this.mContext = context;
        mSize = s;
    }

    @Override
    protected Bitmap doInBackground(String... kimiIds) {
        // Runs off the UI thread. Only kimiIds[0] is used, so at least one id must be passed; any
        // further ids are ignored.
        ImageService loader = ImageService.getInstance(mContext);

        //Check if we have the image locally in the LRU cache
        Bitmap bitmap = loader.getBitmapFromCache(kimiIds[0], mSize);

        if (bitmap == null) {
            //Next check if we have assets downloaded
            bitmap = loader.getBitmapFromAssets(kimiIds[0], mSize);
            if (bitmap == null) {
                //finally, download the image from the web
                bitmap = loader.loadImageFromWeb(kimiIds[0], mSize);
            }
            // Set on any memory-cache miss, so an image found in the assets animates in too, not
            // just a web download.
            mLoadFromWeb = true;
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // A cancelled task, e.g. one for a recycled view, must not overwrite the view with a stale
        // bitmap.
        if (!isCancelled() && mImageView != null) {

        /* Only animate the image if it was not in the memory cache
         * and if no drawable is shown yet.
         */
            if (mLoadFromWeb && mImageView.getDrawable() == null) {
                Animation animation =
                        AnimationUtils.loadAnimation(mContext, R.anim.scale_up_fade_in_animation);
                mImageView.startAnimation(animation);
            }
            if (mImageView.getDrawable() != null) {
                mImageView.setImageDrawable(null);
            }
            mImageView.setVisibility(View.VISIBLE);
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }

            if (mImageView.getBackground() == null) {
                // An existing background is kept; the shadow is only a default.
                mImageView.setBackgroundResource(R.drawable.four_up_shadow);
            }
            mImageView.setImageBitmap(result);

        }
    }
}

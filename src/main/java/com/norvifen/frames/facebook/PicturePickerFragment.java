/*
 * Shows a grid of photo URIs and saves the tapped one as a JPEG for the host activity's result.
 * The URI list arrives as an argument and may later be replaced through imagesReceived; the grid
 * adapter reads mImages directly for its count and items. Each cell starts its own
 * LoadPicturesTask, tracked in asyncTasks by position, so a recycled cell can cancel the load for
 * the position it showed, and onPause can cancel running loads. A click compresses the shown
 * bitmap to a timestamped file, returns its URI with RESULT_OK and finishes the activity.
 */
package com.norvifen.frames.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvifen.frames.R;
import com.norvifen.frames.loader.ImageService;
import com.norvifen.frames.utils.DialogHelper;
import com.norvifen.frames.utils.FileUtils;
import com.norvifen.frames.utils.Log;
import com.norvifen.frames.vo.Kimi;
import com.jess.ui.TwoWayGridView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

public class PicturePickerFragment extends Fragment {
	
	private List<Uri> mImages;
	private GridViewAdapter mAdapter;
	private TwoWayGridView mImageGrid;
	public static final String IMAGES_ARG = "images_arg";
	private static final String TAG = "PicturePickerFragment";
	/**
	 * One listener shared by every cell; it works from whichever view was clicked.
	 */
	View.OnClickListener mImageClickListener = new ImageClickListener();
	/**
	 * Maps each started load to the grid position it serves; the keys are weak, so tasks nothing
	 * else holds can drop out between lookups.
	 */
	private WeakHashMap<LoadPicturesTask, Integer> asyncTasks = new WeakHashMap<LoadPicturesTask, Integer>();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// A fragment created without arguments fails here with a NullPointerException.
    	mImages = getArguments().getParcelableArrayList(IMAGES_ARG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.two_row_pager_layout, container, false);
        return inflate;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	initGrid();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
        for (LoadPicturesTask k : asyncTasks.keySet()) {
        	if (k.getStatus().equals(AsyncTask.Status.RUNNING)) {
        		// Cancelling with interrupt stops image loads when the fragment leaves the screen,
        		// and a cancelled AsyncTask skips onPostExecute.
        		k.cancel(true);
        	}
        }
    }
    
    private void initGrid () {
    	mImageGrid = (TwoWayGridView)getView().findViewById(R.id.gridview);
		// The adapter survives view recreation, such as returning from the back stack, and is
		// reattached to the new grid.
		if (mAdapter == null) {
			// Resource id 0 is fine because getView inflates its own layout; the ArrayAdapter's
			// own item storage stays empty and counts come from mImages.
			mAdapter = new GridViewAdapter(getActivity(), 0);
		}
		
		mImageGrid.setAdapter(mAdapter);

    }
    /**
     * Called by FacebookAlbumLoader and ignored once detached. It hides the progress view and
     * shows the no-photos text for an empty album; a failed request (null) shows the network
     * dialog.
     */
    public void imagesReceived(ArrayList<Uri> result) {
    	if (getActivity() != null) {
		if (result == null) {
			DialogHelper.showNetworkDialog(getActivity());
			return;
		}
		// The adapter reads mImages, so replacing it here is what notifyDataSetChanged picks up.
		mImages = result;
		View v = getActivity().findViewById(R.id.progress);
		if (v != null)
			v.setVisibility(View.GONE);
		if (result.isEmpty()) {
			TextView noText = (TextView) getView().findViewById(R.id.text_no_kimis);
			noText.setVisibility(View.VISIBLE);
			noText.setText(R.string.no_photos);
		}
		mAdapter.notifyDataSetChanged();
		mImageGrid.invalidate();
    	}
	}
    
    private class GridViewAdapter extends ArrayAdapter<Kimi> {

		public GridViewAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			
		}
		
		@Override
		public int getCount() {
			// mImages must be non-null whenever the grid asks for a count.
			return mImages.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
            View layout = convertView;
            if(null == layout){
            	layout = LayoutInflater.from(getActivity()).inflate(R.layout.two_row_pager_column, null);
            }
            
            ImageView imageView = (ImageView) layout.findViewById(R.id.bottomImage);
            // Clears the old bitmap so a recycled cell does not show the previous photo while its
            // new load runs.
            imageView.setImageBitmap(null);
            imageView.setImageDrawable(null);
            if (convertView != null) {
            	// Recycled cells also drop their shadow; onPostExecute adds it back once the new
            	// bitmap arrives.
            	imageView.setBackgroundResource(0);
            }
            ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.bottomProgressBar);
            // Cells are a third of the grid width plus 50 px and half its height; for example, a
            // 900x600 grid gives 350x300 cells.
            int width = mImageGrid.getWidth()/3 + 50;
            int height = mImageGrid.getHeight()/2;
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            // The tag holds the position this view last showed, so it is read before being
            // overwritten in order to find the load to cancel.
            Integer previousPosition = (Integer) imageView.getTag();
            imageView.setTag(position);
            LoadPicturesTask task = new LoadPicturesTask(getActivity(), imageView, progressBar);
            
            // A recycled view: cancel the load still running for the position it showed, if far away
        if (convertView != null && previousPosition != null && asyncTasks.containsValue(previousPosition)) {
                Set<LoadPicturesTask> keySet = asyncTasks.keySet();
                Iterator<LoadPicturesTask> i = keySet.iterator();
                while(i.hasNext()) {
                    LoadPicturesTask key = i.next();
                    int diff = Math.abs(position - previousPosition);
                    // Cancels whenever the new position differs from the old one, so the old load
                    // cannot show its photo in the reused view.
                    if (previousPosition.equals(asyncTasks.get(key)) && diff > 0) {
                        if (!key.isCancelled()) {
                            key.cancel(true);
                        }
                    }
                }
            }
            
            // Each getView call starts a new load, even for a position shown before; the cache
            // lookup in the task keeps repeats from going to the network.
            asyncTasks.put(task, position);
            // The thread pool lets many cells load in parallel instead of one at a time on the
            // serial executor.
            task.executeOnExecutor(LoadPicturesTask.THREAD_POOL_EXECUTOR,  mImages.get(position));
            imageView.setOnClickListener(mImageClickListener);
            
            

			return layout;
		}
	}
    
    private class ImageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ImageView imageView = (ImageView)v;
			// setImageBitmap gives the view a BitmapDrawable, which this cast relies on.
			BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
			// A cell whose thumbnail has not loaded has nothing to save.
			if (drawable == null) {
				return;
			}
			// Names differ only to the second, so two saves within one second get the same file
			// name.
			String imageFileId = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
			String imageFileName = "IMG_" + imageFileId + ".jpg";
			Uri outputFileUri = FileUtils.getOutputMediaFileUri(imageFileName);
			// A null URI means no media file location is available, and this is reported as an
			// external file error.
			if (outputFileUri == null) {
				DialogHelper.showExternalFileError(getActivity());
			} else {
				OutputStream outputStream = null;
				try {
					File outputFile = FileUtils.getOutputMediaFile(imageFileName);
					outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
					// Quality 100 keeps JPEG loss lowest, but the bitmap is the small thumbnail
					// the cell loaded, not the full photo.
					drawable.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					outputStream.flush();
					outputStream.close();
					Intent data = new Intent();
					data.setData(outputFileUri);
					// The saved file's URI goes back to whoever started the activity, which then
					// closes.
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
				} catch (FileNotFoundException e) {
					Log.e(TAG, "Could not save file", e);
					DialogHelper.showExternalFileError(getActivity());
				} catch (IOException e) {
					Log.e(TAG, "Could not save file", e);
					try {
						outputStream.close();
					} catch (IOException closeError) {
					}
					DialogHelper.showExternalFileError(getActivity());
				}
			}
		}
	}
    
    /**
     * Static, with only a weak reference to the activity, so the task itself does not keep the
     * activity reachable.
     */
    private static class LoadPicturesTask 
	extends AsyncTask<Uri, Void, Bitmap> {
    	private WeakReference<Activity> mActivity;
		private ProgressBar mProgressBar;
		private ImageView mImageView;
		public LoadPicturesTask(Activity activity, ImageView imageView, ProgressBar progressBar) {
			mActivity = new WeakReference<Activity>(activity);
			mProgressBar = progressBar;
			mImageView = imageView;
		}
		@Override
		protected Bitmap doInBackground(Uri... params) {
			Uri imageUri = params[0];
			ImageService imageService = ImageService.getInstance(mActivity.get());
			// Cache first, then the network, both at the small size.
			Bitmap bitmap = imageService.getBitmapFromCache(imageUri.toString(), ImageService.Size.small);
			if (bitmap == null) {
				bitmap = imageService.loadUrlImageFromWeb(imageUri.toString(), ImageService.Size.small);
			} 
			return bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Cancelled loads, and loads that produced no bitmap, leave the cell as it is, with
			// its spinner still showing.
			if (!isCancelled() && mImageView != null && result != null) {
				// The first thumbnail to arrive also hides the fragment-level progress view, along
				// with the cell's own spinner.
				View v = mActivity.get().findViewById(R.id.progress);
				if (v != null)
					v.setVisibility(View.GONE);
				if (mProgressBar != null)
					mProgressBar.setVisibility(View.GONE);
				mImageView.setImageBitmap(result);
				if (mImageView.getBackground() == null) {
					mImageView.setBackgroundResource(R.drawable.four_up_shadow);
				}
				mImageView.setVisibility(View.VISIBLE);
			}
		}
	}

}

package com.norvifen.frames.sharing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.norvifen.frames.R;
import com.norvifen.frames.loader.RenderLoader;
import com.norvifen.frames.utils.FileUtils;
import com.norvifen.frames.utils.Log;
import com.norvifen.frames.vo.Kimi;
import com.norvifen.frames.vo.LocalKimi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a kimi image to shared storage. Local kimis are decoded from the EXTRA_STREAM URI on a
 * plain thread, and other kimis are rendered by a RenderLoader. Both paths end in onLoadFinished.
 */
public class SavePhotoActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Bitmap> {

    private static final String TAG = "SavePhotoActivity";
    // Path specifications for the photos
    public static final String PICTURE_DIRECTORY = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath();
    /**
     * The media scan path is built from this directory plus the saved file name. Both constants
     * are evaluated once, when the class loads.
     */
    public static final String GALLERY_DIRECTORY =   Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Norvifen/";

    // A kimi comes from the Intent that called this Activity
    private Kimi mKimi;

    private Bitmap mLoadedBitmap;
    // A ProgressDialog to warn the user that an action is running in the background
    private ProgressDialog mProgress;

    /**
     * Written on the save thread and read on the UI thread, inside the runOnUiThread block that
     * follows the save.
     */
    private boolean success = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mKimi = getIntent().getParcelableExtra(SharingUtils.KIMI_ARG);
        // Creates a ProgressDialog that is not cancelable, and shows the dialog
        mProgress = new ProgressDialog(this);
        mProgress.setIndeterminate(true);
        mProgress.setCancelable(false);
        mProgress.setMessage(getString(R.string.saving_kimi));
        mProgress.show();

        // Based on the type of class, we chose the way to load the Kimi, from disk or from web,
        // and launch the loading process
        if(mKimi.getClass() == LocalKimi.class) {
            // There is not a particular loader for LocalKimi, so a simple Thread is enough to get
            // the bitmap from the stream URI, and a loader is not needed.
            new Thread(new Runnable() {
                // EXTRA_STREAM is put on the intent by SharingUtils.shareKimi for local kimis
                // only. A failed decode leaves the bitmap null, and onLoadFinished reports that as
                // a failure.
                public void run() {
                    Bitmap loadedBitmap = null;
                    Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                    try {
                        loadedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "File Not Found " + uri.toString());
                    } catch (IOException e) {
                        Log.e(TAG, "IOException " + e.getMessage());
                    }
                    if(loadedBitmap == null) {
                        Log.e(TAG, "Error getting saved image from " + uri.toString());
                    }
                    mLoadedBitmap = loadedBitmap;
                    // onLoadFinished shows a Toast and finishes the activity, so it has to run on
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // No Loader exists on this path, so null is passed.
                            onLoadFinished(null, mLoadedBitmap);
                        }
                    });
                }
            }).start();
        } else {
            // if it is a remote Kimi, the image is rendered, and a RenderLoader is required
            getSupportLoaderManager().initLoader(0, new Bundle(), this);
        }
    }

    /**
     * Called only through initLoader in the non-local branch of onCreate.
     */
    @Override
    public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
        // Only remote Kimis need to be rendered; local kimis are loaded in a Thread and no
        // loader is required
        return new RenderLoader(this, mKimi);
    }

    @Override
    public void onLoadFinished(Loader<Bitmap> loader, Bitmap loadedBitmap) {
        // If the image successfully loaded, it is saved by saveInBackground, that calls the scan intent,
        // then shows up a Toast indicating whether the image has been successfully saved or not,
        // dismisses the ProgressDialog and finishes the SavePhotoActivity.
        if (loadedBitmap == null) {
            // if the Kimi failed to load, a Toast is showed up
            Toast.makeText(this, R.string.saved_image_failed, Toast.LENGTH_SHORT).show();
            mProgress.dismiss();
            finish();
        } else {

            // Stored so that saveInBackground can read it from its own thread.
            mLoadedBitmap = loadedBitmap;

            // the image is saved in a background Thread
            Thread backgroundSave = new Thread(saveInBackground);
            backgroundSave.start();
        }
    }

    @Override
    public void onLoaderReset(Loader<Bitmap> loader) {

    }

    /**
     * Picks a free file name, writes the bitmap, requests a media scan, then reports back on the
     * UI thread.
     */
    private Runnable saveInBackground = new Runnable() {
        @Override
        public void run() {
            try {
                String kimiName = mKimi.getKimiName();
                // Local kimis are named by their id instead of their display name.
                if(mKimi instanceof LocalKimi)
                    kimiName = mKimi.getKimiId();
                File f = FileUtils.getOutputMediaFile(kimiName+".jpg");
                // If "Sunset.jpg" exists, this tries "Sunset_0.jpg", then "Sunset_1.jpg", and so
                // on, stopping at the first name not taken.
                int filenum = 0;
                while(f.exists()) {
                    // If name is already used, add skip the name to the first free name
                    f = FileUtils.getOutputMediaFile(kimiName+"_"+(filenum++)+".jpg");
                }
                // From here on kimiName holds the final file name, suffix included, and that name
                // forms the scan path.
                kimiName = f.getName();
                // We want to get ourselves the compressed JPEG, as the file name says
                FileOutputStream fos = new FileOutputStream(f);
                // Now compress it to JPEG
                if (fos != null) {
                    boolean written = mLoadedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    galleryAddPic(SavePhotoActivity.this,GALLERY_DIRECTORY+kimiName);
                    Log.v(TAG, "the version of the OS is: " + Build.VERSION.RELEASE);
                    Log.v(TAG, "and the name of the kimi is " +GALLERY_DIRECTORY+kimiName);
                    // Reached only after the write, the close and the scan broadcast have all
                    // returned without an exception; success still needs the bitmap written.
                    success = written;
                }
                // Some errors might occur, so the try-catch captures them, and no crash happens
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Could not save file", e);
            } catch (IOException e) {
                Log.e(TAG, "Could not save file", e);
            } catch (SecurityException e) {
                // Thrown by sendBroadcast inside galleryAddPic.
                Log.e(TAG, "This application does not have permission to send broadcast", e);
            }

            // Runs whatever the outcome, so the progress dialog is dismissed and the activity
            // finished in every case.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A Toast is shown indicating if the image is successfully exported
                    // Finally, the ProgressDialog is dismissed and the SavePhotoActivity is finished
                    if(success) {
                        Toast.makeText(SavePhotoActivity.this, R.string.saved_image_to_gallery, Toast.LENGTH_SHORT).show();
                    } else  {
                        Toast.makeText(SavePhotoActivity.this, R.string.saved_image_failed, Toast.LENGTH_SHORT).show();
                    }
                    if (mProgress != null) {
                        mProgress.dismiss();
                    }

                    finish();
                }
            });
        }
    };

    /**
     * Broadcasts a media scan request for the file URI so the gallery lists the new image.
     */
    public static void galleryAddPic(Context context, String photoPath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(photoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

}

package com.norvifen.frames.sharing;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.norvifen.frames.R;
import com.norvifen.frames.loader.ImageLoader;
import com.norvifen.frames.vo.Kimi;

/**
 * Has no UI of its own. It loads the kimi's bitmap, inserts it into the MediaStore, puts the
 * resulting URI on the clipboard and finishes.
 */
public class ClipboardActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Bitmap> {

    private Kimi mKimi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mKimi = getIntent().getParcelableExtra(SharingUtils.KIMI_ARG);

        getSupportLoaderManager().initLoader(0, new Bundle(), this);
    }

    @Override
    public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
        return new ImageLoader(this, mKimi);
    }

    @Override
    public void onLoadFinished(Loader<Bitmap> loader, Bitmap loadedBitmap) {
        // The image is inserted into the media store and copied to the clipboard as an Item,
        // accompanied of the title of the Kimi as the label of the clip

        String imagePath =  MediaStore.Images.Media.insertImage(getContentResolver(), loadedBitmap, mKimi.getKimiName(), null);
        // No path comes back for a bitmap that did not load or an insert that failed.
        if (imagePath == null) {
            Toast.makeText(this, R.string.saved_image_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Uri uriToLocalImage = Uri.parse(imagePath);
        // A clip item carries a content URI rather than the bitmap, so the image has to be stored
        // in the MediaStore first.
        ClipData.Item item = new ClipData.Item(uriToLocalImage);

        // One MIME type describes the single image item. The kimi name serves as the clip label.
        String[] itemMimeType = new String[1];
        itemMimeType[0] = "image/*";
        // Kimi is copied to clipboard, then a Toast is shown and the ClipboardActivity is finished
        ClipData clip = new ClipData(mKimi.getKimiName(), itemMimeType, item);
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Copied Kimi to clipboard", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onLoaderReset(Loader<Bitmap> loader) {

    }

}

package com.norvifen.frames.sharing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.norvifen.frames.R;
import com.norvifen.frames.loader.ImageLoader;
import com.norvifen.frames.utils.ContactHelper;
import com.norvifen.frames.vo.Contact;
import com.norvifen.frames.vo.Kimi;

import java.io.ByteArrayOutputStream;

/**
 * Loads the kimi's bitmap, lets the user pick a contact, asks for confirmation, then stores the
 * bitmap as that contact's photo. Every cancel or failure path ends the activity.
 */
public class AssignToContactActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Bitmap> {

    /**
     * Request code that links the contact picker's result back to onActivityResult. Any other
     * request code finishes the activity.
     */
    private static final int PICK_CONTACT = 91;
    private static final String PICKING = "picking";

    private Kimi mKimi;

    /**
     * Set by the first onLoadFinished only. The positive button relies on it being non-null by
     * then.
     */
    private Bitmap mBitmap;

    /**
     * Set once the contact picker is started, and kept over a recreation.
     */
    private boolean mPicking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recovers the Kimi from the calling Intent
        mKimi = getIntent().getParcelableExtra(SharingUtils.KIMI_ARG);
        mPicking = savedInstanceState != null && savedInstanceState.getBoolean(PICKING);
        // Starts the ImageLoader for the Kimi
        getSupportLoaderManager().initLoader(0, new Bundle(), this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PICKING, mPicking);
    }

    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only a PICK_CONTACT result with RESULT_OK keeps the activity open. Backing out of the
        // picker just finishes.
        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    final Contact c = ContactHelper.getContact(this, contactData);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    // Building the alert dialog message, containing all the relevant information about the contact
                    String message = getString(R.string.add_this_kimi_to_this_contact) + "\n"
                            + getString(R.string.name) + c.getFirstName()+" "+c.getLastName() + "\n"
                            + getString(R.string.email) + c.getEmail() + "\n"
                            + getString(R.string.phone) + c.getTelephone() + "\n";
                    builder.setMessage(message);

                    // Setting the positive button of the dialog. If it is pressed, the kimi chosen is added to te contact
                    builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value 100 is ignored by the
                            // compressor.
                            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            ContactHelper.setPhoto(getContentResolver(), stream.toByteArray(), c.getContactId());
                            Toast.makeText(AssignToContactActivity.this, R.string.image_added_to_contact, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                    // Setting the negative button of the dialog. If it is pressed, the activity is just finished
                    builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    // It is set to be NOT cancelable, so the alert dialog needs to be answered in order to get out
                    builder.setCancelable(false);
                    // The builder is finally built and showed
                    builder.show();
                } else {
                    finish();
                }
                break;
            default:
                finish();
        }
    }

    @Override
    public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
        return new ImageLoader(this, mKimi);
    }

    @Override
    public void onLoadFinished(Loader<Bitmap> loader, Bitmap loadedBitmap) {
        // The loader can deliver again, for example after a configuration change. Guarding on
        // mBitmap, and on mPicking in a recreated activity, keeps the contact picker from being
        // launched a second time.
        if(mBitmap == null) {
            mBitmap = loadedBitmap;
            // if the image is attempt to be added to a contact, first we choose which contact
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            // A null bitmap means the image could not be loaded, so there is nothing to assign.
            if(loadedBitmap != null) {
                if (!mPicking) {
                    mPicking = true;
                    startActivityForResult(intent, PICK_CONTACT);
                }
            } else {
                Toast.makeText(this, R.string.saved_image_failed, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Bitmap> loader) {

    }
}

package com.norvifen.frames.sharing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.norvifen.frames.R;
import com.norvifen.frames.utils.Log;
import com.norvifen.frames.vo.Kimi;
import com.norvifen.frames.vo.LocalKimi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Builds the share chooser for a kimi.
 */
public class SharingUtils {
    protected static final String TAG = "SharingUtils";

    // Key of the Intent extra that carries the kimi
    public static final String KIMI_ARG = "kimi_arg";
    // Prepended to a kimi_id, points to the kimi website on the browser
    public static final String KIMI_EDITOR_URL = "http://kimi-site.example/main/view_kimi/";

    /**
     * Creates an intent to share the kimi by different services
     * @param activity the activity that called the Sharing Intent
     * @param kimi the kimi which is going to be shared
     */
    public static void shareKimi(Activity activity, Kimi kimi) {

        // Share target: local kimis send the rendered image as a stream, and other kimis send
        // their web URL as text.
        Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
        Uri uri = null;

        // If the kimi must be shared, a target intent is creatd.
        // if the kimi to be shared is a local kimi, the image is written to the app's files directory, and made
        // available through a FileProvider URI.
        if(kimi.getClass() == LocalKimi.class){
            LocalKimi k = (LocalKimi) kimi;
            byte[] data = k.getRendered();
            // The file must lie under a path exposed by the FileProvider, or getUriForFile throws
            // IllegalArgumentException.
            File imagePath = new File(activity.getFilesDir(), "images/");
            // If the directory does not exist yet it is created
            if (!imagePath.exists()) {
                imagePath.mkdirs();
            }
            // The name is fixed per kimi id, so sharing the same kimi again overwrites this file.
            File f = new File(imagePath, "rendered_"+k.getKimiId()+".jpg");
            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    Log.e(TAG, "Error creating file: " + e.getMessage());
                }
            }
            // Creates a stream to write the image to the file
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(f);
                //noinspection ConstantConditions
                os.write(data);
                os.flush();
                os.close();
                Log.v(TAG, "managed to actually write the data! (it was a local kimi) to" + f.getAbsolutePath());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                // The image is not shared when it could not be written.
                try {
                    if (os != null) os.close();
                } catch (IOException closeError) {
                }
                Toast.makeText(activity, R.string.saved_image_failed, Toast.LENGTH_SHORT).show();
                return;
            }

            // This authority has to match the FileProvider declared for the app.
            final String myProvider = activity.getPackageName() + ".fileprovider";
            uri = FileProvider.getUriForFile(activity, myProvider, f);
            targetedShareIntent.setType("image/jpeg");
            targetedShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Read permission lets the receiving app open the content URI.
            targetedShareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // if the kimi is a non local kimi, the target intent just creates the url where lives the shared kimi
            // in the website
            targetedShareIntent.setType("text/plain");
            // For a kimi id "abc", the shared text is KIMI_EDITOR_URL followed by "abc".
            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, KIMI_EDITOR_URL + kimi.getKimiId());
            targetedShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Along the target intent, I want some extra information (for example, the image), within two new intents
        // They are put with the name KIMI_ARG, which is used to identify the kimi
        Intent savePhotoIntent = new Intent(activity, SavePhotoActivity.class);
        savePhotoIntent.putExtra(KIMI_ARG, kimi);

        Intent assignToContactIntent = new Intent(activity, AssignToContactActivity.class);
        assignToContactIntent.putExtra(KIMI_ARG, kimi);

        Intent clipboardIntent = new Intent(activity, ClipboardActivity.class).putExtra(KIMI_ARG, kimi);

        // uri is non-null only for local kimis. SavePhotoActivity decodes from it in its LocalKimi
        // branch.
        if(uri != null) {
            savePhotoIntent.putExtra(Intent.EXTRA_STREAM, uri);
            assignToContactIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        // Finally, a ShareIntent is created, using the target intent and three extra intents, SavePhotoIntent,
        // assignToContactIntent and clipboardIntent
        Intent createChooser = Intent.createChooser(targetedShareIntent, null);

        // Adds the three in-app activities to the chooser alongside the apps that handle the share
        // target.
        createChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {
                savePhotoIntent, assignToContactIntent, clipboardIntent });

        activity.startActivity(createChooser);
    }
}

/*
 * Offers a three-choice dialog (Facebook album, camera, gallery and other apps), launches the
 * matching activity for a result, then turns the returned image into a Bitmap and hands it to
 * AndroidToKimiEditorBridge.imageFromCameraOrGalleryCallback. For camera and local gallery picks,
 * onActivityResult reads the EXIF orientation into the shared matrix field, which the next decode
 * applies once and then clears. Local images are decoded on the calling thread with a sample size
 * chosen from the memory threshold; http images are loaded on a worker thread and delivered on the
 * UI thread. The activity finishes after every result unless a failed decode cleared shouldFinish
 * to show its error dialog.
 */
package com.norvifen.frames;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.norvifen.frames.facebook.AlbumPickerActivity;
import com.norvifen.frames.opengl.AndroidToKimiEditorBridge;
import com.norvifen.frames.utils.FileUtils;
import com.norvifen.frames.utils.Log;
import com.norvifen.frames.utils.Util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This activity provides the options list for adding a new image
 * 
 */
public class AddImageActivity extends Activity {
	public static final String LAST_IMAGE = "last_image";
	
	// activity request codes
	public static final int PICK_PHOTO = 1231;
	/**
	 * Request code for the camera capture; its image is read back from mPhotoUri rather than from
	 * the returned intent.
	 */
	public static final int TAKE_PHOTO = 1232;
	/**
	 * Request code for AlbumPickerActivity; the chosen image comes back as a URI in the result
	 * intent's data.
	 */
	private static final int PICK_FACEBOOK = 1233;
	
	private static final String TAG="AddImageActivity";  	
	private static final String URI = "uri";

	private AlertDialog alert;
	
	/**
	 * Output URI handed to the camera, kept across recreation through onSaveInstanceState so the
	 * TAKE_PHOTO result can still find the file.
	 */
	private Uri mPhotoUri;
	/**
	 * Rotation built from the EXIF orientation in onActivityResult and consumed, then set to null,
	 * by whichever decode path runs next; null means no rotation.
	 */
	private Matrix matrix;

	/**
	 * Cleared only while the decode-error dialog is up, so onActivityResult leaves the activity
	 * open until that dialog is answered or cancelled.
	 */
	private boolean shouldFinish = true;
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        
        // restore from configuration
        if (savedInstanceState!=null) {
        	// Restores the camera output URI when the activity is recreated while the camera app
        	// is in front.
        	mPhotoUri = savedInstanceState.getParcelable(URI);
        }
       
        // let user choose from the 3 options available
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence[] items = { "Facebook", "Camera", "Gallery & Apps" };
        builder.setTitle("Add Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                
                // Positions follow the items array above: 0 Facebook, 1 Camera, 2 Gallery & Apps.
                switch (item) {
                	case 0:
                		pickFromFacebookAlbum();
                		break;
                	case 1:
                		takePhoto();
                		break;
                	case 2:
                		pickPhotoFromGallery();
                		break;
                }
            }
        });
        // Backing out of the chooser ends the activity, since it sets no content view of its own.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
        
        alert = builder.create();
        alert.show();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	outState.putParcelable(URI, mPhotoUri);
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		String key;
		// The analytics key depends on whether this is the free build; onStop ends the same
		// session.
		if (Util.isFreeVersion(AddImageActivity.this)) {
			key = getResources().getString(R.string.flurry_key_free);
		} else {
			key = getResources().getString(R.string.flurry_key);
		}
		FlurryAgent.onStartSession(this, key);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
    
    /*
     * If the selection was successful, hand the image to the editor. Afterwards the activity
     * finishes, unless an error dialog is being shown.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        Uri photoUri = null;
        switch (reqCode) {
            case PICK_PHOTO:
                if (resultCode == Activity.RESULT_OK){  
                    photoUri = data.getData();
                    // Both http and https content skip the local-path and EXIF lookup and go to
                    // the background load instead.
                    if(photoUri != null && photoUri.getScheme().startsWith("http")) {
                    	setImageResultDownload(photoUri);
                    } else {
	                	String filePath = getRealPathFromURI(photoUri);
	                	// A rotation is only prepared when a file path was found; otherwise matrix
	                	// is not set here and the image is decoded as stored.
	                	if(filePath != null && !filePath.equals("")) {
		                	int exiforientation = getExifOrientation(filePath);
			                matrix = new Matrix();
			                matrix.preRotate(exiforientation);
	                	}
	                    setImageResult(photoUri);
                    }

                }
                break;
            case TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK){
                	// With no stored output URI there is no file to load, so the result is
                	// ignored.
                	if (mPhotoUri!=null) {
                    photoUri = mPhotoUri;
                    // The URI's path is used as the file path for the EXIF read.
                    int exiforientation = getExifOrientation(photoUri.getPath());
                    matrix = new Matrix();
                    matrix.preRotate(exiforientation);
	                    setImageResult(photoUri);
                	}
                }
                break;
            // Album picks get no EXIF rotation in this branch.
            case PICK_FACEBOOK:
                if (resultCode == Activity.RESULT_OK){
                    photoUri = data.getData();
                    setImageResult(photoUri);
                }
                break;
        }
        
        // Reached for every request code and for cancelled results too, so the activity closes
        // unless setImageResult put up its error dialog.
        if (shouldFinish) {
        	finish();
        }
    }
    
    /**
     * Maps the EXIF orientation tag to degrees for Matrix.preRotate: ROTATE_90, ROTATE_180 and
     * ROTATE_270 give 90, 180 and 270, while a missing tag or any other value, mirrored ones
     * included, gives 0.
     */
    public int getExifOrientation(String filepath) 
    { 
        int degree = 0; 
        ExifInterface exif = null; 

        try { 
            exif = new ExifInterface(filepath); 
        } catch (IOException ex) { 
            Log.e("EXIF info", "cannot read exif", ex); 
        } 

        if (exif != null) { 
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1); 
            if (orientation != -1) { 
                // We only recognize a subset of orientation tag values. 
                switch(orientation) { 
                    case ExifInterface.ORIENTATION_ROTATE_90: 
                        degree = 90; 
                        break; 

                    case ExifInterface.ORIENTATION_ROTATE_180: 
                        degree = 180; 
                        break; 

                    case ExifInterface.ORIENTATION_ROTATE_270: 
                        degree = 270; 
                        break; 
                } 

            } 
        } 
        else 
            degree = 1;
        
        Log.i("EXIF info", "Orientation degrees: " + degree);

        return degree; 
    } 
    
    /*
     * Load a remote (http) image on a background thread and pass it to the editor
     * on the UI thread.
     * 
     * @param   selectedImageUri  The URI representation of the image selected.
     */
    private void setImageResultDownload(final Uri selectedImageUri) {
        String [] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
        if(cursor != null){
        	cursor.moveToFirst();
            int displayNameCol = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            // The worker thread is only started when the provider answers the query and exposes a
            // DISPLAY_NAME column; otherwise nothing reaches the editor.
            if(displayNameCol != -1) {
	            new Thread(new Runnable() {

					public void run() {
						try {
				        	// Loads the full-size image through the content resolver, with no
				        	// sampling, off the UI thread.
				        	Bitmap bmp = MediaStore.Images.Media.getBitmap(AddImageActivity.this.getContentResolver(), selectedImageUri);
				        	
				    		if (matrix!=null) {
				    			int w = bmp.getWidth();
				    			int h = bmp.getHeight();
				    			// Rotates into a new bitmap and clears matrix so the rotation is
				    			// applied only once.
				    			bmp = Bitmap.createBitmap( bmp, 0, 0, w, h, matrix, true ); 
				    			matrix = null;
				    		}
				    		
				            final Bitmap bitmap = bmp;
				            // The editor callback is made on the UI thread.
				            AddImageActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Bitmap finalBitmap = bitmap;
						            // A bitmap whose getConfig() is null is copied to ARGB_8888
						            // and the original recycled, so the editor gets a known pixel
						            // format.
						            if(bitmap.getConfig() == null) {
						            	finalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
						            	bitmap.recycle();
						            }
						            AndroidToKimiEditorBridge.imageFromCameraOrGalleryCallback(finalBitmap);
								}
				            });
						} catch (Exception e) {
							// A failure here is only printed: no error dialog is shown for this
							// path, and onActivityResult finishes the activity regardless.
							e.printStackTrace();
						}
						
					}
	            }).start();
        	}
        	// The cursor only served the column check, so it is closed while the thread runs.
        	cursor.close();
        }
    }
    
    /**
     * Decodes a local image in two passes over one stream, a bounds-only pass to read its size and
     * then a sampled decode, and then applies any pending EXIF rotation. A decoded bitmap goes to
     * the editor; a null decode shows an error dialog and holds off finishing; an IOException is
     * logged and nothing is delivered.
     */
    private void setImageResult(Uri selectedImageUri) {
    	ContentResolver cr = getContentResolver();
    	BitmapFactory.Options bmOptions = null;
    	InputStream is = null;
    	InputStream is2 = null;
    	
    	try {
                is = new BufferedInputStream(cr.openInputStream(selectedImageUri));
                
                // decode the bitmap, but don't allocate memory for the bitmap yet.
                Bitmap bitmap = null;
	        	// Marks the start with a limit of the bytes available now, so the bounds pass can
	        	// be rewound instead of reopening the URI.
	        	is.mark(is.available());
	            bmOptions = new BitmapFactory.Options();
	            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
	            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
	            bmOptions.inJustDecodeBounds = true;
	            BitmapFactory.decodeStream(is, null, bmOptions);
                
                try {
                	// reset fails if the bounds pass read past the mark limit; the catch then
                	// opens a fresh stream for the second pass.
                	is.reset();
                	is2 = is;
                } catch (IOException ex) {
                	// reopen the stream if it can't be rewound
                    is2 = new BufferedInputStream(cr.openInputStream(selectedImageUri));
                }
            	
    			int w = bmOptions.outWidth;
    			int h = bmOptions.outHeight;
    			int desiredSize = 256;
    			
				ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		    	ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		    	activityManager.getMemoryInfo( memoryInfo );
		    	// The memory threshold divided by 1024 picks the target longest edge: over 90000
		    	// gives 512, over 60000 gives 384, otherwise 256.
		    	long availableMB = memoryInfo.threshold/1024;
		    	if (availableMB>90000)
		    		desiredSize = 512;
		    	else if (availableMB>60000) {
		    		desiredSize = 384;
		    	}

    			int sampleSize = 1;
    			// Sample size is the longer edge over the target, truncated: a 3000x2000 image
    			// with target 256 gives 3000/256 = 11, which BitmapFactory rounds down to the
    			// power of two 8, giving 375x250. An image within the target on both edges decodes
    			// at full size.
    			if (w>desiredSize || h>desiredSize) {
    				if (w>h)
    					sampleSize = w/desiredSize;
    				else
    					sampleSize = h/desiredSize;
    			}

	            bmOptions.inSampleSize = sampleSize;
                bmOptions.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(is2, null, bmOptions);
                
        		// Applies and clears the EXIF rotation; filtering smooths the rotated pixels.
        		if (matrix!=null && bitmap!=null) {
        			int rw = bitmap.getWidth();
        			int rh = bitmap.getHeight();
        			bitmap = Bitmap.createBitmap( bitmap, 0, 0, rw, rh, matrix, true ); 
        			matrix = null;
        		}
        		
                if (bitmap!=null) {
                	AndroidToKimiEditorBridge.imageFromCameraOrGalleryCallback(bitmap);
                } else {
            		// Keeps onActivityResult from finishing under the dialog; both the button and
            		// cancel restore the flag and finish.
            		shouldFinish = false;
            		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            	builder.setTitle(R.string.file_error_title)
	            			.setMessage(R.string.file_error_message)
	            			.setPositiveButton(R.string.external_file_error_button, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface alert, int which) {
									alert.dismiss();
									shouldFinish = true;
									finish();
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									shouldFinish = true;
									finish();
								}
							}).show();
                }
                
    	} catch (IOException ex) {
    		Log.e(TAG, "Could not load file", ex);
    	} finally {
    		// Closes the stream used for the second pass, which is the first stream itself when
    		// reset succeeded.
    		InputStream current = is2 != null ? is2 : is;
    		if (current!=null) {
    			try {
    				current.close();
    			} catch (IOException ex) {
    			}
    		}
    	}
    }
    
    /**
     * Look up the file system path of a content URI, first directly and then
     * through the external images table by media id.
     * 
     * @param contentUri
     * @return the path, or null if it can't be found
     */
    @SuppressWarnings("deprecation")
	private String getRealPathFromURI(Uri contentUri) {
        String [] projection = {MediaStore.Images.Media.DATA};
        String realPath = null;
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(contentUri, projection, null, null, null);
        // First try: ask the URI's own provider for its DATA column.
        if(cursor != null && cursor.getCount() > 0){
        	cursor.moveToFirst();
            int pathColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            realPath = cursor.getString(pathColumnIndex);
            cursor.close();
        }
        
        if(realPath == null){
	        String[] columns = {MediaStore.Images.Media.DATA};
	        String selection = MediaStore.Images.Media._ID + "=?";
	        List<String> pathSegments = contentUri.getPathSegments();
	        if (pathSegments != null) {
		        // Fallback: the last path segment is taken as the media id with anything up to a
		        // ':' removed, so "image:42" gives "42", and a plain "42" stays "42" because
		        // indexOf returns -1 and the substring starts at 0.
		        final String mediaId = pathSegments.get(pathSegments.size()-1);
		        final String[] selectionArgs = new String[]{mediaId.substring(mediaId.indexOf(':') + 1)};
		    
		        // Looks that id up in the external images table.
		        cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, null);
		        if(cursor != null && cursor.getCount() > 0){
		        	cursor.moveToFirst();
		            int pathColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		            realPath = cursor.getString(pathColumnIndex);
		            cursor.close();
		        }
	        }
        }
        
        return realPath;
    }
    
    /*
     * Select an image from the gallery and return it. 
     */
    private void pickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, PICK_PHOTO);
    }

    /**
     * Builds an "IMG_" name with a yyyyMMdd_HHmmss stamp (Locale.US keeps ASCII digits whatever
     * the device language), stores its URI in mPhotoUri and asks the camera app to write there;
     * onActivityResult reads the file back from mPhotoUri. Any exception, such as no app to
     * receive the intent, shows a short toast instead.
     */
    private void takePhoto() {
        try{
        	// generate filename
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            String imageFileName = "IMG_" + timeStamp + ".jpg";
            mPhotoUri = FileUtils.getOutputMediaFileUri(imageFileName);
            
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        intent.putExtra(MediaStore.EXTRA_OUTPUT,mPhotoUri);
	        intent.putExtra( MediaStore.EXTRA_SIZE_LIMIT, 500 );
	        startActivityForResult(intent, TAKE_PHOTO);  
        }
        catch(Exception ex){
            Toast.makeText(this,"Camera Error",Toast.LENGTH_SHORT).show();
        }
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The picked image is read as a URI from the returned intent's data under PICK_FACEBOOK.
	 */
	private void pickFromFacebookAlbum() {
		// Launch album picker
		Intent intent = new Intent(this, AlbumPickerActivity.class);
        startActivityForResult(intent, PICK_FACEBOOK);
		
	}
}

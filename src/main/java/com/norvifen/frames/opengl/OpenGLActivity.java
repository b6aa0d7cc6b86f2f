/*
 * Hosts a full-screen OpenGL ES 2 editor for a kimi, drawing its image and editor data through a
 * GlRenderer and passing key and touch input to the editor through the bridge classes. The kimi
 * comes from the launching intent, while its editor bytes and an optional background come in
 * through static fields that the caller fills before starting the activity. Saving is a handshake:
 * saveButtonPressed settles whether to write a new or overwritten local copy, doSave asks the
 * editor for its save bytes and a render, and each callback sets a flag so that checkDidSave
 * returns the result and finishes only after both have arrived. The static singleton lets bridge
 * callbacks and UI runnables reach the live instance.
 */
package com.norvifen.frames.opengl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.buddy.sdk.BuddyCallback;
import com.buddy.sdk.BuddyResult;
import com.buddy.sdk.models.BuddyLocation;
import com.buddy.sdk.models.TimedMetric;
import com.flurry.android.FlurryAgent;
import com.norvifen.frames.MainActivity;
import com.norvifen.frames.R;
import com.norvifen.frames.loader.ImageService;
import com.norvifen.frames.utils.EditorUtils;
import com.norvifen.frames.utils.Log;
import com.norvifen.frames.utils.Util;
import com.norvifen.frames.vo.Kimi;
import com.norvifen.frames.vo.LocalKimi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OpenGLActivity extends Activity
{
	protected static final String TAG = "OpenGLActivity";
	
	public static final String KIMI_DATA_ARG = "kimi_data_arg";
	public static final String KIMI_ARG = "kimi_arg";
	public static final String KIMI_OBJ_ARG = "kimi_obj_arg";
	public static final String SAVED_ID = "SAVED_ID";
	
	public static final int REQUEST_EDITOR = 3;
	/**
	 * RESULT_FIRST_USER is 1, so a completed save returns result code 2 to the caller.
	 */
	public static final int RESULT_SAVED = RESULT_FIRST_USER+1;
		
	/**
	 * Filled by the launching code before start, read once in onCreate, and cleared in onDestroy.
	 */
	public static byte[] mKimiData;
	public static Drawable mBackground;
	public static OpenGLActivity singleton;
	
	private GLSurfaceView mGlSurfaceView;
	private GlRenderer mGlRenderer;
	
	private Dialog mDialog;
	
	private Bitmap mBmp;
	private Kimi mKimi;

	int[] touchXCoords;
	int[] touchYCoords;
	
	/**
	 * Set by the two save callbacks; checkDidSave finishes only when both are true, whatever order
	 * they arrive in.
	 */
	private boolean saveData = false;
	private boolean saveRender = false;

	private boolean saveInProgress = false;
	private boolean editorStarted = false;
	private boolean willOverwrite = false;

	public void requestRedraw()
	{
		mGlSurfaceView.requestRender();
	}
	
	public static OpenGLActivity getInstance()
	{
		return singleton;
	}
	
	/**
	 * Marks the editor as started, so the back key is passed to it from now on, and fades out the
	 * placeholder background and progress bar on the UI thread.
	 */
	public void removeBackground()
	{
		editorStarted = true;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ProgressBar bar = (ProgressBar) findViewById(R.id.glProgressBar);				
				final View v = findViewById(R.id.glBackground);
				
				Animation anim = AnimationUtils.loadAnimation(OpenGLActivity.getInstance(), R.anim.fade_out_fast);
				anim.setAnimationListener(new Animation.AnimationListener() {
					// Touches reach the editor only after the fade ends; before that the surface
					// has no touch listener.
					@Override public void onAnimationEnd(Animation animation) {						
						mGlSurfaceView.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
								v.performClick();
								BridgedTouches bt = new BridgedTouches(event);
								bt.delegate();
								return true;
							}
						});
					}
					
					@Override public void onAnimationRepeat(Animation animation) {}
					@Override public void onAnimationStart(Animation animation) {}
				});
				v.setAnimation(anim);
				v.setVisibility(View.GONE);				
				v.setBackgroundColor(Color.TRANSPARENT);

				bar.setVisibility(View.GONE);
			}
		});
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		singleton = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_main);
		
		EditorUtils.setContext(this);
		KimiEditorToAndroidBridge.setContext(this);

		getActionBar().hide();
		
		// The background is used once and then cleared, so a later launch does not reuse it.
		if(mBackground != null){
			View v = findViewById(R.id.glBackground);
			v.setBackgroundDrawable(mBackground);
			mBackground = null;
		}
		
		mKimi = getIntent().getParcelableExtra(KIMI_OBJ_ARG);
		
		mGlSurfaceView = (GLSurfaceView) findViewById(R.id.glSurface);
		mGlSurfaceView.setEGLContextClientVersion(2);
		
		Bitmap bmp;
		// Local kimis load from their cached local files; remote ones try the cache first and fall
		// back to a web load.
		if(mKimi.getClass() == LocalKimi.class){
			((LocalKimi)mKimi).setFilePaths(this);
			bmp = ImageService.getInstance(this).getLocalBitmapFromCache((LocalKimi)mKimi,ImageService.Size.large);
		}else{
			bmp = ImageService.getInstance(this).getBitmapFromCache(mKimi.getKimiId(), ImageService.Size.large);
			if(bmp == null){
				bmp = ImageService.getInstance(this).loadImageFromWeb(mKimi.getKimiId(),ImageService.Size.large);
			}
		}
		mBmp = bmp;
		
		// Normally set by the caller; after a process restart it is recovered from the saved
		// state, and without it the editor cannot run, so the activity finishes.
		if(mKimiData == null)
		{
			mKimiData = savedInstanceState != null ? savedInstanceState.getByteArray(KIMI_DATA_ARG) : null;
			if(mKimiData == null){
				Log.e(TAG,"Failed to recover kimi data, finishing.");
				finish();
				return;
			}
		}

		mGlRenderer = new GlRenderer(mKimiData,mBmp);
		mGlSurfaceView.setRenderer(mGlRenderer);
		
		// With WHEN_DIRTY a frame is drawn only when requestRedraw asks for one. This call must
		// come after setRenderer, because the render thread exists only after that.
		mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		mGlSurfaceView.setPreserveEGLContextOnPause(true);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(KIMI_OBJ_ARG, mKimi);
		outState.putByteArray(KIMI_DATA_ARG, mKimiData);
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
		mGlSurfaceView.onPause();
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    String key;
	    if(Util.isFreeVersion(this)){
	    	key = getResources().getString(R.string.flurry_key_free);
	    }else{
	    	key = getResources().getString(R.string.flurry_key);
	    }
	    FlurryAgent.onStartSession(this, key);
	}
	
	@Override
	protected void onStop() {
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mGlSurfaceView.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		mKimiData = null;
		singleton = null;
		super.onDestroy();
	}
	
	/**
	 * Menu always goes to the editor; back goes to the editor once removeBackground has run, and
	 * before that it simply closes the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            Log.i(TAG, "menu button pressed");
            AndroidToKimiEditorBridge.hwMenu();
            result = true;
            break;
        case KeyEvent.KEYCODE_BACK:
        	Log.i(TAG, "back button pressed");
        	if(editorStarted){
        		AndroidToKimiEditorBridge.hwBack(); 
        		result = true;
        	}else{
        		finish();
                result = true;
        	}
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }
	
	/**
	 * Blocks the calling thread while it waits on a dialog shown on the UI thread, so it must be
	 * called off the UI thread. saveInProgress drops repeat presses while a save is pending.
	 */
	public void saveButtonPressed()
	{
		if(saveInProgress) return;
		saveInProgress = true;
		
		
		runOnUiThread(new Runnable() {
			public void run() {				
				mDialog = ProgressDialog.show(OpenGLActivity.getInstance(), null,getString(R.string.saving_kimi));
				// checkDidSave calls cancel rather than dismiss on success, so this listener is
				// what shows the saved message.
				mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {							
					@Override
					public void onCancel(DialogInterface dialog) {
						Toast.makeText(OpenGLActivity.getInstance(), getString(R.string.saved_kimi), Toast.LENGTH_SHORT).show();		
					}
				});
			}
		});
		
		if(mKimi.getClass() == LocalKimi.class)
		{
			DialogRunnable run = new DialogRunnable();
			
			runOnUiThread(run);
						
			// wait until the user picks new / overwrite / cancel
			synchronized(run){
				if(!run.isDone)
				{
					try {
						run.wait();
					} catch (InterruptedException e) {
						Log.e(TAG, e.getMessage());
					}
				}	
			}
			
			// isDone stays false when the user cancels, and then the save is dropped and a new
			// press is allowed again.
			if(run.isDone){
				doSave(willOverwrite);	
			}else{
				saveInProgress = false;
			}
			
		} else {
			// A remote kimi is always saved as a new local copy whose id is built from the remote
			// one: id "abc" becomes "local_abc", with the original id kept as its parent.
			LocalKimi k = new LocalKimi(this, "local_" + mKimi.getKimiId());
			k.setKimiParentId(mKimi.getKimiId());
			if(mKimi.getKimiName() != null) k.setKimiName(mKimi.getKimiName());
			mKimi = k;
			doSave(false);
		}
	}
	
	/**
	 * Asks whether to save as new or overwrite. It records the choice in willOverwrite and wakes
	 * the thread waiting in saveButtonPressed; isDone tells it whether to go on.
	 */
	private class DialogRunnable implements Runnable{
		public boolean isDone = false;
		public void run(){
			final Runnable runnable = this;
			new AlertDialog.Builder(OpenGLActivity.getInstance())
				.setTitle(R.string.savedialog_title)
				.setMessage(R.string.savedialog_message)
				.setCancelable(false)
				.setPositiveButton(R.string.savedialog_new, new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface dialog, int whichButton) {
						willOverwrite = false;
						synchronized(runnable){
							isDone = true;
							runnable.notifyAll();
						}
					}					
				})
				.setNeutralButton(R.string.savedialog_overwrite,new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface dialog, int whichButton) {
						willOverwrite = true;
		    			synchronized(runnable){
							isDone = true;
							runnable.notifyAll();
						}	
					}					
				})
				.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancelling also closes the saving progress dialog opened just before
						// this one.
						mDialog.dismiss();
		    			synchronized(runnable){
							isDone = false;
							runnable.notifyAll();
						}	
					}					
				})
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mDialog.dismiss();
		    			synchronized(runnable){
							isDone = false;
							runnable.notifyAll();
						}	
					}
				}).show(); 
		 }		  
	}
	
	
	/**
	 * Writes the local record, then asks the editor for its data and for a render; the answers
	 * come back in didGetKimiSaveBytes and didGetRenderedKimi.
	 */
	private void doSave(boolean overwrite)
	{
		((LocalKimi) mKimi).save(singleton, overwrite);
		AndroidToKimiEditorBridge.getKimiSaveBytes();
		AndroidToKimiEditorBridge.getRenderedKimi(1);
	}
	
	public void didGetKimiSaveBytes(byte[] data)
	{
		LocalKimi k = (LocalKimi)mKimi;
		k.setKimiData(data);
		
		saveData = true;
		checkDidSave();
	}
	
	/**
	 * Builds three JPEGs at quality 100 from the render: the full image, a 512x512 large thumb and
	 * a 200x200 thumb made from that large thumb. It also replaces both cached sizes so that lists
	 * show the new image.
	 */
	public void didGetRenderedKimi(Bitmap bmp)
	{		
		LocalKimi k = (LocalKimi)mKimi;
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
		byte[] data = os.toByteArray();
		
		try {
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
				
		os = new ByteArrayOutputStream();		
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		// scale so the shorter side becomes 512, then crop a 512x512 square
		double scale;
		// The shorter side sets the scale. For 1024x768 the scale is 768/512 = 1.5, the bitmap
		// becomes 682x512, and the crop starts at x = (682-512)/2 = 85.
		if(width > height){
			scale = (float)height / 512.0;
		}else{
			scale = (float)width / 512.0;
		}
			
		bmp = Bitmap.createScaledBitmap(bmp, (int)((float)width/scale), (int)((float)height/scale), false);
		// The crop is centred only horizontally and always starts at row 0; for 768x1024 the
		// scaled bitmap is 512x682 and the top 512 rows are kept.
		bmp = Bitmap.createBitmap(bmp, (bmp.getWidth() - 512)/2 - 0, 0, 512, 512);

		bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
		byte[] largeThumb = os.toByteArray();
		
		try {
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		os = new ByteArrayOutputStream();
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, 200, 200, false);
		thumb.compress(Bitmap.CompressFormat.JPEG, 100, os);
		byte[] thumbData = os.toByteArray();
		
		try {
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		k.setLargeThumb(largeThumb);
		k.setThumb(thumbData);
		
		ImageService.getInstance(this).replaceBitmapInCache(k.getKimiId(), thumb, ImageService.Size.small);
		ImageService.getInstance(this).replaceBitmapInCache(k.getKimiId(), bmp, ImageService.Size.large);

		k.setRendered(data);
		
		saveRender = true;
		checkDidSave();
	}
	
	private void checkDidSave(){

		// Runs after each callback, and only the second one gets past this check.
		if(saveData && saveRender){
			recordSaveMetrics();
			
			Intent data = new Intent();
			data.putExtra(SAVED_ID, mKimi);
			// The saved kimi travels back in the result intent under SAVED_ID.
			setResult(OpenGLActivity.RESULT_SAVED, data);
			if(mDialog == null)
				Log.e(TAG, "save progress diag is null :(");
			else
				mDialog.cancel();
			mDialog = null;
			finish();	
		}
	}
	
	/**
	 * Logs a free or paid save event to the analytics agent, records the same event as a metric,
	 * and posts telemetry holding the current count of local kimis.
	 */
	private void recordSaveMetrics() {

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("kimiID", mKimi.getKimiId());
		
		String event;
		if(Util.isFreeVersion(this)){
			event = "Saved Free Kimi";
		}else{
			event = "Saved Paid Kimi";
		}
		
		FlurryAgent.logEvent(event);
		final String s = event;
		MainActivity.getBuddyClient(this).recordMetricEvent(event, parameters, 0, new BuddyCallback<TimedMetric> (TimedMetric.class) {
			
			@Override
		      public void completed(BuddyResult<TimedMetric> result)
		      {
		        Log.d(TAG, "Event record successful? " + result.getIsSuccess() + ": " + s);
		      }
			
		});
		
		Map<String,Object> params = new HashMap<String,Object>();
		Map<String,Object> saved = new HashMap<String,Object>();
		saved.put("savedkimicount", LocalKimi.findAll(this).size());
		params.put("data", saved);
		params.put("name", MainActivity.BUDDY_CONFIG);
		params.put("event", event);

		MainActivity.getBuddyClient(this).post("/telemetry/" + MainActivity.BUDDY_CONFIG, params, new BuddyCallback<BuddyLocation> (BuddyLocation.class) {
			
		@Override
	    public void completed(BuddyResult<BuddyLocation> result)
	    {
	       // A null result or a successful one is passed over in silence; only a failure is
	       // logged.
	       if(result != null && !result.getIsSuccess()){
	    	   Log.e("Buddy",result.getError() + " " + result.getErrorCode() + ": " + result.getErrorMessage());
	       }
	  	}		
		});		
	}

}

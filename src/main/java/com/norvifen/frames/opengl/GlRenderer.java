package com.norvifen.frames.opengl;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.norvifen.frames.utils.Log;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// ---------------------------------------------------------------------------
// The GL Renderer that controls our GLSurfaceView and draws the textureFrames
//  -- really only calls native code, so not a lot to see here.
// ---------------------------------------------------------------------------
public class GlRenderer implements GLSurfaceView.Renderer {

	private byte[] mKimiData;
	private Bitmap mBitmap;
	private int mWidth;
	private int mHeight;
	
	/**
	 * Static, so all renderers share it. Each constructor resets it to 0.
	 */
	private static int once = 0;
	
    public GlRenderer(byte[] kimiData, Bitmap bmp) {
    	once = 0;
    	mKimiData = kimiData;
    	mBitmap = bmp;
    	if (bmp != null) {
	   	 	mWidth = mBitmap.getWidth();
	    	mHeight = mBitmap.getHeight();
    	}
    	else {
    		// startEditor gets a size of 0x0 when there is no bitmap.
    		mWidth = 0;
    		mHeight = 0;
    	}
    	
    }

    public GlRenderer(byte[] kimiData) {
    	once = 0;
    	mKimiData = kimiData;
    	mBitmap = null;
    	mWidth = 0;
    	mHeight = 0;
    	
    }
    
    /**
     * OpenGLActivity.singleton must be set before any asset access.
     */
    public static AssetManager assets() { return OpenGLActivity.singleton.getAssets(); }
    
    public void listAssets(String path) {
    	String[] list = null;
    	try {
			list = assets().list(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (String filename : list) {
    		Log.i("GLRenderer", "asset: " + path + "/" + filename);
    	}
    }
    
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    	// Only logs asset names, and repeats on every surface creation.
    	listAssets("");
    	listAssets("common_assets");
    	
        // init runs before startEditor each time the surface is created, which GLSurfaceView
        // repeats after the GL context is lost.
        AndroidToKimiEditorBridge.init();
        AndroidToKimiEditorBridge.startEditor(mKimiData, mBitmap, mWidth, mHeight);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
    	
    	AndroidToKimiEditorBridge.resize(w, h);
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
    	//if rendering it for the first time remove the background image/progress bar
    	if ( (once < 1) && (OpenGLActivity.getInstance() != null)) {
    		once++;
    		OpenGLActivity.getInstance().removeBackground();
    	}
    	
    	AndroidToKimiEditorBridge.render();
    }
   
}

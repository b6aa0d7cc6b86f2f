/*
 * Declares the native entry points that Java code uses to drive the editor: start and end, render
 * and resize, touch, menu, hardware-button and image callbacks. Both native libraries load when
 * the class is first initialized, "jni" first.
 */
package com.norvifen.frames.opengl;

import android.graphics.Bitmap;

public class AndroidToKimiEditorBridge {
    
    public static native void getKimiSaveBytes(); // Result is available via callback
    public static native void getRenderedKimi(int length);
	public static native void init();
    public static native void startEditor(final byte[] bytes, Bitmap bitmap, int width, int height);
    public static native void hwBack(); // tell kimi editor back button has been pressed
    public static native void hwMenu(); // tell kimi editor menu button has been pressed
    public static native void endEditor();
    public static native void render();
    public static native void resize(int width, int height);
    /**
     * x and y are parallel arrays with one entry per pointer, index for index.
     */
    public static native void touchesMoved(final float[] x, final float[] y);
    public static native void touchesBegan(final float[] x, final float[] y);
    public static native void touchesEnded(final float[] x, final float[] y);
    public static native void menuEvent(String dialogId, String optionId);
    public static native void imageFromCameraOrGalleryCallback(Bitmap b);

	static {
        // If either load fails, class initialization throws, so no native method here can be
        // called.
        System.loadLibrary("jni");
        System.loadLibrary("android_kimi_editor_bridge");
	}
}

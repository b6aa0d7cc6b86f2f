// Stand-in for the phone's GL driver (a device, not rebuilt): Robolectric's GLSurfaceView never
// calls its renderer, so this shadow does, on a thread of its own: onSurfaceCreated,
// onSurfaceChanged and a first onDrawFrame after setRenderer, then onDrawFrame again on each
// requestRender(). It draws nothing; there is no GL context.
package standin;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(GLSurfaceView.class)
public class GlHost {

	@RealObject
	private GLSurfaceView mView;

	private int mRenderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private int mPendingFrames;

	@Implementation
	protected void setRenderer(final GLSurfaceView.Renderer renderer) {
		DisplayMetrics metrics = mView.getResources().getDisplayMetrics();
		final int width = mView.getWidth() > 0 ? mView.getWidth() : metrics.widthPixels;
		final int height = mView.getHeight() > 0 ? mView.getHeight() : metrics.heightPixels;
		mPendingFrames = 1;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				renderer.onSurfaceCreated(null, null);
				renderer.onSurfaceChanged(null, width, height);
				while (nextFrame()) {
					renderer.onDrawFrame(null);
				}
			}
		}, "GLThread");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Waits for the next frame: one asked for, or the next tick while rendering continuously. The
	 * thread ends with its activity.
	 */
	private synchronized boolean nextFrame() {
		do {
			if (mView.getContext() instanceof Activity && ((Activity) mView.getContext()).isDestroyed()) {
				return false;
			}
			if (mPendingFrames > 0) {
				mPendingFrames--;
				return true;
			}
			try {
				wait(mRenderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY ? 100 : 16);
			} catch (InterruptedException e) {
				return false;
			}
		} while (mRenderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		return true;
	}

	@Implementation
	protected synchronized void requestRender() {
		mPendingFrames++;
		notifyAll();
	}

	@Implementation
	protected synchronized void setRenderMode(int renderMode) {
		mRenderMode = renderMode;
		notifyAll();
	}

	@Implementation
	protected int getRenderMode() {
		return mRenderMode;
	}

	@Implementation
	protected void onPause() {
	}

	@Implementation
	protected void onResume() {
	}

	@Implementation
	protected void surfaceCreated(SurfaceHolder holder) {
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Implementation
	protected void surfaceDestroyed(SurfaceHolder holder) {
	}
}

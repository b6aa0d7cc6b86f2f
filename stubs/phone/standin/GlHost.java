// Stand-in for the phone's GL driver (a device, not rebuilt): Robolectric's GLSurfaceView never
// calls its renderer, so this shadow does, on a thread of its own: after setRenderer, once the
// view is in a window, onSurfaceCreated, onSurfaceChanged and a first onDrawFrame, then
// onDrawFrame again on each requestRender(), at the next vsync. It draws nothing; there is no GL
// context.
package standin;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class GlHost extends ShadowSurfaceView {

	@RealObject
	private GLSurfaceView mView;

	private int mRenderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private int mPendingFrames;

	/**
	 * As on a phone, the surface comes once the view is in a window and laid out; its size is the
	 * view's.
	 */
	@Implementation
	protected void setRenderer(final GLSurfaceView.Renderer renderer) {
		// Unlike GLSurfaceView, a second setRenderer call starts a second thread instead of
		// throwing.
		mPendingFrames = 1;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!mView.isAttachedToWindow() || mView.getWidth() == 0) {
					if (destroyed()) {
						return;
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						return;
					}
				}
				// The real view passes its GL10 and EGLConfig; here both are null.
				renderer.onSurfaceCreated(null, null);
				// Called once only; the real view repeats it on each resize.
				renderer.onSurfaceChanged(null, mView.getWidth(), mView.getHeight());
				while (nextFrame()) {
					renderer.onDrawFrame(null);
				}
			}
		}, "GLThread");
		thread.setDaemon(true);
		thread.start();
	}

	private boolean destroyed() {
		return mView.getContext() instanceof Activity && ((Activity) mView.getContext()).isDestroyed();
	}

	/**
	 * Waits for the next frame: one asked for, or the next tick while rendering continuously. The
	 * thread ends with its activity.
	 */
	private synchronized boolean nextFrame() {
		do {
			if (destroyed()) {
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

	/**
	 * The frame comes with the next vsync, 16 ms on, which the phone delivers through the main
	 * looper.
	 */
	@Implementation
	protected void requestRender() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (GlHost.this) {
					mPendingFrames++;
					GlHost.this.notifyAll();
				}
			}
		}, 16);
	}

	@Implementation
	protected synchronized void setRenderMode(int renderMode) {
		mRenderMode = renderMode;
		notifyAll();
	}

	/**
	 * Frames keep coming here; the real view suspends its GL thread.
	 */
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

// Stand-in for the Facebook SDK (sign-in, not rebuilt): a plain session that opens when asked, with
// whatever read permissions it is asked for. Its callbacks are called on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class Session {

	private static Session sActiveSession;

	private SessionState mState = SessionState.CREATED;
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public SessionState getState() {
		return mState;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
	}

	public void openForRead(OpenRequest request) {
		if (request.mCallback != null) {
			mCallbacks.add(request.mCallback);
		}
		changeState(SessionState.OPENED);
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		// The requested permissions are not kept. The state just moves to OPENED_TOKEN_UPDATED.
		changeState(SessionState.OPENED_TOKEN_UPDATED);
	}

	/**
	 * No login result is read from data. Unlike the Facebook SDK, the call only reports whether
	 * the session is open.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return isOpened();
	}

	private void changeState(SessionState state) {
		mState = state;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
					callback.call(Session.this, mState, null);
				}
			}
		});
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback mCallback;

		public OpenRequest(Fragment fragment) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}

		/**
		 * Unlike the Facebook SDK, the permissions are dropped, and the user is never asked for
		 * them.
		 */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}

	public static class NewPermissionsRequest {
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
		}
	}
}

// Stand-in for the Buddy telemetry SDK (a telemetry backend, not rebuilt): a call's answer.
package com.buddy.sdk;

public abstract class BuddyCallback<T> {

	public BuddyCallback(Class<T> resultClass) {
	}

	public abstract void completed(BuddyResult<T> result);
}

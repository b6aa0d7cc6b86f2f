// Stand-in for the Buddy telemetry SDK (a telemetry backend, not rebuilt): the outcome of a call.
package com.buddy.sdk;

public class BuddyResult<T> {

	private final String mError;
	private final String mErrorMessage;
	private final int mErrorCode;

	BuddyResult(String error, int errorCode, String errorMessage) {
		mError = error;
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
	}

	public boolean getIsSuccess() {
		return mError == null;
	}

	public String getError() {
		return mError;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}

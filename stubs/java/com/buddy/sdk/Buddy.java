// Stand-in for the Buddy telemetry SDK (a telemetry backend, not rebuilt): makes the client.
package com.buddy.sdk;

import android.content.Context;

public final class Buddy {

	private Buddy() {
	}

	public static BuddyClient init(Context context, String appId, String appKey) {
		return new BuddyClient(appId, appKey);
	}
}

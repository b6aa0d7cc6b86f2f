// Stand-in for the Buddy telemetry SDK (a telemetry backend, not rebuilt): records the metric
// events and the posts it is given, and answers each call through its callback on the main thread.
package com.buddy.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BuddyClient {

	private final String mAppId;
	private final String mAppKey;
	private final List<Map<String, Object>> mRecords = new ArrayList<Map<String, Object>>();

	BuddyClient(String appId, String appKey) {
		mAppId = appId;
		mAppKey = appKey;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getAppKey() {
		return mAppKey;
	}

	public <T> void post(String path, Map<String, Object> parameters, BuddyCallback<T> callback) {
		record(path, parameters, callback);
	}

	public <T> void recordMetricEvent(String name, Map<String, Object> values, int timeoutInSeconds,
			BuddyCallback<T> callback) {
		record("/metrics/events/" + name, values, callback);
	}

	/**
	 * Each record keeps the path it was sent to and its parameters.
	 */
	public synchronized List<Map<String, Object>> getRecords() {
		return new ArrayList<Map<String, Object>>(mRecords);
	}

	private <T> void record(String path, Map<String, Object> parameters, final BuddyCallback<T> callback) {
		Map<String, Object> record = new LinkedHashMap<String, Object>(parameters);
		record.put("path", path);
		synchronized (this) {
			mRecords.add(record);
		}
		if (callback == null) {
			return;
		}
		final BuddyResult<T> result = new BuddyResult<T>(null, 0, null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.completed(result);
			}
		});
	}
}

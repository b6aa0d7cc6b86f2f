// Stand-in for the Flurry analytics SDK (an analytics service, not rebuilt): keeps the session
// key and the events it is given.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FlurryAgent {

	private static String sApiKey;
	private static int sOpenSessions;
	private static final List<String> sEvents = new ArrayList<String>();

	private FlurryAgent() {
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		sApiKey = apiKey;
		sOpenSessions++;
	}

	public static synchronized void onEndSession(Context context) {
		if (sOpenSessions > 0) {
			sOpenSessions--;
		}
	}

	public static synchronized void logEvent(String event) {
		sEvents.add(event);
	}

	public static synchronized String getApiKey() {
		return sApiKey;
	}

	public static synchronized List<String> getEvents() {
		return new ArrayList<String>(sEvents);
	}
}

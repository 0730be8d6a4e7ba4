/*
 * Stand-in for FlurryAgent of the Flurry analytics SDK (not served by any package registry).
 * Only the methods the app calls; nothing is recorded or sent.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public class FlurryAgent {

	public static void setReportLocation(boolean reportLocation) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
	}
}

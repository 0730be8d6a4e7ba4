package com.solvito.android.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * Initializes and configures the app for use with Flurry library.
 *
 */
public class FlurryConfig {

	/*
	 * In debug mode the debug key is used, otherwise the release key.
	 */
	private static boolean debugMode = false;
	private static String releaseKey = "";
	private static String debugKey = "";
	private static boolean reportLocation = false;

        /**
         * Set only in startFlurry, so it reflects the orientation at session start and not later
         * rotations.
         */
        protected static boolean deviceInLandscapeOrientation;

	public static void setDebugMode(boolean flag) {
		debugMode = flag;
	}

	public static void setReleaseKey(String key) {
		releaseKey = key;
	}

	public static void setDebugKey(String key) {
		debugKey = key;
	}

	public static void setReportLocation(boolean reportLocation) {
		FlurryConfig.reportLocation = reportLocation;
	}

	/**
	 * Prepares and starts a flurry session.
	 *
	 * @param context
	 */
	public static void startFlurry(Context context) {
		// The flags and keys are read at each call, so the setters must run before the session
		// starts.
		FlurryAgent.setReportLocation(reportLocation);
		FlurryAgent.onStartSession(context, (debugMode ? debugKey : releaseKey));
		deviceInLandscapeOrientation =
				ScreenUtils.isInLandscapeOrientation(context);
	}

	/**
	 * Closes a flurry session.
	 *
	 * @param context
	 */
	public static void endFlurry(Context context) {
		FlurryAgent.onEndSession(context);
	}
}

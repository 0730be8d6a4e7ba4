package com.solvito.android.analytics;

/**
 * Destination for analytics events and screen views, set on Analytics.
 */
public interface Logger {

	/**
	 * Write the current event to the analytics logger
	 * @param event
	 */
	public void writeEvent(Event event);
	
	/**
	 * Track a screen viewing event
	 * @param screenName The human readable screen name e.g "search"
	 */
	public void trackScreen(String screenName);

}

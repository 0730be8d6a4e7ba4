/*
 * Process-wide singleton that forwards events to two swappable Logger slots, external and
 * internal, with screen tracking going only to the external one. A logger must be set before its
 * log method is called. wipe clears both slots and drops the instance, so the next
 * getSharedInstance builds a fresh one.
 */
package com.solvito.android.analytics;

public class Analytics {

	private static Analytics sharedInstance;
	
	private Logger external;
	private Logger internal;

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public synchronized static Analytics getSharedInstance() {
		if (null == sharedInstance) {
			sharedInstance = new Analytics();
		}
		return sharedInstance;
	}
	
	public void setExternalLogger(Logger logger) {
		this.external = logger;
	}
	
	public void logExternalEvent(Event event) {
		this.external.writeEvent(event);
	}
	
	public void setInternalLogger(Logger logger) {
		this.internal = logger;
	}
	
	public void logInternalEvent(Event event) {
		this.internal.writeEvent(event);
	}
	
	public void trackScreen(String screenName) {
		this.external.trackScreen(screenName);
	}

	static void wipe() {
		getSharedInstance().setExternalLogger(null);
		getSharedInstance().setInternalLogger(null);
		sharedInstance = null;
	}
	
}

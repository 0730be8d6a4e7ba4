/*
 * Logger that keeps only the latest event and screen name in memory, overwriting earlier ones, so
 * they can be read back through its getters. Both are null until first written.
 */
package com.solvito.android.analytics;

public class MemoryLogger implements Logger {

	private Event lastEvent;
	private String lastScreenTracked;
	
	@Override
	public void writeEvent(Event event) {
		this.lastEvent = event;
	}
	
	@Override
	public void trackScreen(String screenName) {
		this.lastScreenTracked = screenName;
	}
	
	public Event getlastEvent() {
		return this.lastEvent;
	}
	
	public String getLastScreenTracked() {
		return this.lastScreenTracked;
	}

}

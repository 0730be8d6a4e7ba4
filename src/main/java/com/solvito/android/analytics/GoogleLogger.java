/*
 * Sends Event data to Google Analytics through the supplied Tracker, mapping category to category,
 * subCategory to action, and passing label and value through.
 */
package com.solvito.android.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleLogger implements Logger {

	private final Tracker tracker;

    public GoogleLogger(Tracker tracker) {
        this.tracker = tracker;
    }

	/**
	 * Log an event to the Google Analytics service
	 */
	@Override
	public void writeEvent(Event event) {
		
		this.tracker.send(new HitBuilders.EventBuilder()
			.setCategory(event.getCategory())
			.setAction(event.getSubCategory())
			.setLabel(event.getLabel())
			.setValue(event.getValue())
			.build());
	}

	@Override
	public void trackScreen(String screenName) {
		// The screen name is set on the tracker before the app-view hit is built, so that hit and
		// later ones carry it.
		this.tracker.setScreenName(screenName);
		this.tracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
}

package com.solvito.android.analytics;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryLogger implements Logger {

	/**
	 * Log an event to the Flurry analytics service
	 */
	@Override
	public void writeEvent(Event event) {
		
		// The event's own map, when present, is passed to the hook and changed in place. A fresh
		// map is used only when it is null.
		Map<String, String> customParameters = event.customParameters;

        if (customParameters == null) {
            customParameters = new HashMap<String, String>();

        }

        // Allow implementation classes to add custom parameters to customParameters:
        addToEventParameters(customParameters);

        // Only the category becomes the event name.
        FlurryAgent.logEvent(event.getCategory(), customParameters);
		
	}

	protected void addToEventParameters(Map<String, String> hashMap) {}

	/* 
	 * No need to use this for Flurry
	 */
	@Override
	public void trackScreen(String screenName) {}
	
}

/*
 * Runs app-wide setup once per process when the Application is created. It initialises the
 * database, connects analytics to Google Analytics, sends a total-percentage event, and then
 * initialises study-plan notifications.
 */
package com.solvito.android.sqastudyplanner;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.solvito.android.analytics.Analytics;
import com.solvito.android.analytics.GoogleLogger;
import com.solvito.android.sqastudyplanner.Analytics.StudyPlannerTracker;
import com.solvito.android.sqastudyplanner.Analytics.TotalPercentageEventLogger;
import com.solvito.android.sqastudyplanner.Database.DatabaseInitialiser;
import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Notifications.StudyPlanNotificationsInitialiser;

public class StudyPlannerApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		performAppInit();
	}

	private void performAppInit() {
		// Runs before EntityLoader is used below, so the loader's work happens after database
		// setup.
		DatabaseInitialiser.initialise(this);
		
		EntityLoader loader = EntityLoader.getInstance();
		initAnalytics(loader);
		
		StudyPlanNotificationsInitialiser.initialise(this);
	}

	private void initAnalytics(EntityLoader loader) {
		Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics);
		
		GoogleLogger externalLogger = new GoogleLogger(tracker); 
		// The external logger is registered before the event is sent on the next line.
		Analytics.getSharedInstance().setExternalLogger(externalLogger);
		new TotalPercentageEventLogger(loader, new StudyPlannerTracker()).send();
	}
}

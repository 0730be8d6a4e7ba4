/*
 * Counts the stored exam sessions marked completed and reports the completed share as a startup
 * percentage event through StudyPlannerTracker.
 */
package com.solvito.android.sqastudyplanner.Analytics;

import analytics.PercentageGenerator;

import com.solvito.android.sqastudyplanner.Database.EntityLoader;
import com.solvito.android.sqastudyplanner.Model.ExamSession;

import java.util.List;

public class TotalPercentageEventLogger {

	private final EntityLoader entityLoader;
	private final StudyPlannerTracker tracker;

	public TotalPercentageEventLogger(EntityLoader entityLoader, StudyPlannerTracker tracker) {
		this.entityLoader = entityLoader;
		this.tracker = tracker;
	}
	
	/**
	 * A null session list returns without logging. Only completed == 1 counts, so 3 completed
	 * sessions out of 4 pass calculate(3, 4).
	 */
	public void send() {
		List<ExamSession> sessions = entityLoader.getExamSessions();
		if (null == sessions) {
			return;
		}
		int totalNumberOfSessions = sessions.size();
		int numberCompleted = 0;
		for(ExamSession session : sessions) {
			if (session.completed == 1) {
				numberCompleted ++;
			}
		}
		String percentage = PercentageGenerator.calculate(numberCompleted, totalNumberOfSessions);
		tracker.sendPercentageSessionsCompleteOnLoad(percentage);
	}
}

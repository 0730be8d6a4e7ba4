package com.solvito.android.sqastudyplanner.PlanBuilder;

import com.solvito.android.sqastudyplanner.Model.StudyPlan;

import java.util.Date;

/**
 * A Study Plan Builder
 */
public interface PlanBuilder {
    /**
     * Builds the given plan.
     *
     * This method is a blocking call and might take a while to return.  You
     * will want to call it from a background thread.  If you want to cancel
     * building a plan before it completes, use cancelBuild()
     *
     * @param studyPlan The plan to build
     * @param todayDate the date considered to be today.
     *
     * @return true if the plan was built successfully.  You might get false
     *         if the build was cancelled.
     */
    boolean buildPlan(StudyPlan studyPlan, Date todayDate);

    /**
     * Used to cancel a build currently in progress
     */
    void cancelBuild();
}

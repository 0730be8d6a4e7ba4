package com.solvito.android.sqastudyplanner.PlanBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a class that tracks some amount of time spent studying against particular
 * exams or subjects.
 */
public class StudyTimeTracker {

    /**
     * In the plan builder, keys are exam full names or subject names. Values may be negative.
     */
    Map<String, Long> timeTracker = new HashMap<>();

    /**
     * Adds times to the tracker
     */
    public void addStudyTime(long studyTime, String key) {
        // A missing key counts as zero, so the first add stores the amount as given.
        timeTracker.put(key, studyTimeForKey(key) + studyTime);
    }

    /**
     * Gets study time for the given key
     */
    public long studyTimeForKey(String key) {
        Long existingStudyTime = timeTracker.get(key);

        return existingStudyTime != null ? existingStudyTime : 0;
    }

    /**
     * Gets the total study time for all keys
     */
    public int totalStudyTime() {
        int total = 0;
        for (Long studyTime : timeTracker.values()) {
            // The compound assignment narrows each running sum to int. Negative entries lower the
            // total.
            total += studyTime;
        }

        return total;
    }

    /**
     * Checks if there is 'available' time in this study time tracker by key
     *
     * @param key
     * @return true if there if there is still time for this key
     */
    public boolean hasStudyTimeForKey(String key) {
        // Zero or a negative amount means no time is left.
        return studyTimeForKey(key) > 0;
    }

    /**
     * Study time delta offset between an externally specified other time tracker.
     *
     * @param key the name to calculate the study time for
     * @param otherTracker the target study time
     * @return otherTracker.studyTimeForKey(key) - studyTimeForKey(key)
     */
    public long studyTimeOffsetForKey(String key, StudyTimeTracker otherTracker) {
        long otherStudyTime = otherTracker.studyTimeForKey(key);
        long thisStudyTime = studyTimeForKey(key);
        // Positive when this tracker is behind the other one.
        return otherStudyTime - thisStudyTime;
    }

    /**
     * Removes the specified amount of study time for the given key
     */
    public void removeStudyTime(long studyTime, String key) {
        // Removing can leave a negative amount, because no floor is applied.
        addStudyTime(-1 * studyTime, key);
    }
}

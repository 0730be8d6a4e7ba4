/*
 * Resolves an integer string resource id to its text.
 */
package com.solvito.android.sqastudyplanner.Activities.studyguide;

public interface StringRetriever {

    public String getString(int stringResId);
}

/*
 * Adapts an Activity to StringRetriever, so string resource ids are resolved through that
 * activity's getString.
 */
package com.solvito.android.sqastudyplanner.Activities.studyguide;

import android.app.Activity;

public class AndroidStringDecoder implements StringRetriever {

    private final Activity activity;

    public AndroidStringDecoder(Activity activity) {
        this.activity = activity;
    }

    @Override
    public String getString(int stringResId) {
       return activity.getString(stringResId);
    }
}

/*
 * Opens a web page inside the app's own WebViewActivity. launchWebView puts the URL and title into
 * the Intent as extras, records the title with the analytics tracker, and then starts the activity
 * from the stored context.
 */
package com.solvito.android.sqastudyplanner.mvc;

import android.content.Context;
import android.content.Intent;

import com.solvito.android.sqastudyplanner.Activities.WebViewActivity;
import com.solvito.android.sqastudyplanner.Analytics.StudyPlannerTracker;

import mvp.views.ResourcesView;

public final class ResourcesWebViewLauncher implements ResourcesView {

    private final Context context;

    public ResourcesWebViewLauncher(Context context) {
        this.context = context;
    }

    @Override
    public void launchWebView(String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_URL_TO_LAUNCH, url);
        intent.putExtra(WebViewActivity.EXTRA_TITLE, title);

        // A new tracker is made on each call, and the event is recorded before startActivity runs.
        StudyPlannerTracker tracker = new StudyPlannerTracker();
        tracker.loadedStudyGuide(title);

        context.startActivity(intent);
    }
}

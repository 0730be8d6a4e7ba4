// Stand-in for Google Analytics for Android (not served by any package registry): only the members
// the app calls. It sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics
{
    private static final GoogleAnalytics instance = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context)
    {
        return instance;
    }

    public Tracker newTracker(int configResId)
    {
        return new Tracker();
    }
}

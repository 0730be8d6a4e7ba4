// Stand-in for Google Analytics for Android (not served by any package registry): only the members
// the app calls. It sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker
{
    public void send(Map<String, String> hit)
    {
    }

    public void setScreenName(String screenName)
    {
    }
}

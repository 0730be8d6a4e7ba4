// Stand-in for Google Analytics for Android (not served by any package registry): only the members
// the app calls. The hits it builds are empty and go nowhere.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders
{
    public static class EventBuilder
    {
        public EventBuilder setCategory(String category)
        {
            return this;
        }

        public EventBuilder setAction(String action)
        {
            return this;
        }

        public EventBuilder setLabel(String label)
        {
            return this;
        }

        public EventBuilder setValue(long value)
        {
            return this;
        }

        public Map<String, String> build()
        {
            return new HashMap<>();
        }
    }

    public static class AppViewBuilder
    {
        public Map<String, String> build()
        {
            return new HashMap<>();
        }
    }
}

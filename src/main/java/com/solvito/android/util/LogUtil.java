package com.solvito.android.util;

import com.solvito.util.Log;

/*
 * This class exists solely for backwards compatibility.  Use Log.generateTag in com.solvito.util instead
 */
@Deprecated
public class LogUtil {
    /**
     * Delegates unchanged to Log.generateTag with the same arguments.
     */
    public static String generateTag(String applicationName, Class location) {
        return Log.generateTag(applicationName, location);
    }
}

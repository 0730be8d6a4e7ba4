/*
 * Formats dates with the device user's date format settings through
 * android.text.format.DateFormat. It picks the long, medium or default format from a
 * java.text.DateFormat style constant, and can put the abbreviated weekday name in front.
 */
package com.solvito.android.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils extends com.solvito.util.DateUtils {

    /**
     * Format the given date as a medium string, depending on the user's settings.
     */
    public static String getDateAsString(Context context, Date date) {
        return getDateAsString(context, date, DateFormat.MEDIUM);
    }

    public static String getDateAsString(Context context, Date date, int pattern) {
        DateFormat format;

        // LONG and MEDIUM map to their Android counterparts; any other value, including SHORT or
        // FULL, falls to getDateFormat.
        switch (pattern) {
            case DateFormat.LONG:
                format = android.text.format.DateFormat.getLongDateFormat(context.getApplicationContext());
                break;
            case DateFormat.MEDIUM:
                format = android.text.format.DateFormat.getMediumDateFormat(context.getApplicationContext());
                break;
            default:
                format = android.text.format.DateFormat.getDateFormat(context.getApplicationContext());
                break;
        }
        return format.format(date);
    }
    
    /**
     * Format the given date as a medium string prefixed with the short day name.
     */
    public static String getMediumDateWithDayShortName(Context context, Date date) {
        String dayName = getDayShortName(date);
        return dayName + " " + getDateAsString(context, date, DateFormat.MEDIUM);
    }
    
    private static String getDayShortName(Date date) {
        // With no locale argument this uses the default locale and time zone, and a new formatter
        // is built on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE");
        return sdf.format(date);
    }
}

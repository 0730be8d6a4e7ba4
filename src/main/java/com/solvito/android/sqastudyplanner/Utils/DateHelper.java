/*
 * Static date helpers built on GregorianCalendar and SimpleDateFormat, all using the device's
 * default time zone and locale.
 */
package com.solvito.android.sqastudyplanner.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateHelper {
    /**
     * Returns Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday.
     */
    public static int dayOfWeek(Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    // Get start of day
    public static Date getStartOfDate(Date date) {
        // Clearing hour, minute, second and millisecond maps, for example, 14:35:20.123 to
        // 00:00:00.000 on the same local day.
        Calendar dateAtMidnight = new GregorianCalendar();
        dateAtMidnight.setTime(date);
        dateAtMidnight.set(Calendar.HOUR_OF_DAY, 0);
        dateAtMidnight.set(Calendar.MINUTE, 0);
        dateAtMidnight.set(Calendar.SECOND, 0);
        dateAtMidnight.set(Calendar.MILLISECOND, 0);
        return dateAtMidnight.getTime();
    }

    public static String getDateAsString(Date d) {
        // Gives the full weekday name, the unpadded day of month, the full month name and a
        // four-digit year, with names in the default locale.
        DateFormat df = new SimpleDateFormat("EEEE d MMMM yyyy");
        return df.format(d).toString();
    }

}

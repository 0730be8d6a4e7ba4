/*
 * Returns Calendar.getInstance: the current time in the default time zone and locale.
 */
package com.solvito.util.dates;

import java.util.Calendar;

public class DefaultCalendarFactory implements CalendarFactory {
    @Override
    public Calendar create() {
        return Calendar.getInstance();
    }
}

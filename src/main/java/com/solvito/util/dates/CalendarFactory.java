/*
 * One-method source of Calendar instances; implementations choose which calendar create returns.
 */
package com.solvito.util.dates;

import java.util.Calendar;

public interface CalendarFactory {
    public Calendar create();
}

/*
 * Static helpers for date arithmetic and comparison on java.util.Date, built on Calendar, plus the
 * Boundaries and TimeUnit enums that choose whether endpoints count and which unit to return.
 * Methods that take a Calendar change it through setTime, add or set and leave it changed. Some of
 * them replace a null Calendar with a fresh default-zone one; the three-argument countDayPeriods
 * and createDate do not. Day counts go through getUnixDay, which shifts epoch milliseconds by the
 * zone offset before splitting them into whole days, so the counts follow local midnights rather
 * than 24-hour spans.
 */
package com.solvito.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtils {
	private static final int MILLISECS_PER_DAY = 1000 * 60 * 60 * 24;
	
	static SimpleDateFormat timeFormat;
	
	public static String getDateAsTimeString(Date date) {
		// The formatter is created on first use and shared afterwards, and it keeps the default
		// time zone that was in force when it was built.
		if ( timeFormat == null ) {
			timeFormat =new SimpleDateFormat("HH:mm");
		}
		return timeFormat.format(date);
	}
	
	public static Date getDateByAddingDays (Date date, int noOfDays) {
		return getDateByAddingDays(null, date, noOfDays);
	}
	
	/**
	 * A null cal makes getDateByAddingDateUnit use a fresh default Calendar.
	 */
	public static Date getDateByAddingDays (Calendar cal, Date date, int noOfDays) {
		return getDateByAddingDateUnit(cal, date, Calendar.DATE, noOfDays);
	}

	public static Date getDateByAddingDateUnit(Date date, int dateUnit, int noOfDateUnits) {
		return getDateByAddingDateUnit(Calendar.getInstance(), date, dateUnit, noOfDateUnits);
	}
	
	public static Date getDateByAddingDateUnit(Calendar cal, Date date, int dateUnit, int noOfDateUnits) {
		if (cal == null) {
			cal = Calendar.getInstance();
		}
		// Because setTime is followed by add, the Calendar's own zone and rules decide rollovers:
		// adding one MONTH to the 31st of January clamps to the last day of February.
		cal.setTime(date);
		cal.add(dateUnit, noOfDateUnits);
		return cal.getTime();
	}
	
	public static Date startOfToday () {
		return getDateWithoutTimeComponent(
				new Date());
	}
	
	public static Date startOfTomorrow() {
		return getDateByAddingDays(startOfToday(), 1);
	}
	
	/**
	 * The extra day is left off, so two instants on the same local day give 0.
	 */
	public static long countDayPeriods (Date earlierDate, Date laterDate) {
		return countDayPeriods(earlierDate, laterDate, false);
	}
	
	/**
	 * Steps the Calendar forward one day at a time from earlierDate and counts the steps until the
	 * stepped time is no longer before laterDate. The result is 0 unless laterDate falls on a
	 * later local day. For example, 10:00 on the 1st to 09:00 on the 3rd gives 2. The passed
	 * Calendar is left at the last stepped time.
	 */
	public static long countDayPeriods(Calendar cal, Date earlierDate, Date laterDate) {
		
		cal.setTime(laterDate);
		int laterYear = cal.get(Calendar.YEAR);
		int laterDay = cal.get(Calendar.DAY_OF_YEAR);
		
		cal.setTime(earlierDate);
		int earlierYear = cal.get(Calendar.YEAR);
		int earlierDay = cal.get(Calendar.DAY_OF_YEAR);
		
		long result = 0;

		if (laterYear > earlierYear || (laterYear == earlierYear && laterDay > earlierDay)) {
			Date tempDate;
			do {
				cal.add(Calendar.DAY_OF_YEAR, 1);
				tempDate = cal.getTime();
				
				++result;
			}while (laterDate.after(tempDate));
		}
		
		return result;
	}
	
	public static long countDayPeriods (Date earlierDate, Date laterDate, boolean nonLocalisedForLoop) {
		return countDayPeriods(earlierDate, laterDate, TimeZone.getDefault(), nonLocalisedForLoop);
	}
	
	/**
	 * Counts local calendar days regardless of time of day. Monday to Wednesday gives 2, or 3 when
	 * nonLocalisedForLoop adds one. A laterDate on an earlier day gives a negative count.
	 */
	public static long countDayPeriods (Date earlierDate, Date laterDate, TimeZone timeZone, boolean nonLocalisedForLoop) {
		long earlierDatesUnixTime = getUnixDay(earlierDate, timeZone);
		long laterDatesUnixTime = getUnixDay(laterDate, timeZone);
		
		long daysBetweenCount = laterDatesUnixTime - earlierDatesUnixTime;
		
		daysBetweenCount += nonLocalisedForLoop ? 1 : 0;
		
		return daysBetweenCount;
	}
	
	public static long getUnixDay(Date date) {
		return getUnixDay(date, TimeZone.getDefault());
	}
	
	public static long getUnixDay(Date date, TimeZone zone) {
		// The offset for this instant, daylight saving included, moves the epoch time onto local
		// wall-clock time before it is divided into days.
		long timeOffset = zone.getOffset(date.getTime());
		
		// Dividing as a double and flooring keeps instants before the epoch on the earlier day: -1
		// ms in UTC gives day -1, where integer division would give 0.
		long unixTime = (long)Math.floor(((double) (date.getTime() + timeOffset)) / MILLISECS_PER_DAY);
		
		return unixTime;
	}

	public static Date getDateWithoutTimeComponent(Date actual) {
		return getDateWithoutTimeComponent(actual, TimeZone.getDefault());
	}
	
	public static Date getDateWithoutTimeComponent (Date actual, TimeZone timeZone) {
		// Setting the zone before setTime makes the fields, and so the cleared midnight, refer to
		// that zone rather than the default.
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTimeZone(timeZone);
		cal.setTime(actual);
		
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		return cal.getTime();
	}
	
	/* Keeps the time of day only; year and month are cleared and the day is set to the 1st,
	 * giving 1 January of the default year
	 */
	public static Date getTimeComponent (Date actual) {
		Calendar cal = GregorianCalendar.getInstance();
		
		cal.setTime(actual);

		cal.clear(Calendar.YEAR);
		cal.clear(Calendar.MONTH);
		
		cal.set(Calendar.DAY_OF_MONTH, 1);

		return cal.getTime();
	}
	
	/**
	 * A fresh Calendar is used here, so the comparison happens in the default zone.
	 */
	public static boolean datesAreForSameDay( Date date, Date date2 ) {
		return datesAreForSameDay(date, date2, Calendar.getInstance());
	}
	
	public static boolean datesAreForSameDay( Date date, Date date2, Calendar cal ) {
		if ( cal == null ) {
			cal = Calendar.getInstance();
		}
		
		// The same Calendar is reused for both dates and is left set to date2.
		cal.setTime(date);
		
		int day = cal.get(Calendar.DAY_OF_YEAR);
		int year_day1 = cal.get(Calendar.YEAR);
		
		cal.setTime(date2);
		
		int day2 = cal.get(Calendar.DAY_OF_YEAR);
		int year_day2 = cal.get(Calendar.YEAR);
		
		return day == day2 && year_day1 == year_day2;		
	}
	
	public static boolean isDateBetweenDates(Date date, Date earlierDate, Date laterDate, Boundaries boundary) {
	    boolean result = false;
	    switch (boundary) {
	        case INCLUSIVE_INCLUSIVE:
	            // Date.equals compares milliseconds, so "equals or before" means not after, which
	            // makes the end inclusive.
	            result = (earlierDate.equals(date) || earlierDate.before(date)) && (date.equals(laterDate) || date.before(laterDate));
	            break;
	        case INCLUSIVE_EXCLUSIVE:
	            result = (earlierDate.equals(date) || earlierDate.before(date)) && (date.before(laterDate));
	            break;
	        case EXCLUSIVE_INCLUSIVE:
                result = earlierDate.before(date) && (date.equals(laterDate) || date.before(laterDate));
                break;
	        case EXCLUSIVE_EXCLUSIVE:
	        default:
	            result = earlierDate.before(date) && date.before(laterDate);
	    }
	    return result;
	}
	
	public static boolean isTimeBetweenTimes(Date date, Date earlierDate, Date laterDate, Boundaries boundary) {

	    // All three times are moved onto the same base day, so only the time of day is compared. A
	    // window that crosses midnight, such as 22:00 to 02:00, has its earlier time after its
	    // later time and so contains no time at all.
	    Date time = getTimeComponent(date);
	    Date earlierTime = getTimeComponent(earlierDate);
	    Date laterTime = getTimeComponent(laterDate);
	    	    
	    return isDateBetweenDates(time, earlierTime, laterTime, boundary);
	}
    
	public static long getTimeInterval(Date start, Date end, TimeUnit intervalToReturn) {
	    long result = -1;
	    // A negative interval means end is before start. The larger units divide with truncation
	    // toward zero, so 90 minutes asked for in HOURS gives 1 and minus 90 minutes gives -1.
	    long unknownInterval =  end.getTime() - start.getTime();
	    
	    switch (intervalToReturn) {
	    case NANOSECONDS:
	        result = unknownInterval * 1000 * 1000;
	        break;
	    case MICROSECONDS:
	        result = unknownInterval * 1000;
	        break;
        case MILLISECONDS:
            result = unknownInterval;
            break;
        case SECONDS:
            result = unknownInterval / 1000;
            break;
        case MINUTES:
            result = unknownInterval / 1000 / 60;
            break;
        case HOURS:
            result = unknownInterval / 1000 / 60 / 60;
            break;
        case DAYS:
            result = unknownInterval / 1000 / 60 / 60 / 24;
            break;
        }
	    
	    return result;
	}
	
	public static Date getEarliestDate(Date date1, Date date2) {
	    // When the two dates are equal, date2 is returned.
	    return date1.before(date2) ? date1 : date2;
	}
	
	public static Date getLatestDate(Date date1, Date date2) {
	    // When the two dates are equal, date2 is returned.
	    return date1.after(date2) ? date1 : date2;
	}
	
	@Deprecated
	public static Date createDate(int day, int month, int year) {
		return createDate(day, month, year, Calendar.getInstance());
	}
	public static Date createDate(int day, int month, int year, Calendar cal) {
		
		// Starting from today's midnight in the default zone clears the time fields before the
		// date fields are set. month is Calendar's zero-based value, so createDate(5, 0, y, cal)
		// gives the 5th of January of year y.
		cal.setTime(startOfToday());
		
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, day);
		
		return cal.getTime();
		
	}
	
	/**
	 * The first word applies to earlierDate and the second to laterDate.
	 */
	public enum Boundaries {INCLUSIVE_INCLUSIVE, INCLUSIVE_EXCLUSIVE, EXCLUSIVE_INCLUSIVE, EXCLUSIVE_EXCLUSIVE}
	public enum TimeUnit {NANOSECONDS, MICROSECONDS, MILLISECONDS, SECONDS, MINUTES, HOURS, DAYS}
}

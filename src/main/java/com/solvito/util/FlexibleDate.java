/*
 * A date whose day, month or year, or the whole of it, may be left open, held as a Calendar from a
 * replaceable static factory together with a bit set of FLAG_ constants. The comparison methods
 * widen the date to the earliest and latest instants it could stand for, using
 * getMinPossibleDateFromFlexibleDate and getMaxPossibleDateFromFlexibleDate, and then test those
 * bounds. The "is" methods need the whole range to pass the test, while the "can be" methods need
 * only part of it. canBeSameDateAsFlexibleDate instead compares field by field and skips any field
 * that is open on either side, and toString prints open parts as question marks.
 */
package com.solvito.util;

import com.solvito.util.dates.CalendarFactory;
import com.solvito.util.dates.DefaultCalendarFactory;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A date whose day, month or year (or all of it) may be left open
 *
 */
public class FlexibleDate implements Serializable{
	
    /**
     * The flags are distinct powers of two, so they combine with |, and flags of 0 mean a fully
     * fixed date.
     */
    public static final int FLAG_FLEXIBLE_DAY = 1;
    public static final int FLAG_FLEXIBLE_MONTH = 2;
    public static final int FLAG_FLEXIBLE_YEAR = 4;
    /**
     * When set, toString, the range bounds and the same-day check treat the value as any date,
     * whatever other flags are set.
     */
    public static final int FLAG_FLEXIBLE_ANYTIME = 8;
    
    private static final long serialVersionUID = -5888516803658982898L;

    /**
     * Creates the calendar backing each new instance; can be replaced via setCalendarFactory
     */
    private static CalendarFactory calendarFactory = new DefaultCalendarFactory();
    
    /**
     * Only instances created after this call get a Calendar from the new factory; existing ones
     * keep theirs.
     */
    public static void setCalendarFactory(CalendarFactory newCalendarFactory) {
    	calendarFactory = newCalendarFactory;
    }
    
    private static final String UI_DATE_FORMAT_YEAR = "yyyy";
    private static final String UI_DATE_FORMAT_MONTH = "MM";
    private static final String UI_DATE_FORMAT_DAY = "dd";

    /**
     * These formatters are shared by all instances and carry the default zone from class load, so
     * the fields toString prints follow that zone rather than the Calendar's.
     */
    private static final DateFormat dateFormatterYear = new SimpleDateFormat(UI_DATE_FORMAT_YEAR);
    private static final DateFormat dateFormatterMonth = new SimpleDateFormat(UI_DATE_FORMAT_MONTH);
    private static final DateFormat dateFormatterDay = new SimpleDateFormat(UI_DATE_FORMAT_DAY);

    private Calendar date;
    private int flags;
    
    public FlexibleDate(Date newDate) {
    	this(newDate, 0);
    }
    
    public FlexibleDate(long newDate) {
    	this(new Date(newDate), 0);
    }

    /**
     * The Calendar takes the instant of newDate, so changing newDate later does not affect this
     * instance, and newFlags is stored as given.
     */
    public FlexibleDate(Date newDate, int newFlags) {
    	date = calendarFactory.create();
        date.setTime(newDate);
        flags = newFlags;
    }

    /**
     * This returns the backing Calendar itself, so changes made through it alter this instance.
     */
    public Calendar getCalendar() {
        return date;
    }
    
    public Date getDate() {
    	return date.getTime();
    }

    public void setFlag(int newFlag) {
        flags |= newFlag;
    }

    /**
     * XOR clears the bits only after isFlagSet has confirmed that all of them are set. For a
     * combined argument such as DAY|MONTH, nothing changes unless both are set.
     */
    public void removeFlag(int flag) {
        if (isFlagSet(flag)) {
            flags ^= flag;
        }
    }

    public boolean isFlagSet(int flagToCheck) {
        // True only when every bit of flagToCheck is set, so isFlagSet(0) is always true.
        return ((flags & flagToCheck) == flagToCheck);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        
        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                result = false;
            } else {

	            FlexibleDate that = (FlexibleDate) o;

	            if (flags != that.flags) {
	            	result = false;
	            } else if (date != null ? !date.getTime().equals(that.date.getTime()) : that.date != null) {
	            	result = false;
	            }
        	}
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = flags;
        result = 31 * result + (date != null ? date.hashCode() : 0);
        return result;
    }
    
    public boolean isSameDayAsDate(Date sameDate) {
    	// The plain Date is wrapped with no flags, so only this instance's open fields are
    	// skipped.
    	return isSameDayAsDate(new FlexibleDate(sameDate));
    }
    
    public boolean isSameDayAsDate(FlexibleDate sameDate) {
        boolean result = false;
        
        if (sameDate != null) {
        	result = canBeSameDateAsFlexibleDate(sameDate);
        }

        return result;
    }
    
    public boolean canBeSameDateAsFlexibleDate(FlexibleDate newFlexDate) {

        boolean result = false;
        
        if (newFlexDate != null) {
	        // If either side is fully open, it matches anything.
	        if (newFlexDate.isFlagSet(FLAG_FLEXIBLE_ANYTIME) || isFlagSet(FLAG_FLEXIBLE_ANYTIME)) {
	        	result = true;
	        } else {
	            // only fields fixed on both dates are compared
	            int allFlags = newFlexDate.flags | flags;
	            // Example: this instance has its day open (1) and the other has its month open
	            // (2); allFlags is 3, so only the year is compared.
	            int flagsToCheck = ~allFlags;
	
	            // Each Calendar's own field values are compared and time of day is ignored. The
	            // chain stops at the first mismatch and returns true only when every compared
	            // field matches.
	            if ( (flagsToCheck & FLAG_FLEXIBLE_DAY) == FLAG_FLEXIBLE_DAY
	                    && !isEquivalent(newFlexDate.date, date, Calendar.DAY_OF_MONTH)) {
	                result = false;
	            } else if ((flagsToCheck & FLAG_FLEXIBLE_MONTH) == FLAG_FLEXIBLE_MONTH
	                    && !isEquivalent(newFlexDate.date, date, Calendar.MONTH)) {
	                result = false;
	            } else if ((flagsToCheck & FLAG_FLEXIBLE_YEAR) == FLAG_FLEXIBLE_YEAR
	                    && !isEquivalent(newFlexDate.date, date, Calendar.YEAR)) {
	                result = false;
	            } else {
	                result = true;
	            }
        }
        }
        
        return result;
    }
    
    private boolean isEquivalent(Calendar d1, Calendar d2, int fieldToCompare) {
    	return(d1.get(fieldToCompare) == d2.get(fieldToCompare));
    }

    /**
     * The whole range must lie before the instant. For a fixed date that bound is its own
     * Calendar, including time of day.
     */
    public boolean isEarlierThan(Date nominalDate) {
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(nominalDate);
		return getMaxPossibleDateFromFlexibleDate(this).before(cal);
	}

    public boolean isEarlierThan(FlexibleDate other) {
		// The latest this date could be must come before the earliest the other could be.
		return getMaxPossibleDateFromFlexibleDate(this).before(other.getMinPossibleDateFromFlexibleDate(other));
    }

    public boolean canBeEarlierThan(Date date) {
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(date);
        return getMinPossibleDateFromFlexibleDate(this).before(cal);
    }

    public boolean canBeEarlierThan(FlexibleDate other) {
		// The earliest this date could be must come before the latest the other could be.
		return getMinPossibleDateFromFlexibleDate(this).before(other.getMaxPossibleDateFromFlexibleDate(other));
    }

    public boolean isLaterThan(Date date) {
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(date);
        return getMinPossibleDateFromFlexibleDate(this).after(cal);
    }

    public boolean isLaterThan(FlexibleDate other) {
        return getMinPossibleDateFromFlexibleDate(this).after(other.getMaxPossibleDateFromFlexibleDate(other));
    }

    public boolean canBeLaterThan(Date date) {
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(date);
        return getMaxPossibleDateFromFlexibleDate(this).after(cal);
    }

    public boolean canBeLaterThan(FlexibleDate other) {
        return getMaxPossibleDateFromFlexibleDate(this).after(other.getMinPossibleDateFromFlexibleDate(other));
    }


    public boolean isBetweenTheDates(Date earlierDate, Date laterDate) {
    	Calendar calEarly = Calendar.getInstance();
    	calEarly.setTime(earlierDate);
    	Calendar calLate = Calendar.getInstance();
    	calLate.setTime(laterDate);
        // Both ends are strict, so a fixed date exactly equal to earlierDate or laterDate is not
        // between them.
        boolean isLaterThanEarly = getMinPossibleDateFromFlexibleDate(this).after(calEarly);
        boolean isEarlierThanLate = getMaxPossibleDateFromFlexibleDate(this).before(calLate);
        return isLaterThanEarly && isEarlierThanLate;
    }

    /**
     * True when the possible range overlaps the interval: it starts before laterDate and ends
     * after earlierDate.
     */
    public boolean canBeBetweenTheDate(Date earlierDate, Date laterDate) {
    	Calendar calEarly = Calendar.getInstance();
    	calEarly.setTime(earlierDate);
    	Calendar calLate = Calendar.getInstance();
    	calLate.setTime(laterDate);
        boolean isLaterThanEarly = getMaxPossibleDateFromFlexibleDate(this).after(calEarly);
        boolean isEarlierThanLate = getMinPossibleDateFromFlexibleDate(this).before(calLate);
        return isLaterThanEarly && isEarlierThanLate;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        
        if (isFlagSet(FLAG_FLEXIBLE_ANYTIME)) {
            result.append("????-??-??)");
        } else {

            // Example: a date in month 03 with year and day open prints "????-03-??".
            if (isFlagSet(FLAG_FLEXIBLE_YEAR)) {
                result.append("????");
            } else {
                result.append(dateFormatterYear.format(date.getTime()));
            }
            
            result.append("-");

            if (isFlagSet(FLAG_FLEXIBLE_MONTH)) {
            	result.append("??");
            } else {
                result.append(dateFormatterMonth.format(date.getTime()));
            }
            
            result.append("-");

            if (isFlagSet(FLAG_FLEXIBLE_DAY)) {
            	result.append("??");
            } else {
                result.append(dateFormatterDay.format(date.getTime()));
            }
        }

        return result.toString();
    }

    /**
     * Flags are read from this instance and fields from the argument, and every call in this class
     * passes the receiver itself. An open year or ANYTIME gives the fixed far-future bound. An
     * open month moves to December and keeps the day, an open day moves to the last day of the
     * month, and both open give the 31st of December. Every branch except the fixed one starts
     * from Calendar.getInstance, so those bounds carry the current time of day.
     */
    public Calendar getMaxPossibleDateFromFlexibleDate(FlexibleDate date) {
        Calendar cal = Calendar.getInstance();
        if (this.isFlagSet(FlexibleDate.FLAG_FLEXIBLE_ANYTIME) || this.isFlagSet(FlexibleDate.FLAG_FLEXIBLE_YEAR)) {
            cal = maxPossibleDate();
        } else  if (this.isFlagSet(FlexibleDate.FLAG_FLEXIBLE_MONTH) && this.isFlagSet(FlexibleDate.FLAG_FLEXIBLE_DAY)) {
            cal.set(date.date.get(Calendar.YEAR), Calendar.DECEMBER, 31);
        } else if (this.isFlagSet(FlexibleDate.FLAG_FLEXIBLE_MONTH) && !this.isFlagSet(FlexibleDate.FLAG_FLEXIBLE_DAY)) {
            // December has 31 days, so any fixed day from 1 to 31 stays in December.
            cal.set(date.date.get(Calendar.YEAR), Calendar.DECEMBER, date.date.get(Calendar.DAY_OF_MONTH));
        } else if (!this.isFlagSet(FlexibleDate.FLAG_FLEXIBLE_MONTH) && this.isFlagSet(FlexibleDate.FLAG_FLEXIBLE_DAY)) {
        	// last day of the month: first of the next month minus one day
            cal.set(date.date.get(Calendar.YEAR), date.date.get(Calendar.MONTH), 1);
            // Example: for February of a leap year, the 1st of February plus one month is the 1st
            // of March, and minus one day gives the 29th of February.
            cal.add( Calendar.MONTH, 1 );
            cal.add(Calendar.DAY_OF_MONTH, -1);
        } else {
            // This returns the argument's own Calendar, not a copy, so a caller that changes the
            // result changes the instance.
            cal = date.date;
        }
        return cal;
    }

    public Calendar getMinPossibleDateFromFlexibleDate(FlexibleDate date) {
        Calendar cal = Calendar.getInstance();
        if (this.isFlagSet(FlexibleDate.FLAG_FLEXIBLE_ANYTIME) || this.isFlagSet(FlexibleDate.FLAG_FLEXIBLE_YEAR)) {
            cal = minPossibleDate();
        } else if (this.isFlagSet(FlexibleDate.FLAG_FLEXIBLE_MONTH) && this.isFlagSet(FlexibleDate.FLAG_FLEXIBLE_DAY)) {
            // With both month and day open, the bound is the first day of the year.
            cal.set(date.date.get(Calendar.YEAR), Calendar.JANUARY, 1);
        } else if (this.isFlagSet(FlexibleDate.FLAG_FLEXIBLE_MONTH) && !this.isFlagSet(FlexibleDate.FLAG_FLEXIBLE_DAY)) {
            // With an open month and a fixed day, the bound starts in January and keeps the day;
            // January's 31 days fit any fixed day.
            cal.set(date.date.get(Calendar.YEAR), Calendar.JANUARY, date.date.get(Calendar.DAY_OF_MONTH));
        } else if (!this.isFlagSet(FlexibleDate.FLAG_FLEXIBLE_MONTH) && this.isFlagSet(FlexibleDate.FLAG_FLEXIBLE_DAY)) {
            // With an open day, the bound is the 1st of the fixed month.
            cal.set(date.date.get(Calendar.YEAR), date.date.get(Calendar.MONTH), 1);
        } else {
            cal = date.date;
        }
        return cal;
    }   

    public static Calendar maxPossibleDate() {
        Calendar maxPossibleDate = Calendar.getInstance();
        // A fixed epoch-millisecond value is the latest bound for dates with an open year or
        // ANYTIME.
        maxPossibleDate.setTimeInMillis(32535129600000L);
        return maxPossibleDate;
    }

    public static Calendar minPossibleDate() {
        Calendar min = Calendar.getInstance();
        // The epoch instant is the earliest bound for dates with an open year or ANYTIME.
        min.setTimeInMillis(0);
        return min;
    }
}

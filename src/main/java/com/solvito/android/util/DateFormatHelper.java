/*
 * Formats dates in the JVM default locale, keeping formatters in per-thread caches that are reset
 * whenever the default locale changes. Each public call that takes no locale first runs
 * detectDefaultLocaleChange, which refreshes the sanitised locale and drops both thread-local
 * caches. The pattern and style overloads then get this thread's map and either reuse the
 * formatter stored under that pattern or style or create one with the configured time zone. Typed
 * formats and month–year ranges go to formatter objects registered once in the static block,
 * chosen by type or by language code.
 */
package com.solvito.android.util;

import com.solvito.android.dateFormatter.DateFormatType;
import com.solvito.android.dateFormatter.DateFormatter;
import com.solvito.android.dateFormatter.DateFormatterDM;
import com.solvito.android.dateFormatter.DateFormatterDMY;
import com.solvito.android.dateFormatter.DateFormatterLongMY;
import com.solvito.android.dateFormatter.DateFormatterMY;
import com.solvito.android.dateFormatter.DateFormatterND;
import com.solvito.android.dateFormatter.DateFormatterNDM;
import com.solvito.android.dateFormatter.DateFormatterNDMY;
import com.solvito.android.dateFormatter.DateFormatter_EEEdMMMyyyy;
import com.solvito.android.dateFormatter.DateFormatter_EEEdMMMyyyyHHmm;
import com.solvito.android.dateFormatter.DateFormatter_dMMMyyyy;
import com.solvito.android.dateFormatter.RangeDateFormatter;
import com.solvito.android.dateFormatter.RangeDateFormatterMY;
import com.solvito.android.dateFormatter.RangeDateFormatterMYJaCh;
import com.solvito.android.dateFormatter.RangeDateFormatterMYKo;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DateFormatHelper {
    
    /**
     * Read only when a formatter is created, so setDefaultTimeZone affects formatters made after
     * the call, while formatters already cached keep their old zone.
     */
    private static TimeZone timeZone = TimeZone.getDefault();
    
    private static final String FORMAT_MEDIUM_WEEKDAY_NAME = "EEE";
    private static final String FORMAT_LONG_WEEKDAY_NAME = "EEEE";
    private static final String FORMAT_MEDIUM_MONTH_NAME = "MMM";
    private static final String FORMAT_LONG_MONTH_NAME = "MMMM";
    private static final String FORMAT_YEAR = "yyyy";
    
    /**
     * Last default locale seen by detectDefaultLocaleChange; it is null until the first check,
     * which forces the first setup of sanitisedLocale.
     */
    private static Locale currentDefaultLocale;
    private static Locale sanitisedLocale;    
    
    public static void setDefaultTimeZone(TimeZone timeZone) {
        DateFormatHelper.timeZone = timeZone;
    }

    /**
     * Null until first use and set back to null on a locale change, so a new ThreadLocal gives
     * every thread an empty map; the WeakReference lets the garbage collector reclaim a thread's
     * map, which the getters then replace.
     */
    private static ThreadLocal<WeakReference<HashMap<String, SimpleDateFormat>>> cacheSimpleDateFormat = null;
    private static ThreadLocal<WeakReference<HashMap<Integer, DateFormat>>> cacheDateFormat = null;

    /**
     * Builds only the holders that are missing, so calling it before every read costs little and
     * recreates them after a reset.
     */
    private synchronized static void initThreadLocalObjects() {
        if (cacheSimpleDateFormat == null) {
            cacheSimpleDateFormat = new ThreadLocal<WeakReference<HashMap<String, SimpleDateFormat>>>() {
                @Override
                protected WeakReference<HashMap<String, SimpleDateFormat>> initialValue() {
                    return new WeakReference<HashMap<String, SimpleDateFormat>>(
                            new HashMap<String, SimpleDateFormat>());
                }
            };
        }
        if (cacheDateFormat == null) {
            cacheDateFormat = new ThreadLocal<WeakReference<HashMap<Integer, DateFormat>>>() {
                @Override
                protected WeakReference<HashMap<Integer, DateFormat>> initialValue() {
                    return new WeakReference<HashMap<Integer, DateFormat>>(
                            new HashMap<Integer, DateFormat>());
                }
            };
        }
    }

    // This, getDateFormatCache and detectDefaultLocaleChange share the class lock with
    // initThreadLocalObjects, so a locale change cannot null the caches between init and read.
    private synchronized static HashMap<String, SimpleDateFormat> getSimpleDateFormatCache() {
        initThreadLocalObjects();
        WeakReference<HashMap<String, SimpleDateFormat>> cache = cacheSimpleDateFormat
                .get();
        HashMap<String, SimpleDateFormat> cacheData = null;
        if (cache != null) {
            // The map may have been reclaimed by the garbage collector; in that case this falls
            // through to building and storing a fresh map for this thread.
            cacheData = cache.get();
            if (cacheData != null)
                return cacheData;
        }

        cacheData = new HashMap<String, SimpleDateFormat>();
        cache = new WeakReference<HashMap<String, SimpleDateFormat>>(cacheData);
        cacheSimpleDateFormat.set(cache);
        return cacheData;
    }

    private synchronized static HashMap<Integer, DateFormat> getDateFormatCache() {
        initThreadLocalObjects();
        WeakReference<HashMap<Integer, DateFormat>> cache = cacheDateFormat
                .get();
        HashMap<Integer, DateFormat> cacheData = null;
        if (cache != null) {
            cacheData = cache.get();
            if (cacheData != null)
                return cacheData;
        }

        cacheData = new HashMap<Integer, DateFormat>();
        cache = new WeakReference<HashMap<Integer, DateFormat>>(cacheData);
        cacheDateFormat.set(cache);
        return cacheData;
    }

    public static String formatDate(String format, Date date) {
        detectDefaultLocaleChange();
        return formatDate(format, date, sanitisedLocale);
    }

    /**
     * The cache is keyed by pattern alone, so the locale only takes effect the first time a
     * pattern is used on this thread since the last reset; a later call with another locale reuses
     * that first formatter.
     */
    public static String formatDate(String format, Date date, Locale locale) {

        // look for cache simple date format!
        HashMap<String, SimpleDateFormat> cache = getSimpleDateFormatCache();
        if (cache.containsKey(format)) {
            SimpleDateFormat sdf = cache.get(format);
            return sdf.format(date);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(format, locale);

            // set the time zone
            sdf.setTimeZone(timeZone);

            // save in cache
            cache.put(format, sdf);

            // return formatted date.
            return sdf.format(date);
        }

    }
    
    public static String formatDate(int style, Date date) {
        detectDefaultLocaleChange();
        return formatDate(style, date, sanitisedLocale);
        }

    /**
     * Same scheme keyed by a DateFormat style constant such as SHORT, MEDIUM or LONG, using
     * getDateInstance, which formats the date part only.
     */
    public static String formatDate(int style, Date date, Locale locale) {

        // look for cached date format!
        HashMap<Integer, DateFormat> cache = getDateFormatCache();
        if (cache.containsKey(style)) {
            DateFormat df = cache.get(style);
            return df.format(date);
        } else {
            DateFormat df = DateFormat
                    .getDateInstance(style, locale);

            // set the time zone
            df.setTimeZone(timeZone);

            // save in cache
            cache.put(style, df);

            // return formatted date.
            return df.format(date);
        }

    }
    
    
    /**
     * Typed formatters looked up by DateFormatType; filled once in the static block and only read
     * afterwards.
     */
    private static Map<DateFormatType, DateFormatter> cacheDateFormatter = new HashMap<DateFormatType, DateFormatter>();
    /**
     * Month–year range formatters keyed by lower-case language code; the empty key is the fallback
     * for languages with no entry of their own.
     */
    private static Map<String, RangeDateFormatter> cacheRangeDateFormatterMY;
    
    static {
        cacheDateFormatter.put(DateFormatType.DateFormatTypeDM, new DateFormatterDM());
        cacheDateFormatter.put(DateFormatType.DateFormatTypeDMY, new DateFormatterDMY());
        cacheDateFormatter.put(DateFormatType.DateFormatTypeMY, new DateFormatterMY());
        cacheDateFormatter.put(DateFormatType.DateFormatTypeMMY, new DateFormatterLongMY());
        cacheDateFormatter.put(DateFormatType.DateFormatTypeND, new DateFormatterND());
        cacheDateFormatter.put(DateFormatType.DateFormatTypeNDM, new DateFormatterNDM());
        cacheDateFormatter.put(DateFormatType.DateFormatTypeEEEddMMMyyyy, new DateFormatter_EEEdMMMyyyy());
        cacheDateFormatter.put(DateFormatType.DateFormatTypeEEEddMMMyyyyHHmm, new DateFormatter_EEEdMMMyyyyHHmm());
        cacheDateFormatter.put(DateFormatType.DateFormatTypeddMMMyyyy, new DateFormatter_dMMMyyyy());
        cacheDateFormatter.put(DateFormatType.DateFormatTypeNDMY, new DateFormatterNDMY());
        
        
        cacheRangeDateFormatterMY = new HashMap<String, RangeDateFormatter>();
        cacheRangeDateFormatterMY.put("", new RangeDateFormatterMY());
        cacheRangeDateFormatterMY.put("ja", new RangeDateFormatterMYJaCh());
        cacheRangeDateFormatterMY.put("zh", new RangeDateFormatterMYJaCh());
        cacheRangeDateFormatterMY.put("ko", new RangeDateFormatterMYKo());
        
    }
    
    /**
     * Returns null for a type with no registered formatter; the ten registered types are given the
     * sanitised default locale.
     */
    public static String formatDate(DateFormatType type, Date date) {
        detectDefaultLocaleChange();
        return (cacheDateFormatter.containsKey(type)) ? cacheDateFormatter.get(type).formatDate(date, sanitisedLocale) : null;
    }
    
    public static String formatDateRange(DateFormatType type, Date firstDate, Date lastDate) {
        detectDefaultLocaleChange();
        
        // Only month–year ranges are handled; any other type throws, after the locale check has
        // already run.
        if (type != DateFormatType.DateFormatTypeMY) {
            // not supported
            throw new UnsupportedOperationException();
        }
        String lang = sanitisedLocale.getLanguage().toLowerCase();
        // Example: default locale ja_JP gives "ja" and the formatter shared by "ja" and "zh";
        // fr_FR gives "fr", which has no entry, so the "" formatter is used.
        return (cacheRangeDateFormatterMY.containsKey(lang)) ? cacheRangeDateFormatterMY.get(lang).formatDateRange(firstDate, lastDate) : cacheRangeDateFormatterMY.get("").formatDateRange(firstDate, lastDate);
    }

    public static String getDateAsShortString(Date date) {
        return formatDate(DateFormat.SHORT, date);
    }

    public static String getDateAsMediumString(Date date) {
        return formatDate(DateFormat.MEDIUM, date);
    }
    
    /**
     * Puts the abbreviated weekday from the EEE pattern, then one space, in front of the
     * medium-style date; both parts go through the default-locale caches.
     */
    public static String getDateAsMediumStringWithMediumDayName(Date date) {
        String mediumDayName = getMediumDayName(date);
        return mediumDayName + " " + formatDate(DateFormat.MEDIUM, date);
    }

    public static String getDateAsLongString(Date date) {
        return formatDate(DateFormat.LONG, date);
    }
    
    public static String getMediumDayName(Date date) {
        return formatDate(FORMAT_MEDIUM_WEEKDAY_NAME, date);
    }
    
    public static String getLongDayName(Date date) {
        return formatDate(FORMAT_LONG_WEEKDAY_NAME, date);
    }
    
    public static String getMediumMonthName(Date date) {
        return formatDate(FORMAT_MEDIUM_MONTH_NAME, date);
    }
    
    public static String getYearName(Date date) {
        return formatDate(FORMAT_YEAR, date);
    }
    
    public static String getLongMonthName(Date date) {
        return formatDate(FORMAT_LONG_MONTH_NAME, date);
    }
    
    /**
     * Compares with the current JVM default on every call, so a default locale changed at runtime
     * is picked up on the next formatting call, and an unchanged locale costs one equals check.
     */
    private synchronized static void detectDefaultLocaleChange() {
        if ( currentDefaultLocale == null || !currentDefaultLocale.equals(Locale.getDefault()) ) {
            // update locale
            currentDefaultLocale = Locale.getDefault();
            sanitisedLocale = sanitiseLocaleForFormatting(currentDefaultLocale);
            // clear the caches of date formatter objects
            cacheSimpleDateFormat = null;
            cacheDateFormat = null;
        }
    }
    
    /*
     * An initial sanitation function to fix few issues in the current date
     * formating logic. A locale is not considered fully valid with bad date
     * format.
     */
    private static Locale sanitiseLocaleForFormatting(Locale locale) {
        Locale sanitised = locale;

        // Language codes are compared without regard to case; "no" becomes "nb" and "in" becomes
        // "ind", both built without a country, so any country or variant of the original locale is
        // dropped.
        if (sanitised.getLanguage().equalsIgnoreCase("no")) {
            // Norwegian is formatted as Norwegian Bokmal
            sanitised = new Locale("nb");
        } else if (sanitised.getLanguage().equalsIgnoreCase("in")) {
            sanitised = new Locale("ind");
        } else {
            // Formats the current date with the full weekday pattern as a probe: a name such as
            // "Monday" fails Integer.parseInt and the locale is kept, while a purely numeric
            // result such as "2" switches to Locale.US.
            SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_LONG_WEEKDAY_NAME, locale);
            String result = sdf.format(new Date());
            try {
                Integer.parseInt(result);
                // EEEE being resolved to a numeric format is an indication that 
                // something is wrong with this sanitisedLocale. Fall back to US.
                sanitised = Locale.US;
            } catch (NumberFormatException ex) {
// all good...                
            }
        }

        return sanitised;
    }
}

/*
 * Formats weekday, day and month without a year: ja, zh and ko put the weekday in parentheses at
 * the end, and other locales lead with it.
 */
package com.solvito.android.dateFormatter;

import com.solvito.android.util.DateFormatHelper;

import java.util.Date;
import java.util.Locale;

public class DateFormatterNDM implements DateFormatter {

	public String formatDate(Date date, Locale locale) {
		if (locale.getLanguage().equalsIgnoreCase("ja") || locale.getLanguage().equalsIgnoreCase("zh")) {
			return DateFormatHelper.formatDate("MMMM" + "d日(EEE)", date, locale);
		} else if (locale.getLanguage().equalsIgnoreCase("ko")) {
			return DateFormatHelper.formatDate("MMMM" + " d일 (EEE)", date, locale);
		} else if (locale.equals(Locale.US)) {
			// US keeps the month before the day, while other locales, including non-US English,
			// put the day first.
			return DateFormatHelper.formatDate("EEE MMM, d", date, locale);
		} else {
			return DateFormatHelper.formatDate("EEE d MMM", date, locale);
		}
	}
	
}

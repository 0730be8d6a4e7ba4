/*
 * Formats the weekday and the full date: ja and zh go year-month-day with literal suffixes and a
 * weekday in parentheses, ko does the same with spaces, and other locales lead with the weekday.
 */
package com.solvito.android.dateFormatter;

import com.solvito.android.util.DateFormatHelper;

import java.util.Date;
import java.util.Locale;

public class DateFormatter_EEEdMMMyyyy implements DateFormatter {

	public String formatDate(Date date, Locale locale) {
		if (locale.getLanguage().equalsIgnoreCase("ja") || locale.getLanguage().equalsIgnoreCase("zh")) {
			return DateFormatHelper.formatDate("yyyy" + "年" + "MMMM" + "d日" + "(EEE)", date, locale);
		} else if (locale.getLanguage().equalsIgnoreCase("ko")) {
			return DateFormatHelper.formatDate("yyyy" + "년 " + "MMMM" + " d일" + " (EEE)", date, locale);
		} else if (locale.equals(Locale.US)) {
			// Only an exact Locale.US puts the month before the day.
			return DateFormatHelper.formatDate("EEE MMM d yyyy", date, locale);
		} else {
			return DateFormatHelper.formatDate("EEE d MMM yyyy", date, locale);
		}
	}
	
}

/*
 * Produces the same weekday and date layouts as DateFormatter_EEEdMMMyyyy, each followed by the
 * HH:mm hour and minute pattern.
 */
package com.solvito.android.dateFormatter;

import com.solvito.android.util.DateFormatHelper;

import java.util.Date;
import java.util.Locale;

public class DateFormatter_EEEdMMMyyyyHHmm implements DateFormatter {

	public String formatDate(Date date, Locale locale) {
		if (locale.getLanguage().equalsIgnoreCase("ja") || locale.getLanguage().equalsIgnoreCase("zh")) {
			return DateFormatHelper.formatDate("yyyy" + "年" + "MMMM" + "d日" + "(EEE) HH:mm", date, locale);
		} else if (locale.getLanguage().equalsIgnoreCase("ko")) {
			return DateFormatHelper.formatDate("yyyy" + "년 " + "MMMM" + " d일" + " (EEE) HH:mm", date, locale);
		} else if (locale.equals(Locale.US)) {
			// Only an exact Locale.US takes this branch; other English locales use the day-first
			// pattern below.
			return DateFormatHelper.formatDate("EEE MMM d yyyy HH:mm", date, locale);
		} else {
			return DateFormatHelper.formatDate("EEE d MMM yyyy HH:mm", date, locale);
		}
	}
	
}

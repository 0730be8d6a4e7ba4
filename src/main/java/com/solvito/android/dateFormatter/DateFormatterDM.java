/*
 * Formats day and month without a year, choosing the pattern by language or by exact locale before
 * calling DateFormatHelper.
 */
package com.solvito.android.dateFormatter;

import com.solvito.android.util.DateFormatHelper;

import java.util.Date;
import java.util.Locale;

public class DateFormatterDM implements DateFormatter {

	public String formatDate(Date date, Locale locale) {
		if (locale.getLanguage().equalsIgnoreCase("ja") || locale.getLanguage().equalsIgnoreCase("zh")) {
			return DateFormatHelper.formatDate("MMMM" + "d日", date, locale);
		} else if (locale.getLanguage().equalsIgnoreCase("ko")) {
			return DateFormatHelper.formatDate("MMMM" + " d일", date, locale);
		} else if (locale.equals(Locale.US)) {
			return DateFormatHelper.formatDate("MMM, d", date, locale);
		} else {
			return DateFormatHelper.formatDate("d MMM", date, locale);
		}
	}
	
}

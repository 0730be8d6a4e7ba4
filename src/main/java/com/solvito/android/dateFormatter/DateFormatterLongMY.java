/*
 * Formats month and year: ja, zh and ko put the year first with a literal year suffix, and other
 * locales use the full month name followed by the year.
 */
package com.solvito.android.dateFormatter;

import com.solvito.android.util.DateFormatHelper;

import java.util.Date;
import java.util.Locale;

/**
 * Date Month-Year format
 */
public class DateFormatterLongMY implements DateFormatter {

	public String formatDate(Date date, Locale locale) {
		if (locale.getLanguage().equalsIgnoreCase("ja") || locale.getLanguage().equalsIgnoreCase("zh")) {
			return DateFormatHelper.formatDate("yyyy" + "年" + "MMMM", date, locale);
		} else if (locale.getLanguage().equalsIgnoreCase("ko")) {
			return DateFormatHelper.formatDate("yyyy" + "년 " + "MMMM", date, locale);
		}else {
			return DateFormatHelper.formatDate("MMMM yyyy", date, locale);
		}
	}
	
}

/*
 * Picks the LONG predefined DateFormat style for Japanese, Chinese and Korean and MEDIUM for every
 * other language, then passes it to DateFormatHelper with the same date and locale.
 */
package com.solvito.android.dateFormatter;

import com.solvito.android.util.DateFormatHelper;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Full date in the locale's own style
 */
public class DateFormatterDMY implements DateFormatter {

	public String formatDate(Date date, Locale locale) {
		if (locale.getLanguage().equalsIgnoreCase("ja") || locale.getLanguage().equalsIgnoreCase("zh") || locale.getLanguage().equalsIgnoreCase("ko")) {
			return DateFormatHelper.formatDate(DateFormat.LONG, date, locale);
		} else {
			return DateFormatHelper.formatDate(DateFormat.MEDIUM, date, locale);
		}
	}
	
}

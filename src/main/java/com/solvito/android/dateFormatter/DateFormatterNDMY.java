/*
 * Combines a weekday name with a predefined date style: LONG with the name in trailing parentheses
 * for ja, zh and ko, and MEDIUM with the name and a space in front otherwise.
 */
package com.solvito.android.dateFormatter;

import com.solvito.android.util.DateFormatHelper;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Day name together with the full date in the locale's own style
 */
public class DateFormatterNDMY implements DateFormatter {

	public String formatDate(Date date, Locale locale) {
		String formatedDate;
		// Fetched once before branching because both layouts include it.
		String dayName = DateFormatHelper.getMediumDayName(date);
		if (locale.getLanguage().equalsIgnoreCase("ja") || locale.getLanguage().equalsIgnoreCase("zh") || locale.getLanguage().equalsIgnoreCase("ko")) {
			formatedDate = DateFormatHelper.formatDate(DateFormat.LONG, date, locale)+" ("+dayName+")";
		} else {
			formatedDate = dayName+" "+DateFormatHelper.formatDate(DateFormat.MEDIUM, date, locale);
		}
		return formatedDate;
	}
	
}

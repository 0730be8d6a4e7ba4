/*
 * Formats just the year, passing the pattern yyyy with the given locale and no language-specific
 * branching.
 */
package com.solvito.android.dateFormatter;

import com.solvito.android.util.DateFormatHelper;

import java.util.Date;
import java.util.Locale;

/**
 * Year only format
 */
public class DateFormatterY implements DateFormatter {

	public String formatDate(Date date, Locale locale) {
		return DateFormatHelper.formatDate("yyyy", date, locale);
	}
	
}

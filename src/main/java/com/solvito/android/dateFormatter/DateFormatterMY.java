/*
 * Formats month and year with the same layouts as the long variant for ja, zh and ko, but other
 * languages get the MMM month pattern instead of MMMM.
 */
package com.solvito.android.dateFormatter;

import com.solvito.android.util.DateFormatHelper;

import java.util.Date;
import java.util.Locale;

/**
 * Date Month-Year format
 */
public class DateFormatterMY implements DateFormatter {

	public String formatDate(Date date, Locale locale) {
		if (locale.getLanguage().equalsIgnoreCase("ja") || locale.getLanguage().equalsIgnoreCase("zh")) {
			return DateFormatHelper.formatDate("yyyy" + "年" + "MMMM", date, locale);
		} else if (locale.getLanguage().equalsIgnoreCase("ko")) {
			return DateFormatHelper.formatDate("yyyy" + "년 " + "MMMM", date, locale);
		} else {
			// This fallback is the only branch that differs from DateFormatterLongMY.
			return DateFormatHelper.formatDate("MMM yyyy", date, locale);
		}
	}
	
}

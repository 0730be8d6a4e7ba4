package com.solvito.android.dateFormatter;

import com.solvito.android.util.DateFormatHelper;

import java.util.Date;
import java.util.Locale;

public class DateFormatterND implements DateFormatter {

	public String formatDate(Date date, Locale locale) {
		String formattedDate = DateFormatHelper.formatDate("EEE d", date, locale);
		// Each strip assumes the matched prefix starts the string, as "EEE d" puts the weekday
		// first; the three checks are not exclusive.
		if (locale.getLanguage().equalsIgnoreCase("zh")) {
			if (formattedDate.indexOf("星期") >=0 ) {
				formattedDate = formattedDate.substring(2); // Drop the two-character weekday prefix.
			}
			if (formattedDate.indexOf("週") >=0 ) {
				formattedDate = formattedDate.substring(1); // Drop the one-character weekday prefix.
			}
			if (formattedDate.indexOf("周") >=0 ) {
				formattedDate = formattedDate.substring(1); // Drop the one-character weekday prefix.
			}
		}
		return formattedDate;
	}
	
}

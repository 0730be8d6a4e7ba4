/*
 * Looks up a day-month-year pattern in two static tables that are filled once at class load, and
 * uses DEFAULT when neither table matches.
 */
package com.solvito.android.dateFormatter;

import com.solvito.android.util.DateFormatHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateFormatter_dMMMyyyy implements DateFormatter {
	
	private static final String DEFAULT = "d MMM yyyy";
	private static final Map<Locale, String> BY_LOCALE = new HashMap<Locale, String>();
	private static final Map<String, String> BY_LANGUAGE = new HashMap<String, String>();
	
	static {
		BY_LANGUAGE.put("ja", "yyyy年MMMMd日");
		BY_LANGUAGE.put("zh", "yyyy年MMMMd日");
		BY_LANGUAGE.put("ko", "yyyy년 MMMM d일");
	
		BY_LOCALE.put(Locale.US, "MMM d yyyy");
	}

	public String formatDate(Date date, Locale locale) {
			String fmt = DEFAULT;
			
			// An exact locale match wins over a language match, so Locale.US gets MMM d yyyy,
			// Locale.JAPAN is found through ja, and Locale.UK falls back to DEFAULT.
			if (BY_LOCALE.containsKey(locale)) {
				fmt = BY_LOCALE.get(locale);
			} else if (BY_LANGUAGE.containsKey(locale.getLanguage())) {
				fmt = BY_LANGUAGE.get(locale.getLanguage());
			}
			
			return DateFormatHelper.formatDate(fmt, date, locale);
	}
	
}

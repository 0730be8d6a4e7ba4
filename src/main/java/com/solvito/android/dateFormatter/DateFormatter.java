package com.solvito.android.dateFormatter;

import java.util.Date;
import java.util.Locale;

/**
 * Interface to define formatting of a date object for different locales
 *
 */
public interface DateFormatter {
	/**
	 * Most implementations call locale.getLanguage(), so a null locale throws.
	 */
	public String formatDate(Date date, Locale locale);
}

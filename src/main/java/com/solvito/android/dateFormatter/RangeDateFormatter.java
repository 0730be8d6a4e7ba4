/*
 * Contract for turning a start date and an end date into one label.
 */
package com.solvito.android.dateFormatter;

import java.util.Date;

public interface RangeDateFormatter {
	public String formatDateRange(Date startDate, Date endDate);
}

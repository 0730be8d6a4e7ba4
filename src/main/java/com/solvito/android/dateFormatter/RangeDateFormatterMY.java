/*
 * Builds a month-year range label from the year and medium month names that DateFormatHelper
 * supplies, comparing those strings rather than the dates themselves.
 */
package com.solvito.android.dateFormatter;

import com.solvito.android.util.DateFormatHelper;

import java.util.Date;

public class RangeDateFormatterMY implements RangeDateFormatter {
	
	public String formatDateRange(Date startDate, Date endDate) {
		String startYearName = DateFormatHelper.getYearName(startDate);
		String endYearName = DateFormatHelper.getYearName(endDate);
		
		String startMonthName = DateFormatHelper.getMediumMonthName(startDate);
		String endMonthName = DateFormatHelper.getMediumMonthName(endDate);
		
		StringBuffer headerStringBuffer = new StringBuffer();
		
		headerStringBuffer.append(startMonthName);
		// Same year gives "M1 - M2 Y"; different years "M1 Y1 - M2 Y2", also for equal month
		// names.
		if (!startYearName.equals(endYearName)) {
			headerStringBuffer.append(" ").append(startYearName);
		}
		// When both dates share the same month and year, the label collapses to a single "M Y"
		// with no separator.
		if (!startMonthName.equals(endMonthName) || !startYearName.equals(endYearName)) {
			headerStringBuffer.append(" - ").append(endMonthName);
		}
		// The end year is always appended last, whichever case applied.
		headerStringBuffer.append(" ").append(endYearName);
		
		return headerStringBuffer.toString();
	}
	
}

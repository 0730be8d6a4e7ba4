/*
 * Builds a Korean range label in year-first order with the 년 suffix, comparing the formatted year
 * and month names; unlike the Japanese/Chinese variant, it adds no month suffix.
 */
package com.solvito.android.dateFormatter;

import com.solvito.android.util.DateFormatHelper;

import java.util.Date;

public class RangeDateFormatterMYKo extends RangeDateFormatterMY {
	
	public String formatDateRange(Date startDate, Date endDate) {
		String startYearName = DateFormatHelper.getYearName(startDate);
		String endYearName = DateFormatHelper.getYearName(endDate);
		
		String startMonthName = DateFormatHelper.getMediumMonthName(startDate);
		String endMonthName = DateFormatHelper.getMediumMonthName(endDate);
		
		StringBuffer headerStringBuffer = new StringBuffer();
		
		headerStringBuffer.append(startYearName).append("년 ").append(startMonthName);
		// The same month and year yield just "Y년 M", and any difference adds a dash before the end
		// part.
		if (!startMonthName.equals(endMonthName) || !startYearName.equals(endYearName)) {
			headerStringBuffer.append(" - ");
		}
		if (!startYearName.equals(endYearName)) {
			headerStringBuffer.append(endYearName).append("년 ");
		}
		if (!startMonthName.equals(endMonthName)) {
			headerStringBuffer.append(endMonthName);
		}
		
		return headerStringBuffer.toString();
	}
}

/*
 * Replaces the whole parent range builder with a year-first layout using the 年 suffix, and reuses
 * nothing from the parent beyond its type.
 */
package com.solvito.android.dateFormatter;

import com.solvito.android.util.DateFormatHelper;

import java.util.Date;

public class RangeDateFormatterMYJaCh extends RangeDateFormatterMY {
	
	public String formatDateRange(Date startDate, Date endDate) {
		String startYearName = DateFormatHelper.getYearName(startDate);
		String endYearName = DateFormatHelper.getYearName(endDate);
		
		String startMonthName = DateFormatHelper.getMediumMonthName(startDate);
		String endMonthName = DateFormatHelper.getMediumMonthName(endDate);
		
		StringBuffer headerStringBuffer = new StringBuffer();
		
		headerStringBuffer.append(startYearName).append("年").append(startMonthName);
		// Appends 月 only when the month name lacks it, so a name such as 3月 is not doubled.
		if (startMonthName.indexOf("月") < 0) {
			headerStringBuffer.append("月");
		}
		// Same month and year gives "Y年M月"; same year "Y年M1月 - M2月"; other years
		// "Y1年M1月 - Y2年M2月".
		if (!startMonthName.equals(endMonthName) || !startYearName.equals(endYearName)) {
			headerStringBuffer.append(" - ");
		}
		if (!startYearName.equals(endYearName)) {
			headerStringBuffer.append(endYearName).append("年");
		}
		// Uses the same test as the separator, so the end month appears exactly when a dash was
		// written, including equal month names in different years.
		if (!startMonthName.equals(endMonthName) || !startYearName.equals(endYearName)) {
			headerStringBuffer.append(endMonthName);
			if (endMonthName.indexOf("月") < 0) {
				headerStringBuffer.append("月");
			}
		}
		
		return headerStringBuffer.toString();
	}
	
}

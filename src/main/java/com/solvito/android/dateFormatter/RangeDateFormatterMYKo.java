package com.solvito.android.dateFormatter;

import com.solvito.android.util.DateFormatHelper;

import java.util.Date;

public class RangeDateFormatterMYKo extends RangeDateFormatterMY {
	
	public String formatDateRange(Date startDate, Date endDate) {
		String mYearName = DateFormatHelper.getYearName(startDate);
		String nYearName = DateFormatHelper.getYearName(endDate);
		
		String mMonthName = DateFormatHelper.getMediumMonthName(startDate);
		String nMonthName = DateFormatHelper.getMediumMonthName(endDate);
		
		StringBuffer headerStringBuffer = new StringBuffer();
		
		// Unlike the ja/zh version, no month suffix is added; the month name is used as returned.
		headerStringBuffer.append(mYearName).append("년 ").append(mMonthName);
		// Same month and year gives "Y년 M"; equal month names across years give "Y1년 M - Y2년 "
		// with a trailing space.
		if (!mMonthName.equals(nMonthName) || !mYearName.equals(nYearName)) {
			headerStringBuffer.append(" - ");
		}
		if (!mYearName.equals(nYearName)) {
			headerStringBuffer.append(nYearName).append("년 ");
		}
		if (!mMonthName.equals(nMonthName)) {
			headerStringBuffer.append(nMonthName);
		}
		
		return headerStringBuffer.toString();
	}
}

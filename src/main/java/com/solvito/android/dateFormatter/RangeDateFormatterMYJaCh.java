package com.solvito.android.dateFormatter;

import com.solvito.android.util.DateFormatHelper;

import java.util.Date;

public class RangeDateFormatterMYJaCh extends RangeDateFormatterMY {
	
	public String formatDateRange(Date startDate, Date endDate) {
		String mYearName = DateFormatHelper.getYearName(startDate);
		String nYearName = DateFormatHelper.getYearName(endDate);
		
		String mMonthName = DateFormatHelper.getMediumMonthName(startDate);
		String nMonthName = DateFormatHelper.getMediumMonthName(endDate);
		
		StringBuffer headerStringBuffer = new StringBuffer();
		
		headerStringBuffer.append(mYearName).append("年").append(mMonthName);
		// Appends 月 only when the month name lacks it, so it is never doubled.
		if (mMonthName.indexOf("月") < 0) {
			headerStringBuffer.append("月");
		}
		// Same month and year gives "Y年M月"; same year "Y年M1月 - M2月"; other years
		// "Y1年M1月 - Y2年M2月".
		if (!mMonthName.equals(nMonthName) || !mYearName.equals(nYearName)) {
			headerStringBuffer.append(" - ");
		}
		if (!mYearName.equals(nYearName)) {
			headerStringBuffer.append(nYearName).append("年");
		}
		if (!mMonthName.equals(nMonthName) || !mYearName.equals(nYearName)) {
			headerStringBuffer.append(nMonthName);
			if (nMonthName.indexOf("月") < 0) {
				headerStringBuffer.append("月");
			}
		}
		
		return headerStringBuffer.toString();
	}
	
}

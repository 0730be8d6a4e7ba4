package com.solvito.android.dateFormatter;

import com.solvito.android.util.DateFormatHelper;

import java.util.Date;

public class RangeDateFormatterMY implements RangeDateFormatter {
	
	public String formatDateRange(Date startDate, Date endDate) {
		String mYearName = DateFormatHelper.getYearName(startDate);
		String nYearName = DateFormatHelper.getYearName(endDate);
		
		String mMonthName = DateFormatHelper.getMediumMonthName(startDate);
		String nMonthName = DateFormatHelper.getMediumMonthName(endDate);
		
		StringBuffer headerStringBuffer = new StringBuffer();
		
		headerStringBuffer.append(mMonthName);
		// Same year gives "M1 - M2 Y"; different years "M1 Y1 - M2 Y2", also for equal month
		// names.
		if (!mYearName.equals(nYearName)) {
			headerStringBuffer.append(" ").append(mYearName);
		}
		if (!mMonthName.equals(nMonthName) || !mYearName.equals(nYearName)) {
			headerStringBuffer.append(" - ").append(nMonthName);
		}
		headerStringBuffer.append(" ").append(nYearName);
		
		return headerStringBuffer.toString();
	}
	
}

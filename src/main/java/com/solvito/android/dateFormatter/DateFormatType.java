package com.solvito.android.dateFormatter;

/**
 * The date formats DateFormatHelper maps to its formatters.
 */
public enum DateFormatType {
	DateFormatTypeDM,
	DateFormatTypeDMY,
	DateFormatTypeMY,
	DateFormatTypeMMY,
	DateFormatTypeND,
	DateFormatTypeNDM,
	DateFormatTypeEEEddMMMyyyy,
	DateFormatTypeEEEddMMMyyyyHHmm,
	DateFormatTypeddMMMyyyy,
	DateFormatTypeNDMY
}

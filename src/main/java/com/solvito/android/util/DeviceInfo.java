package com.solvito.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfo {

	/**
	 * @param applicationContext
	 * @return true if the currently supported devices handles phone calls (e.g. device 
	 * is phoneType != TelephonyManager.PHONE_TYPE_NONE)
	 */
	public static boolean arePhoneCallsSupported(Context applicationContext) {
		final TelephonyManager telephoneManager = 
			(TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
				
		// Only devices reporting PHONE_TYPE_NONE count as unable to make calls; every other phone
		// type counts as able.
		return telephoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

}

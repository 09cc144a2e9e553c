/*
 * Wraps the TelephonyManager to read the line-1 number and build a terminal id; both reads
 * tolerate a missing service and a denied permission.
 */
package com.talnorix.android.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 随手淘-手机信息
 * The member's identity is the phone's line-1 number.
 */
public class PhoneNumberHelper {
	private TelephonyManager telephonyManager;

	public PhoneNumberHelper(Context context) {
		// This can be null on devices without telephony, which both methods check.
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * The line-1 number, or "" when it is unknown or the phone state may not be read.
	 */
	public String getPhoneNumber() {
		String number = null;
		try {
			if (telephonyManager != null) {
				// This may give null when the SIM does not hold the number; null comes out as "".
				number = telephonyManager.getLine1Number();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return number == null ? "" : number;
	}

	/**
	 * Terminal id sent with every request: the device id when it may be read, then the maker and
	 * model, e.g. "358240051111110 Google Pixel".
	 */
	public StringBuilder getPhoneInfo() {
		StringBuilder sb = new StringBuilder();
		try {
			// The id is read twice; when it is null only the maker and model remain, e.g. "Google
			// Pixel".
			if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
				sb.append(telephonyManager.getDeviceId()).append(" ");
			}
		} catch (SecurityException e) {
			// the device id needs a permission the app may not hold
		}
		sb.append(Build.MANUFACTURER).append(" ").append(Build.MODEL);
		// Returns the builder itself, so callers can append to it.
		return sb;
	}
}

/*
 * Static get and put helpers over one preferences file; every call looks up the file by name
 * through the given context.
 */
package com.talnorix.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 随手淘-本地配置
 * All values live in the one preferences file "talnorix".
 */
public class SharedPrefs {
	private static final String FILE_NAME = "talnorix";

	private static SharedPreferences prefs(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		// commit writes to disk before returning and blocks the calling thread meanwhile; its
		// boolean result is ignored.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		// Getters return defValue for an absent key; a key stored under another type throws
		// ClassCastException.
		return prefs(context).getString(key, defValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static long getLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}
}

/*
 * Holds the one directory path under which the app keeps its files on external storage.
 */
package com.talnorix.android.util;

/**
 * 随手淘-存储路径
 * The app's directory on external storage, without a trailing slash: callers append "/mylaunch"
 * or pass it as the parent of new File(appDir, name).
 */
public class StoragePaths {
	public static String appDir = "/sdcard/talnorix";
}

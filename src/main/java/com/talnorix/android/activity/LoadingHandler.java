/*
 * Handler for the splash screen that, on any message, starts the version check with the
 * "SH_ANDROID" code and the app's current version name.
 */
package com.talnorix.android.activity;

import android.os.Handler;
import android.os.Message;

import com.talnorix.android.util.CommonUtils;

class LoadingHandler extends Handler {
	final LoadingActivity loadingActivity;

	LoadingHandler(LoadingActivity loadingActivity)
	{
		this.loadingActivity = loadingActivity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		String versionName = CommonUtils.getVersionName(this.loadingActivity);
		this.loadingActivity.checkVersion("SH_ANDROID", versionName);
	}
}

/*
 * Confirm button that shows the activity's progress dialog and then starts ApkDownloadTask. The
 * task gets the APK URL and a file name made of the app name plus ".apk". The dialog is shown
 * first, so progress updates land in a visible view.
 */
package com.talnorix.android.activity;

import android.content.DialogInterface;

import com.talnorix.android.R;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
	final LoadingActivity activity;
	private final String apkUrl;
	
	DownloadConfirmListener(LoadingActivity activity, String apkUrl){
		this.activity = activity;
		this.apkUrl = apkUrl;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.progressDialogBuilder.show();
		new ApkDownloadTask(activity).execute(apkUrl, activity.getString(R.string.app_name)+".apk");
	}
}

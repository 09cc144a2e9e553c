/*
 * Button handler for the download-failure dialog; it finishes the LoadingActivity that owns the
 * ApkDownloadTask.
 */
package com.talnorix.android.activity;

import android.content.DialogInterface;

class DownloadFailedListener implements DialogInterface.OnClickListener {
	final ApkDownloadTask task;
	
	DownloadFailedListener(ApkDownloadTask task){
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.activity.finish();
	}
}

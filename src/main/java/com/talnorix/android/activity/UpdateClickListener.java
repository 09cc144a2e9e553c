/*
 * Update button that starts UpdateService with the app-name resource id and the update URL as
 * extras, then goes straight on to the next screen. The update runs in the service, so the loading
 * flow does not wait for it.
 */
package com.talnorix.android.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.talnorix.android.R;
import com.talnorix.android.service.UpdateService;

class UpdateClickListener implements DialogInterface.OnClickListener {
	final LoadingActivity activity;
	private final String updateUrl;
	
	UpdateClickListener(LoadingActivity activity, String updateUrl){
		this.activity = activity;
		this.updateUrl = updateUrl;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, UpdateService.class);
		intent.putExtra("titleId", R.string.app_name);
		intent.putExtra("updateUrl", updateUrl);
		activity.startService(intent);
		activity.enterNextScreen();
	}
}

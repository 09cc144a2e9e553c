/*
 * Dialog button handler that moves LoadingActivity on to its next screen, whichever button was
 * pressed.
 */
package com.talnorix.android.activity;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final LoadingActivity activity;
	
	CancelClickListener(LoadingActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.enterNextScreen();
	}
}

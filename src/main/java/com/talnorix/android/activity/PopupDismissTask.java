/*
 * Runnable posted one second after an award to close the award popup of the DiscountsDetail
 * reached through the response listener.
 */
package com.talnorix.android.activity;

class PopupDismissTask implements Runnable {
	final DiscountsResponseListener responseHandler;

	PopupDismissTask(DiscountsResponseListener responseHandler)
	{
		this.responseHandler = responseHandler;
	}
	
	@Override
	public void run() {
		responseHandler.discountsDetail.awardPopup.dismiss();
	}
	
}

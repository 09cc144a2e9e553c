/*
 * Confirms a reward: passes the amount from the confirmation dialog to addAward, updates the
 * reward label and sets the awarded flag.
 */
package com.talnorix.android.activity;

import android.content.DialogInterface;

class RewardConfirmListener implements DialogInterface.OnClickListener {
	final DiscountsResponseListener responseHandler;

	RewardConfirmListener(DiscountsResponseListener responseHandler)
	{
		this.responseHandler = responseHandler;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		responseHandler.discountsDetail.addAward(responseHandler.discountsDetail.extraCount);
		// Java evaluates + left to right, so with a numeric awardTotal the sum comes first: 10 and
		// 5 show "15 (富米)".
		responseHandler.discountsDetail.rewardView.setText(responseHandler.discountsDetail.awardTotal + responseHandler.discountsDetail.extraCount + " (富米)");
		responseHandler.discountsDetail.awarded = true;
	}

}

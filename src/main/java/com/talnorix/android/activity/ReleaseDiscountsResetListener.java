/*
 * Clears the ReleaseDiscounts form for another post. The three picture flags are set false, the
 * index and two goods picture views return to their placeholder drawables, and the description and
 * hidden-content inputs are emptied.
 */
package com.talnorix.android.activity;

import android.content.DialogInterface;

import com.talnorix.android.R;

class ReleaseDiscountsResetListener implements DialogInterface.OnClickListener {
	final ReleaseDiscountsResponseHandler handler;

	ReleaseDiscountsResetListener (ReleaseDiscountsResponseHandler handler) {
		this.handler = handler;
	}

	/**
	 * 对话框点击事件监听器
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.discounts.indexPicSet = false;
		handler.discounts.goodsPicSet2 = false;
		handler.discounts.goodsPicSet3 = false;
		handler.discounts.indexPicture.setImageResource(R.drawable.publish_bt_1stpic);
		handler.discounts.goodsPicture2.setImageResource(R.drawable.publish_bt_2ndpic);
		handler.discounts.goodsPicture3.setImageResource(R.drawable.publish_bt_2ndpic);
		handler.discounts.describeInput.setText("");
		handler.discounts.hideContentInput.setText("");
	}
}

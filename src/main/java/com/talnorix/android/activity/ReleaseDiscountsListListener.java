/*
 * After a discount is published, starts MyDiscount with comeFrom set to release and finishes
 * ReleaseDiscounts, so the user lands on their list and Back does not reopen the form.
 */
package com.talnorix.android.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 点击按钮，进入发布列表的点击事件监听器
 *
 */

class ReleaseDiscountsListListener implements DialogInterface.OnClickListener {
	final ReleaseDiscountsResponseHandler handler;
	ReleaseDiscountsListListener (ReleaseDiscountsResponseHandler handler) {
		this.handler = handler;
	}

	/**
	 * 对话框点击事件监听器
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(handler.discounts, MyDiscount.class);
	    intent.putExtra("comeFrom", "release");
		handler.discounts.startActivity(intent);
		handler.discounts.finish();
	}
}

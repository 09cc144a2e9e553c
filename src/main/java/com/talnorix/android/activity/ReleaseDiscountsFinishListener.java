/*
 * Dialog button handler that finishes the ReleaseDiscounts activity reached through the response
 * handler; it is attached to the dialog shown after an edit succeeds.
 */
package com.talnorix.android.activity;

import android.content.DialogInterface;

/**
 * 点击按钮，关闭页面的事件监听器
 *
 */

class ReleaseDiscountsFinishListener implements DialogInterface.OnClickListener {
	final ReleaseDiscountsResponseHandler handler;
	ReleaseDiscountsFinishListener (ReleaseDiscountsResponseHandler handler) {
		this.handler = handler;
	}

	/**
	 * 对话框点击事件监听器
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.discounts.finish();
	}
}

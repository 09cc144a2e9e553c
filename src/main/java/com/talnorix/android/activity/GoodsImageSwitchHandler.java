/*
 * Handler that moves the goods image pager to GoodsDetail.currentPage on any message, ignoring the
 * message content.
 */
package com.talnorix.android.activity;

import android.os.Handler;
import android.os.Message;

class GoodsImageSwitchHandler extends Handler {
	final GoodsDetail goodsDetail;

	GoodsImageSwitchHandler(GoodsDetail goodsDetail)
	{
		this.goodsDetail = goodsDetail;
	}
	
	@Override
	public void handleMessage(Message msg) {
		this.goodsDetail.viewPager.setCurrentItem(this.goodsDetail.currentPage);
	}
}

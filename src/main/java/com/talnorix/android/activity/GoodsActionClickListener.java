/*
 * Dialog button handler that asks GoodsDetail to mark its current goods invalid, whichever button
 * it is attached to.
 */
package com.talnorix.android.activity;

import android.content.DialogInterface;

class GoodsActionClickListener implements DialogInterface.OnClickListener {
	final GoodsDetail goodsDetail;

	GoodsActionClickListener(GoodsDetail goodsDetail)
	{
		this.goodsDetail = goodsDetail;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		goodsDetail.markUnvalid(goodsDetail.goodsId);
	}		
}

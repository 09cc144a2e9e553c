/*
 * Dialog button handler that asks GoodsDetail to mark its goods sold out; the clicked button is
 * ignored.
 */
package com.talnorix.android.activity;

import android.content.DialogInterface;

class GoodsDialogConfirmListener implements DialogInterface.OnClickListener {
	final GoodsDetail goodsDetail;

	GoodsDialogConfirmListener(GoodsDetail goodsDetail)
	{
		this.goodsDetail = goodsDetail;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		goodsDetail.markSoldOut();
	}		
}

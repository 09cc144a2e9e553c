/*
 * Clears the ReleaseGoods form for another listing. The three picture flags go false, the three
 * image views return to their placeholder drawables, and the price and description fields are
 * emptied.
 */
package com.talnorix.android.activity;

import android.content.DialogInterface;

import com.talnorix.android.R;

/**
 * 点击按钮，重置商品发布信息的事件监听器
 *
 */

class GoodsResetListener implements DialogInterface.OnClickListener {
	final ReleaseGoodsResponseHandler handler;

	GoodsResetListener (ReleaseGoodsResponseHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.goods.hasIndexPic = false;
		handler.goods.hasPic2 = false;
		handler.goods.hasPic3 = false;
		handler.goods.indexImage.setImageResource(R.drawable.publish_bt_1stpic);
		handler.goods.pic2Image.setImageResource(R.drawable.publish_bt_2ndpic);
		handler.goods.pic3Image.setImageResource(R.drawable.publish_bt_2ndpic);
		// Mobile, address and the chosen category are left unchanged.
		handler.goods.priceEdit.setText("");
		handler.goods.describeEdit.setText("");
	}
}

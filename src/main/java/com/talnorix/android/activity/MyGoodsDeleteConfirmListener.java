/*
 * Dialog button listener that carries out a confirmed goods delete. It calls unvalidateGood on the
 * mySellBuy reached through the item menu listener, using the goods and list position captured
 * when the dialog was built.
 */
package com.talnorix.android.activity;

import android.content.DialogInterface;

import com.talnorix.android.model.GoodsInfo;

/**
 * Runs only on the positive button; passes the goods id and the position shifted back by one to
 * match items.
 */
class MyGoodsDeleteConfirmListener implements DialogInterface.OnClickListener {
	final ItemMenuClickListener dialogListener;

	private final GoodsInfo goods;
	private final int position;

	MyGoodsDeleteConfirmListener(final ItemMenuClickListener itemMenuClickListener,
			final GoodsInfo goodsInfo, final int position) {
		super();
		dialogListener = itemMenuClickListener;
		goods = goodsInfo;
		this.position = position;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		final String goodsId = goods.getGoodsId();
		// The which argument isn't checked. A row at position 3 is passed on as 2.
		dialogListener.itemLongClickListener.mySellBuy.unvalidateGood(goodsId,
				position - 1);
	}
}

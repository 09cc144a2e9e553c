/*
 * Runs the entry chosen from the long-press menu for one goods. Entry 0 opens a delete
 * confirmation. Entry 1 either puts a SOLD_OUT goods back on sale or loads its detail through
 * MySellBuy.loadGoodDetail.
 */
package com.talnorix.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talnorix.android.R;
import com.talnorix.android.model.GoodsInfo;

class ItemMenuClickListener implements DialogInterface.OnClickListener {
	final SellBuyLongClickListener itemLongClickListener;

	private final GoodsInfo goods;
	/**
	 * This is the raw list position from the long click, one past the goods' index in items.
	 */
	private final int position;

	ItemMenuClickListener(final SellBuyLongClickListener sellbuylongclicklistener, final GoodsInfo goodsInfo, final int position) {
		super();
		itemLongClickListener = sellbuylongclicklistener;
		goods = goodsInfo;
		this.position = position;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (which == 0) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(itemLongClickListener.mySellBuy);
			builder.setTitle(R.string.kind_tip);
			builder.setMessage("确定删除吗？");
			builder.setPositiveButton("确定", new MyGoodsDeleteConfirmListener(this, goods, position));
			builder.setNegativeButton("取消", null);
			builder.create();
			builder.show();
		} else if (which == 1) {
			// Entry 1 means different things by status: for SOLD_OUT goods it is the re-list
			// entry, otherwise the edit entry. A SOLD_OUT_F menu only has entry 0.
			if (goods.getSaleStatus().equals("SOLD_OUT")) {
				final String goodsId = goods.getGoodsId();
				itemLongClickListener.mySellBuy.putAwayGood(goodsId, position - 1);
			} else {
				final String goodsId = goods.getGoodsId();
				itemLongClickListener.mySellBuy.loadGoodDetail(goodsId);
			}
		}
	}
}

/*
 * Shows an options menu for a long-pressed goods. The choice goes to ItemMenuClickListener along
 * with the goods and the raw list position.
 */
package com.talnorix.android.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.talnorix.android.model.GoodsInfo;

/** 长点击商品 */
class SellBuyLongClickListener implements AdapterView.OnItemLongClickListener {
	final MySellBuy mySellBuy;

	SellBuyLongClickListener(final MySellBuy mysellbuy) {
		mySellBuy = mysellbuy;
	}

	@Override
	public boolean onItemLongClick(final AdapterView adapterView, final View view, final int position, final long id) {
		final GoodsInfo goodsInfo = mySellBuy.items.get(position - 1);
		// Active goods get delete and edit, SOLD_OUT gets delete and re-list, and SOLD_OUT_F gets
		// delete only. These entry indexes match ItemMenuClickListener.
		String[] menu = { "删除", "修改信息" };
		if (goodsInfo.getSaleStatus().equals("SOLD_OUT")) { // 已下架
			menu = new String[] { "删除", "重新上架" };
		} else if (goodsInfo.getSaleStatus().equals("SOLD_OUT_F")) { // 已被强制下架
			menu = new String[] { "删除" };
		}
		// 弹出选项菜单
		final AlertDialog.Builder builder = new AlertDialog.Builder(mySellBuy);
		builder.setItems(menu, new ItemMenuClickListener(this, goodsInfo, position));
		builder.setNegativeButton("取消", null);
		builder.create();
		builder.show();
		// Returning true consumes the long press, so no short click follows.
		return true;
	}
}

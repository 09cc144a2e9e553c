/*
 * Opens GoodsDetail for the tapped goods, passing its id as the goodsId extra.
 */
package com.talnorix.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talnorix.android.model.GoodsInfo;

/** 短点击商品 */
class SellBuyItemClickListener implements AdapterView.OnItemClickListener {
	final MySellBuy mySellBuy;

	SellBuyItemClickListener(final MySellBuy mysellbuy) {
		mySellBuy = mysellbuy;
	}

	@Override
	public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
		// The list position is one past the items index, so position 1 maps to items[0].
		final GoodsInfo goodsInfo = mySellBuy.items.get(position - 1);
		final String goodsId = goodsInfo.getGoodsId();// 商品id
		final Intent intent = new Intent(mySellBuy, GoodsDetail.class);
		intent.putExtra("goodsId", goodsId);
		mySellBuy.startActivity(intent);
	}
}

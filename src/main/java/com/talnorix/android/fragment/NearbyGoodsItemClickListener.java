/*
 * Opens GoodsDetail for a tapped row of the nearby-goods list and passes the goods id as the
 * goodsId extra. For example, a tap on position 3 opens nearGoods item 2.
 */
package com.talnorix.android.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talnorix.android.model.GoodsInfo;
import com.talnorix.android.activity.GoodsDetail;

class NearbyGoodsItemClickListener implements AdapterView.OnItemClickListener {
	final HomeFragment home;

	NearbyGoodsItemClickListener(HomeFragment home) {
		this.home = home;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// position 0 is the list header
		String goodsId = ((GoodsInfo) home.nearGoods.get(position - 1)).getGoodsId();
		// The intent is built from the fragment's stored context, and the fragment itself starts
		// the activity.
		Intent intent = new Intent(home.context, GoodsDetail.class);
		intent.putExtra("goodsId", goodsId);
		home.startActivity(intent);
	}
}

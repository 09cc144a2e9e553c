package com.talnorix.android.fragment;

import android.content.Intent;
import android.view.View;

import com.talnorix.android.activity.GoodsDetail;
import com.talnorix.android.model.GoodsInfo;
import com.talnorix.android.view.waterfallsflow.OnWaterfallItemClickListener;
import com.talnorix.android.view.waterfallsflow.WaterfallAdapterView;

/**
 * 首页商品列表单击事件
 */
class GoodsItemClickListener implements OnWaterfallItemClickListener {
	 final HomeFragment owner;
	
	 GoodsItemClickListener(final HomeFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onItemClick(WaterfallAdapterView parent, View view, int position,
			long id) {
		
		// List positions are one ahead of goodsList indexes; position 0 would index -1 and throw.
		// The goodsId extra carries the item's getGoodsId() value.
		String productId = ((GoodsInfo) owner.goodsList.get(position - 1)).getGoodsId();
		
		Intent intent = new Intent(owner.appContext, GoodsDetail.class);
		intent.putExtra("goodsId", productId);
		owner.startActivity(intent);		
	}

}

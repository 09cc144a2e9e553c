/*
 * Opens DiscountsDetail for a tapped own-release row and passes the item's getId() as the
 * "goodsId" extra. The list position minus one gives the index into items.
 */
package com.talnorix.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talnorix.android.model.DiscountInfo;

class ReleaseItemClickListener implements AdapterView.OnItemClickListener {
	final MyDiscount discount;
	
	ReleaseItemClickListener(MyDiscount discount){
		this.discount = discount;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		DiscountInfo info = discount.items.get(position-1);
		String id = info.getId();
		Intent intent = new Intent(discount, DiscountsDetail.class);
		intent.putExtra("goodsId", id);
		discount.startActivity(intent);
	}
}

/*
 * Opens the detail screen for a tapped discount, passing its id as the goodsId extra.
 */
package com.talnorix.android.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talnorix.android.activity.DiscountsDetail;
import com.talnorix.android.model.DiscountInfo;

class DiscountItemClickListener implements AdapterView.OnItemClickListener {

	final DiscountFragment fragment;

	DiscountItemClickListener(DiscountFragment discountFragment) {
		this.fragment = discountFragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// the header and footer rows carry no discount
		if (position < 1 || position > fragment.discountList.size()) {
			return;
		}
		// List positions are one ahead of discountList indexes: position 1 opens discountList[0],
		// and only positions 1 to size pass the check.
		DiscountInfo selected = (DiscountInfo) fragment.discountList.get(position - 1);
		// appendDiscounts stores the discount id with setId.
		String goodsId = selected.getId();

		Intent intent = new Intent(fragment.appContext, DiscountsDetail.class);
		intent.putExtra("goodsId", goodsId);
		// Started from the fragment, so the launch goes through its host activity.
		fragment.startActivity(intent);
	}

}

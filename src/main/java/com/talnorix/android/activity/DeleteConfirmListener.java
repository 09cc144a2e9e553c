/*
 * Confirms deletion of the long-pressed discount row and dispatches to MyDiscount according to its
 * comeFrom mode. The list position minus one gives the index into items. In "reward" mode the
 * award is hidden; in any other mode the good is invalidated.
 */
package com.talnorix.android.activity;

import android.content.DialogInterface;

import com.talnorix.android.model.DiscountInfo;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final DiscountItemLongClickListener owner;
	private final int position;
	
	DeleteConfirmListener(DiscountItemLongClickListener owner, int position){
		this.owner = owner;
		this.position = position;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		DiscountInfo info = owner.discount.items.get(position-1);
		String goodsId = info.getId();
		if("reward".equals(owner.discount.comeFrom))
			owner.discount.hideAward(goodsId, position-1);
		else
			owner.discount.unvalidateGood(goodsId, position-1);
	}
}

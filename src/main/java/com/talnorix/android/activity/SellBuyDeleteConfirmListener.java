/*
 * Confirm button for deleting a MySellBuy row. The list position minus one indexes items, and that
 * item's collect id and index go to deleteCollect. Every mode takes this path, while discount
 * deletion branches on comeFrom.
 */
package com.talnorix.android.activity;

import android.content.DialogInterface;

import com.talnorix.android.model.GoodsInfo;

class SellBuyDeleteConfirmListener implements DialogInterface.OnClickListener {
	final SellBuyItemLongClickListener owner;
	private final int position;
	
	SellBuyDeleteConfirmListener(SellBuyItemLongClickListener owner, int position){
		this.owner = owner;
		this.position = position;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		GoodsInfo info = owner.buy.items.get(position-1);
		String collectId = info.getCollectId();
		owner.buy.deleteCollect(collectId, position-1);
	}
}

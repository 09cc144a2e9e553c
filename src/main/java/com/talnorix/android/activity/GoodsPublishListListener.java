/*
 * After a successful publish, opens MySellBuy with comeFrom set to release, then finishes
 * ReleaseGoods so that Back does not return to the filled-in form.
 */
package com.talnorix.android.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 点击按钮，进入发布列表的点击事件监听器
 *
 */

class GoodsPublishListListener implements DialogInterface.OnClickListener {
	final ReleaseGoodsResponseHandler handler;
	GoodsPublishListListener (ReleaseGoodsResponseHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(handler.goods, MySellBuy.class);
	    intent.putExtra("comeFrom", "release");
		handler.goods.startActivity(intent);
		handler.goods.finish();
	}
}

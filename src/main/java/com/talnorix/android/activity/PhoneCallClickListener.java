/*
 * Dialog button handler that dials the seller's number shown on GoodsDetail directly.
 */
package com.talnorix.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class PhoneCallClickListener implements DialogInterface.OnClickListener {
	final GoodsDetail goodsDetail;

	PhoneCallClickListener(GoodsDetail goodsDetail)
	{
		this.goodsDetail = goodsDetail;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// Hyphens are stripped, so "12-34" becomes tel:1234; a null mobile throws here and is
			// caught below.
			Uri number = Uri.parse("tel:" + goodsDetail.mobile.replace("-", ""));
			Intent dial = new Intent(Intent.ACTION_CALL, number);			
			goodsDetail.startActivity(dial);
		} catch (Throwable  e) {
			e.printStackTrace();
			Toast.makeText(goodsDetail, "熟归熟，但没有SIM卡，真的拨不了电话~", Toast.LENGTH_SHORT).show();
		}
	}
}

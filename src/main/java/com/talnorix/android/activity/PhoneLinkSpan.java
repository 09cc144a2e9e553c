/*
 * Clickable span for phone numbers shown in GoodsDetail. Drawing paints the text in a fixed opaque
 * colour with an underline. A click stores the number on the activity and asks for confirmation
 * before PhoneCallClickListener takes over.
 */
package com.talnorix.android.activity;

import android.graphics.Color;
import android.text.TextPaint;
import android.app.AlertDialog;
import android.text.style.ClickableSpan;
import android.view.View;

import com.talnorix.android.R;

/**
 * Renders text as an underlined, link-coloured span. A click takes the number after the text's
 * first character and asks whether to call it.
 */
class PhoneLinkSpan extends ClickableSpan {

	final GoodsDetail goodsDetail;
	private final String text;
	PhoneLinkSpan(GoodsDetail goodsDetail, String text)
	{
		this.goodsDetail = goodsDetail;
		this.text = text;
	}
		
	@Override
	public void onClick(View widget) {
		// text must have at least one character; for example, "T13800" gives "13800". The number
		// is kept on goodsDetail, which the positive-button listener receives.
		goodsDetail.mobile = text.substring(1, text.length());
		AlertDialog.Builder builder = new AlertDialog.Builder(goodsDetail);
		builder.setTitle(R.string.kind_tip);
		builder.setMessage("拨打 " + goodsDetail.mobile + " ？");
		builder.setPositiveButton("拨打", new PhoneCallClickListener(goodsDetail));
		// A null listener means the negative button only closes the dialog.
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(Color.argb(0xff, 0x36, 0x5c, 0x7c));
	    ds.setUnderlineText(true);
	}
}

package com.talnorix.android.activity;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Renders text as an underlined, link-coloured span. The click handler only takes the text after
 * its first character.
 */
class LinkSpan2 extends ClickableSpan {

	final GoodsDetail goodsDetail;
	private final String text;
	LinkSpan2(GoodsDetail goodsDetail, String text)
	{
		this.goodsDetail = goodsDetail;
		this.text = text;
	}
		
	@Override
	public void onClick(View widget) {
		String mobile = text.substring(1, text.length());
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(Color.argb(0xff, 0x36, 0x5c, 0x7c));
	    ds.setUnderlineText(true);
	}
}

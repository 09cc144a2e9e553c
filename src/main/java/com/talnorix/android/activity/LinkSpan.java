/*
 * Clickable span that opens WebActivity with a URL taken from its own text, drawn underlined in a
 * fixed blue-gray.
 */
package com.talnorix.android.activity;

import android.graphics.Color;
import android.text.TextPaint;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

class LinkSpan extends ClickableSpan {
	final DiscountsDetail detail;
	private final String text;

	LinkSpan (DiscountsDetail detail, String text) {
		this.detail = detail;
		this.text = text;
	}

	@Override
    public void onClick(View widget) {
		Intent intent = new Intent(detail, WebActivity.class);
		// Drops only the first character of text; for example, "@abc" passes "abc".
		intent.putExtra("url", text.substring(1, text.length()));
		detail.startActivity(intent);
    }

	@Override
    public void updateDrawState(TextPaint ds) {
		// 链接文字颜色设置成rgb(54,92,124)
		ds.setColor(Color.argb(0xFF, 0x36, 0x5C, 0x7C));
        ds.setUnderlineText(true);
    }
}

package com.talnorix.android.activity;

import android.view.View;

class DiscountsDetailThumbnailListener implements View.OnClickListener {
	final DiscountsDetail detail;
	DiscountsDetailThumbnailListener(DiscountsDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onClick(View v) {
		// The view tag must hold an Integer index into imageUrls. The cached copy is named after
		// the last slash, e.g. .../a/b.jpg reads /sdcard/talnorix/images/b.jpg.
		String url = detail.imageUrls[(Integer) v.getTag()];
		String filePath = "/sdcard/talnorix/images/" + url.substring(url.lastIndexOf("/") + 1);
		detail.bigImage.setImageBitmap(detail.loadBitmap(filePath));
		detail.bigImageLayout.setVisibility(View.VISIBLE);
	}
}

/*
 * When its popup closes, also dismisses detail.awardPopup if that field is set, so the two popups
 * close together.
 */
package com.talnorix.android.activity;

import android.widget.PopupWindow;

class DiscountsDetailPopupDismissListener implements PopupWindow.OnDismissListener {
	final DiscountsDetail detail;
	DiscountsDetailPopupDismissListener (DiscountsDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onDismiss() {
		if (detail.awardPopup != null)
			detail.awardPopup.dismiss();
	}
}

/*
 * Toggles one report tag on DiscountsDetail. A tap adds the row's text to selectedReportTypes and
 * selects the button; if the text is already present, it is removed and the button is cleared.
 */
package com.talnorix.android.activity;

import android.view.View;
import android.widget.Button;

class TagClickListener implements View.OnClickListener {
	final TagSelectAdapter adapter;
	private final int position;
	private final Button button;

	TagClickListener (TagSelectAdapter adapter, int position, Button button) {
		this.adapter = adapter;
		this.position = position;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		String tag = (String) adapter.items.get(position);

		if (adapter.detail.selectedReportTypes.contains(tag)) {
			adapter.detail.selectedReportTypes.remove(tag);
			button.setSelected(false);
		}
		else {
			adapter.detail.selectedReportTypes.add(tag);
			button.setSelected(true);
		}
    }

}

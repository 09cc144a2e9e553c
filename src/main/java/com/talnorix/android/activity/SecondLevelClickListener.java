/*
 * Handles a tap on a button built from lineTypes. The tapped KeyValue's key goes into
 * releaseDiscounts.o2oTypeId, every built button is set to the grey off style, and the tapped one
 * is set to the orange on style.
 */
package com.talnorix.android.activity;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.talnorix.android.R;
import com.talnorix.android.model.KeyValue;

class SecondLevelClickListener implements View.OnClickListener {
	final CategoryAdapter adapter;

	private final int position;
	private final Button button;

	SecondLevelClickListener(final CategoryAdapter categoryadapter, final int position, final Button btn) {
		super();
		adapter = categoryadapter;
		this.position = position;
		button = btn;
	}

	@Override
	public void onClick(final View view) {
		Log.i("随手淘", ((KeyValue) adapter.items.get(position)).value);
		adapter.releaseDiscounts.o2oTypeId = ((KeyValue) adapter.items.get(position)).key;
		// The reset loop has to run before the tapped button is restyled. The tapped button is
		// also in buttons, so running the loop afterwards would turn it back off.
		for (final Object o : adapter.buttons) {
			final Button other = (Button) o;
			other.setTextColor(adapter.releaseDiscounts.getResources().getColor(R.color.middle_gray));
			other.setBackgroundResource(R.drawable.bt_home_category_off);
		}

		button.setTextColor(adapter.releaseDiscounts.getResources().getColor(R.color.orange));
		button.setBackgroundResource(R.drawable.bt_home_category_on);
	}
}

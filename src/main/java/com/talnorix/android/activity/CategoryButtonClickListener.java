/*
 * Handles a tap on one category button. It stores that row's key in goods.typeId, paints every
 * button in goods.typeList gray with the off background, then paints the tapped button orange with
 * the on background.
 */
package com.talnorix.android.activity;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.talnorix.android.R;

import java.util.Iterator;

/**
 * 随手淘-分类按钮点击事件
 *
 */

class CategoryButtonClickListener implements View.OnClickListener {
	final CategoryButtonAdapter adapter;
	private final int position;
	private final Button button;

	CategoryButtonClickListener (CategoryButtonAdapter adapter, int position, Button button) {
		this.adapter = adapter;
		this.position = position;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		Log.i("随手淘", adapter.goods.categories.get(position).value);
		// The adapter compares row keys against typeId when it builds buttons again.
		adapter.goods.typeId = adapter.goods.categories.get(position).key;

		Iterator<Button> it = adapter.goods.typeList.iterator();
		while(it.hasNext()) {
			Button btn = it.next();
			btn.setTextColor(adapter.goods.getResources().getColor(R.color.middle_gray));
			btn.setBackgroundResource(R.drawable.bt_home_category_off);
		}

		// The tapped button is painted after the loop so the loop's reset does not undo its
		// highlight.
		button.setTextColor(adapter.goods.getResources().getColor(R.color.orange));
		button.setBackgroundResource(R.drawable.bt_home_category_on);
	}
}

/*
 * Gives immediate feedback while a category button is touched. Every touch event clears all
 * buttons, redraws this button's off icon and then highlights it using the numeric key in its tag.
 * selectedTypeId is left unchanged, so touching alone doesn't change the filter.
 */
package com.talnorix.android.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * 商品按钮触动处理器
 * 
 *
 */
class HomeCategoryTouchListener implements View.OnTouchListener {

	final HomeCategoryAdapter adapter;
	private final Button button;
	private final int position;

	HomeCategoryTouchListener(final HomeCategoryAdapter adapter,
			final Button button, final int position) {
		this.adapter = adapter;
		this.button = button;
		this.position = position;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Runs on every touch event, not only on press, so the highlight follows the finger before
		// the click fires.
		adapter.owner.resetCategoryButtons(adapter.selectedButtons);
		// The off icon is set again before highlighting, because resetCategoryButtons is given all
		// buttons, this one included.
		adapter.owner.setCategoryOffIcon(button, position);
		adapter.owner.highlightCategory(
				Integer.parseInt(button.getTag().toString()), button);

		// Returning false lets the click listener still receive the click.
		return false;
	}

}

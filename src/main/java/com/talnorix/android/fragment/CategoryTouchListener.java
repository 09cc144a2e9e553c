/*
 * On any touch of a category button, restores every recorded button to the off background and
 * white text. It then gives this button its unselected icon and, for ids 10 to 14, the selected
 * style.
 */
package com.talnorix.android.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class CategoryTouchListener implements View.OnTouchListener {

	final CategoryAdapter categoryAdapter;
	private final Button button;
	private final int position;

	CategoryTouchListener(CategoryAdapter categoryAdapter, Button button,
			int position) {
		this.categoryAdapter = categoryAdapter;
		this.button = button;
		this.position = position;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		categoryAdapter.fragment.resetCategoryButtons(categoryAdapter.buttons);
		categoryAdapter.fragment.setUnselectedIcon(button, position);
		int key = Integer.parseInt(button.getTag().toString());
		categoryAdapter.fragment.applyCategoryStyle(key, button);

		// Returning false leaves the event unconsumed, so the button's click listener still runs.
		return false;
	}

}

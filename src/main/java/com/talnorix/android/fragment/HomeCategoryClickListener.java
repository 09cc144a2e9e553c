/*
 * Applies a tapped category as the filter. It sets owner.selectedTypeId from the category key,
 * clears every bound button and highlights this one. It then reloads the list on the active tab,
 * closes the category menu through MainActivity and finally records the choice in
 * lastSelectedTypeId.
 */
package com.talnorix.android.fragment;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.talnorix.android.model.KeyValue;

/**
 * 商品按钮单击事件侦听器
 * 
 *
 */
class HomeCategoryClickListener implements View.OnClickListener {

	final HomeCategoryAdapter adapter;
	private final int position;
	private final Button button;

	HomeCategoryClickListener(final HomeCategoryAdapter adapter,
			final int position, final Button button) {
		this.adapter = adapter;
		this.position = position;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		Log.i("随手淘",
				((KeyValue) adapter.owner.categories.get(position)).value);
		// The filter is taken from owner.categories, the same list the button's tag came from.
		adapter.owner.selectedTypeId = ((KeyValue) adapter.owner.categories
				.get(position)).key;
		// Clearing every bound button first leaves only the tapped one highlighted.
		adapter.owner.resetCategoryButtons(adapter.selectedButtons);
		// selectedTypeId must be numeric or parseInt throws NumberFormatException.
		adapter.owner.highlightCategory(
				Integer.parseInt(adapter.owner.selectedTypeId), button);
		// Both tabs reload from page 1.
		if (adapter.owner.isHotTab) {
			adapter.owner.onRefresh();
		} else {
			adapter.owner.nearPage = 1;
			adapter.owner.loadNearGoods("pull_to_refresh",
					adapter.owner.nearPage, adapter.owner.selectedTypeId);
		}
		adapter.owner.mainActivity.hideCategoryMenu();
		// Stored last so the next rebind of the category list highlights this choice.
		adapter.owner.lastSelectedTypeId = adapter.owner.selectedTypeId;
	}

}

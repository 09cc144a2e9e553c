/*
 * Handles a tap on a category button. It records the tapped type id as the active filter,
 * highlights the button and reloads page 1 of whichever tab is active with that filter. It then
 * closes the menu and remembers the id, so the button is drawn selected when the menu is built
 * again.
 */
package com.talnorix.android.fragment;

import android.view.View;
import android.widget.Button;

import com.talnorix.android.model.KeyValue;

class CategoryClickListener implements View.OnClickListener {

	final CategoryAdapter categoryAdapter;

	private final int position;
	private final Button button;

	CategoryClickListener(CategoryAdapter categoryAdapter, int position,
			Button button) {
		this.categoryAdapter = categoryAdapter;
		this.position = position;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		// Reads typeList by the adapter position; it is the same list the adapter draws its
		// buttons from.
		categoryAdapter.fragment.currentTypeId = ((KeyValue) categoryAdapter.fragment.typeList
				.get(position)).key;
		categoryAdapter.fragment.applyCategoryStyle(
				Integer.parseInt(categoryAdapter.fragment.currentTypeId), button);

		// The selected tab is reloaded with the new filter as a refresh from page 1, so the response
		// replaces the list.
		categoryAdapter.fragment.page = 1;
		if (categoryAdapter.fragment.allSelected) {
			categoryAdapter.fragment.loadAllDiscounts("pull_to_refresh",
					categoryAdapter.fragment.currentTypeId);
		} else if (categoryAdapter.fragment.offlineSelected) {
			categoryAdapter.fragment.loadOfflineDiscounts("pull_to_refresh",
					categoryAdapter.fragment.currentTypeId);
		} else {
			categoryAdapter.fragment.loadOnlineDiscounts("pull_to_refresh",
					categoryAdapter.fragment.currentTypeId);
		}
		categoryAdapter.fragment.mainActivity.hideCategoryMenu();
		// Set last so the next getView call marks this button as the selected one.
		categoryAdapter.fragment.selectedTypeId = categoryAdapter.fragment.currentTypeId;
	}

}

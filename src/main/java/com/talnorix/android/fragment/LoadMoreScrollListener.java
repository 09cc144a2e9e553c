/*
 * Loads the next page when scrolling stops with the last row on screen, and on every scroll
 * records the first visible item in the list view's firstItemIndex.
 */
package com.talnorix.android.fragment;

import android.view.View;
import android.widget.AbsListView;

import com.talnorix.android.R;

class LoadMoreScrollListener implements AbsListView.OnScrollListener {

	final DiscountFragment fragment;

	LoadMoreScrollListener(DiscountFragment discountFragment) {
		this.fragment = discountFragment;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		fragment.listView.firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// do not load data until scrolling stops
		case SCROLL_STATE_IDLE:
			// load more when list view is at the end of the list
			int count = view.getCount();
			// getCount includes the footer row added in initViews, so this matches when that last
			// row is visible.
			if (view.getLastVisiblePosition() == (count - 1)) {

				if (fragment.totalPages == 0) {
					fragment.hintLayer.setVisibility(View.VISIBLE);
					return;
				}
				// page is raised before the request, so the offset covers the next rows. E.g. with
				// 3 pages, page 2 becomes 3 and asks for start 20; at page 3 the footer shows the
				// all-loaded text instead.
				if (fragment.page < fragment.totalPages) {
					fragment.page++;

					if (fragment.allSelected) {
						fragment.loadAllDiscounts("loading_more",
								fragment.currentTypeId);
					} else if (fragment.offlineSelected) {
						fragment.loadOfflineDiscounts("loading_more",
								fragment.currentTypeId);
					} else {
						fragment.loadOnlineDiscounts("loading_more",
								fragment.currentTypeId);
					}
				} else {
					if (fragment.footerView != null) {
						fragment.footerProgress.setVisibility(View.GONE);
						fragment.footerText.setText(fragment
								.getString(R.string.load_all_already));
					}
				}
			}
			break;
		}

	}
}

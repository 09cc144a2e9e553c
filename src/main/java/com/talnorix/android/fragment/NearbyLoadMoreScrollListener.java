/*
 * Drives paging of the nearby-goods list. onScroll keeps firstItemIndex current for the
 * pull-to-refresh view. When scrolling stops with the last row visible, the next page is loaded;
 * once nearPage has reached totalPages, the footer shows the all-loaded text instead. nearPage and
 * totalPages live on HomeFragment and are shared with the category click listener, which sets
 * nearPage back to 1.
 */
package com.talnorix.android.fragment;

import android.view.View;
import android.widget.AbsListView;

import com.talnorix.android.R;

/**
 * 滚动时加载更多, 滚动事件侦听器
 * 
 *
 */
class NearbyLoadMoreScrollListener implements AbsListView.OnScrollListener {

	final HomeFragment owner;

	NearbyLoadMoreScrollListener(final HomeFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The pull-to-refresh view reads this value to decide whether a pull starts at the top.
		owner.nearListView.firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the idle state is handled, so a load is considered once each time scrolling stops,
		// not on every scroll frame.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// The count includes the footer views, so the last position is a footer row.
			int count = view.getCount();
			if (view.getLastVisiblePosition() == (count - 1)) { // 滚动到底部，开始获取数据
				// With no known page count nothing more is requested, and the hint layer is shown
				// instead.
				if (owner.totalPages == 0) { // 没有页数时显示提示层
					owner.hintLayer.setVisibility(View.VISIBLE);
					break;
				}

				// For example, nearPage 2 of totalPages 3 requests page 3 as loading_more. At the
				// next stop at the bottom, 3 is not below 3, so the all-loaded footer is shown.
				if (owner.nearPage < owner.totalPages) {
					owner.nearPage++;
					owner.loadNearGoods("loading_more", owner.nearPage, owner.selectedTypeId);

				} else {
					// All pages are loaded, so the footer switches from progress to the "all
					// loaded" text.
					if (owner.footerView != null) {
						owner.footerProgress.setVisibility(View.GONE);
						owner.footerText.setText(owner.getString(R.string.load_all_already));
					}
				}

			}
			break;
		}
	}

}

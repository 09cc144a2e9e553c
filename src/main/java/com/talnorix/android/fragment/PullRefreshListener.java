/*
 * Restarts the nearby list from its first page on pull to refresh, keeping the current category
 * filter.
 */
package com.talnorix.android.fragment;

import com.talnorix.android.view.widget.OnPullRefreshListener;

/**
 * 下拉刷新邻近商品数据
 * 
 *
 */
class PullRefreshListener implements OnPullRefreshListener {

	final HomeFragment owner;

	PullRefreshListener(final HomeFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onRefresh() {
		// Page 1 makes loadNearGoods send start 0.
		owner.nearPage = 1;
		owner.loadNearGoods("pull_to_refresh", owner.nearPage, owner.selectedTypeId);

	}

}

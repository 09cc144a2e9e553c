/*
 * Answers a pull-to-refresh by resetting page to 1 and reloading the active tab with the current
 * category, marked pull_to_refresh so the reply replaces the list.
 */
package com.talnorix.android.fragment;

import com.talnorix.android.view.widget.OnPullRefreshListener;

class PullRefreshHandler implements OnPullRefreshListener {

	final DiscountFragment fragment;

	PullRefreshHandler(DiscountFragment discountFragment) {
		this.fragment = discountFragment;
	}

	@Override
	public void onRefresh() {
		fragment.page = 1;

		if (fragment.allSelected) {
			fragment.loadAllDiscounts("pull_to_refresh",
					fragment.currentTypeId);
		} else if (fragment.offlineSelected) {
			fragment.loadOfflineDiscounts("pull_to_refresh",
					fragment.currentTypeId);
		} else {
			fragment.loadOnlineDiscounts("pull_to_refresh",
					fragment.currentTypeId);
		}
	}
}

/*
 * Pull-to-refresh handler that reloads MyDiscount's list according to its comeFrom mode. "release"
 * reloads its own awards, "reward" reloads the award page, and any other mode reloads nothing.
 * Both calls pass "pull_to_refresh" so that the callback ends the refresh state.
 */
package com.talnorix.android.activity;

import com.talnorix.android.view.widget.OnPullRefreshListener;

class DiscountRefreshListener implements OnPullRefreshListener {
	final MyDiscount discount;
	
	DiscountRefreshListener(MyDiscount discount){
		this.discount = discount;
	}
	
	@Override
	public void onRefresh() {
		if("release".equals(discount.comeFrom))
			discount.loadMineAwards("pull_to_refresh");
		else if("reward".equals(discount.comeFrom))
			discount.loadAwardPage("pull_to_refresh");
	}
}

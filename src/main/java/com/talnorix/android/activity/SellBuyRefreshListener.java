/*
 * Pull-to-refresh handler that reloads MySellBuy according to its comeFrom mode. "release" reloads
 * its own goods, "favor" reloads the collect list, and other modes reload nothing.
 */
package com.talnorix.android.activity;

import com.talnorix.android.view.widget.OnPullRefreshListener;

class SellBuyRefreshListener implements OnPullRefreshListener {
	final MySellBuy buy;
	
	SellBuyRefreshListener(MySellBuy buy){
		this.buy = buy;
	}
	
	@Override
	public void onRefresh() {
		if("release".equals(buy.comeFrom))
			buy.loadMineGoods("pull_to_refresh");
		else if("favor".equals(buy.comeFrom))
			buy.loadCollectList("pull_to_refresh");
	}
}

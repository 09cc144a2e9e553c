package com.talnorix.android.view.waterfallsflow;

/**
 * 瀑布流下拉刷新和上拉加载侦听器
 */
public interface OnRefreshListener1 {
	void onRefresh();

	void onLoadMore();
}

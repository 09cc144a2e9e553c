/*
 * Callbacks that XListView fires for a released pull and for reaching the list's end.
 */
package com.talnorix.android.view.waterfallsflow;

/**
 * 瀑布流下拉刷新和上拉加载侦听器
 */
public interface XListViewListener {
	void onRefresh();

	void onLoadMore();
}

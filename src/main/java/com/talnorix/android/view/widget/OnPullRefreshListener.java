/*
 * Callback that PullToRefreshListView fires on a pull released far enough.
 */
package com.talnorix.android.view.widget;

/**
 * 下拉刷新侦听器
 */
public interface OnPullRefreshListener {
	void onRefresh();
}

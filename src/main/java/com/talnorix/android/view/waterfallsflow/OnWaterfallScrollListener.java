/*
 * Scroll callbacks of a waterfall list, shaped like AbsListView.OnScrollListener.
 */
package com.talnorix.android.view.waterfallsflow;

/**
 * 瀑布流滚动侦听器
 */
public interface OnWaterfallScrollListener {
	void onScrollStateChanged(WaterfallAbsListView view, int scrollState);

	void onScroll(WaterfallAbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount);
}

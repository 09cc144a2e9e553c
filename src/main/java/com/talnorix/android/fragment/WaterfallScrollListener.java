/*
 * Shows the hot list's back-to-top button once the list is scrolled past its first rows, and hides
 * it again near the top.
 */
package com.talnorix.android.fragment;

import android.view.View;

import com.talnorix.android.view.waterfallsflow.OnWaterfallScrollListener;
import com.talnorix.android.view.waterfallsflow.WaterfallAbsListView;

/**
 * 瀑布滚动事件侦听器
 * 
 */
class WaterfallScrollListener implements OnWaterfallScrollListener {
	final HomeFragment owner;

	WaterfallScrollListener(final HomeFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onScrollStateChanged(WaterfallAbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(WaterfallAbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 回到顶部控制
		if (firstVisibleItem > 5) {
			// Visible from first visible index 6 onward.
			owner.gotoTopButton.setVisibility(View.VISIBLE);
		} else if (owner.gotoTopButton.isShown()) {
			// INVISIBLE keeps the button's layout space; the isShown check skips the call when it
			// is already hidden.
			owner.gotoTopButton.setVisibility(View.INVISIBLE);
		}
	}

}

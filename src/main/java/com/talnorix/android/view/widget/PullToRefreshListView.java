/*
 * A ListView whose first row is a PullHeader. The internal scroll listener keeps firstItemIndex
 * current and forwards events to the caller's listener. onTouchEvent passes every touch to the
 * header with whether row 0 is visible, and calls the refresh listener on a release it reports.
 * onRefreshComplete must follow each refresh, or the header stays open and ignores pulls.
 */
package com.talnorix.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新列表. Row 0 is the pull header, so the rows of the adapter start at position 1.
 */
public class PullToRefreshListView extends ListView {

	/** The first visible row (the header counts as row 0), kept up to date while scrolling. */
	public int firstItemIndex;

	private PullHeader headerView;
	private OnPullRefreshListener refreshListener;
	private OnScrollListener scrollListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headerView = new PullHeader(context);
		// The header is added in every constructor, so it always comes before any adapter; it has
		// null data and is not selectable.
		addHeaderView(headerView, null, false);
		// The override below only stores the caller's listener, so the internal one is installed
		// through the parent's setter.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItemIndex = firstVisibleItem;
				if (scrollListener != null) {
					scrollListener.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}
			}
		});
	}

	/** The listener gets every scroll event after the list has recorded firstItemIndex. */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	public void setOnRefreshListener(OnPullRefreshListener listener) {
		refreshListener = listener;
	}

	/** Closes the refresh header. */
	public void onRefreshComplete() {
		headerView.done();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Row 0 being first visible means the header is at least partly showing.
		if (headerView.onListTouch(ev, firstItemIndex == 0) && refreshListener != null) {
			refreshListener.onRefresh();
		}
		// The list still gets every event, so it scrolls as usual.
		return super.onTouchEvent(ev);
	}
}

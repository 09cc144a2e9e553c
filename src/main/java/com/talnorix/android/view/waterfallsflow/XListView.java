/*
 * Adds a pull-to-refresh header and a load-more footer to the staggered grid. init installs both
 * rows and an internal scroll listener that records the first visible row, fires onLoadMore when
 * the user scrolls to the end, and forwards every event to the caller's scroll listener.
 * onTouchEvent feeds touches to the PullHeader and calls onRefresh on a release it reports. After
 * each load the caller must call stopLoadMore, and after each refresh stopRefresh, or no further
 * load or pull happens.
 */
package com.talnorix.android.view.waterfallsflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnorix.android.view.widget.PullHeader;

/**
 * 两列瀑布流: row 0 is the pull-to-refresh header, the last row is the load-more footer, so the
 * adapter's rows start at position 1.
 */
public class XListView extends WaterfallAbsListView {

	/** 上拉加载的底部 */
	public FooterView footerView;

	private PullHeader headerView;
	/**
	 * Set on every scroll event; the header is at the top only when this is 0.
	 */
	private int firstVisible;

	private boolean pullLoadEnable;
	private boolean pullLoading;
	private boolean lastItemVisible;
	private boolean scrolling;
	/**
	 * The row total at the moment the last load fired.
	 */
	private int loadCount;

	private XListViewListener listener;
	private OnWaterfallScrollListener scrollListener;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headerView = new PullHeader(context);
		// Both rows are added with null data and are not selectable.
		addHeaderView(headerView, null, false);

		footerView = new FooterView(context);
		addFooterView(footerView, null, false);

		// This class overloads setOnScrollListener with its own type, so the internal listener
		// goes to the parent's setter and is installed only once.
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// True during touch scrolling and flinging.
				scrolling = scrollState != SCROLL_STATE_IDLE;
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(XListView.this, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstVisible = firstVisibleItem;
				// the footer row is laid out once the last item shows; only a scroll by the user loads more
				boolean atEnd = totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
						&& firstVisibleItem + visibleItemCount >= totalItemCount;
				// The last clause fires when the end was out of view on the previous event, or
				// when the total has changed since the last load, e.g. 22 rows growing to 32. With
				// one header and one footer, a total of 2 means an empty adapter, so atEnd stays
				// false.
				if (atEnd && scrolling && pullLoadEnable && !pullLoading
						&& (!lastItemVisible || totalItemCount != loadCount)) {
					pullLoading = true;
					// The total is remembered so that the end staying in view at the same count
					// does not load again.
					loadCount = totalItemCount;
					if (listener != null) {
						listener.onLoadMore();
					}
				}
				// Updated after the check, so the next event compares against this one.
				lastItemVisible = atEnd;
				if (scrollListener != null) {
					scrollListener.onScroll(XListView.this, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}
			}
		});
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Only the text is hidden; the footer row and its padding stay.
		footerView.hintView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(XListViewListener l) {
		listener = l;
	}

	/** Closes the refresh header. */
	public void stopRefresh() {
		headerView.done();
	}

	/** Lets the next time the last item shows load more again. */
	public void stopLoadMore() {
		// loadCount is kept, so the same end loads again only after the user leaves it or the
		// total changes.
		pullLoading = false;
	}

	/** Positions are passed unchanged: the header is row 0. */
	public void setOnItemClickListener(final OnWaterfallItemClickListener l) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null l fails on the first tap, not when it is set.
				l.onItemClick(XListView.this, view, position, id);
			}
		});
	}

	/** The grid lays out from its sync position, so the asked row is put there first. */
	@Override
	public void setSelection(int position) {
		mSyncPosition = position;
		super.setSelection(position);
	}

	public void setOnScrollListener(OnWaterfallScrollListener l) {
		scrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The header is tracked only when it is the first visible row; super still gets every
		// event, so the list keeps scrolling.
		if (headerView.onListTouch(ev, firstVisible == 0) && listener != null) {
			listener.onRefresh();
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 上拉加载的底部; the list's users set the text of hintView.
	 */
	public static class FooterView extends LinearLayout {
		public TextView hintView;

		public FooterView(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
			setPadding(0, padding, 0, padding);
			hintView = new TextView(context);
			hintView.setText("加载更多");
			addView(hintView);
		}
	}
}

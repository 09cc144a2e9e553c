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

/**
 * 两列瀑布流: row 0 is the pull-to-refresh header, the last row is the load-more footer, so the
 * adapter's rows start at position 1.
 */
public class XListView extends WaterfallAbsListView {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// the header moves half as far as the finger
	private static final int RATIO = 2;

	/** 上拉加载的底部 */
	public FooterView footerView;

	private TextView headerView;
	private int headerHeight;
	private int headerPadding;
	private int state = DONE;
	private boolean recording;
	private int startY;
	private int firstVisible;

	private boolean pullLoadEnable;
	private boolean pullLoading;
	private boolean lastItemVisible;
	private boolean scrolling;
	private int loadCount;

	private OnRefreshListener1 listener;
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
		setColumnCount(2);
		headerPadding = (int) (10 * context.getResources().getDisplayMetrics().density);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		setHeaderText("下拉刷新");
		headerView.setPadding(0, headerPadding, 0, headerPadding);
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		updateHeader(0);
		addHeaderView(headerView, null, false);

		footerView = new FooterView(context);
		addFooterView(footerView, null, false);

		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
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
				if (atEnd && scrolling && pullLoadEnable && !pullLoading
						&& (!lastItemVisible || totalItemCount != loadCount)) {
					pullLoading = true;
					loadCount = totalItemCount;
					if (listener != null) {
						listener.onLoadMore();
					}
				}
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
		footerView.hintView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(OnRefreshListener1 l) {
		listener = l;
	}

	/** Closes the refresh header. */
	public void stopRefresh() {
		state = DONE;
		updateHeader(0);
	}

	/** Lets the next time the last item shows load more again. */
	public void stopLoadMore() {
		pullLoading = false;
	}

	/** Positions are passed unchanged: the header is row 0. */
	public void setOnItemClickListener(final OnWaterfallItemClickListener l) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstVisible == 0) {
				recording = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) ev.getY();
			if (!recording && firstVisible == 0) {
				recording = true;
				startY = y;
			}
			if (recording && state != REFRESHING) {
				int pull = (y - startY) / RATIO;
				if (pull <= 0) {
					if (state != DONE) {
						state = DONE;
						updateHeader(0);
					}
				} else {
					state = pull >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					updateHeader(pull);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				updateHeader(0);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				updateHeader(0);
			}
			recording = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderText(String text) {
		// a TextView re-lays itself out on a new text, which needs the layout params the list gives it
		if (!text.equals(headerView.getText().toString())) {
			headerView.setText(text);
		}
	}

	private void updateHeader(int pull) {
		switch (state) {
		case DONE:
			setHeaderText("下拉刷新");
			// a top padding of minus the header's height hides it
			headerView.setPadding(0, headerPadding - headerHeight, 0, headerPadding);
			break;
		case PULL_TO_REFRESH:
			setHeaderText("下拉刷新");
			headerView.setPadding(0, headerPadding - headerHeight + pull, 0, headerPadding);
			break;
		case RELEASE_TO_REFRESH:
			setHeaderText("松开刷新");
			headerView.setPadding(0, headerPadding - headerHeight + pull, 0, headerPadding);
			break;
		case REFRESHING:
			setHeaderText("正在刷新...");
			headerView.setPadding(0, headerPadding, 0, headerPadding);
			break;
		}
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

package com.talnorix.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新列表. Row 0 is the pull header, so the rows of the adapter start at position 1.
 */
public class PullToRefreshListView extends ListView {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// the header moves half as far as the finger
	private static final int RATIO = 2;

	/** The first visible row (the header counts as row 0), kept up to date while scrolling. */
	public int firstItemIndex;

	private TextView headerView;
	private int headerHeight;
	private int headerPadding;
	private int state = DONE;
	private boolean recording;
	private int startY;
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
		state = DONE;
		updateHeader(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstItemIndex == 0) {
				recording = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) ev.getY();
			if (!recording && firstItemIndex == 0) {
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
				if (refreshListener != null) {
					refreshListener.onRefresh();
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
}

/*
 * Runs a state machine on each touch: DONE, then PULL_TO_REFRESH or RELEASE_TO_REFRESH while
 * dragging, then REFRESHING after a far enough release. update turns the state and pull distance
 * into text and top padding. REFRESHING ignores moves until done is called.
 */
package com.talnorix.android.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * The pull header of PullToRefreshListView and XListView: hidden above the first row, it follows
 * a pull from the top and asks for a refresh once pulled past its own height.
 */
public class PullHeader extends TextView {
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// the header moves half as far as the finger
	private static final int RATIO = 2;

	/**
	 * Measured once, with the initial text and padding; it is both the refresh threshold and the
	 * hiding offset.
	 */
	private int headerHeight;
	private int headerPadding;
	private int state = DONE;
	/**
	 * True while a drag is being tracked; tracking starts on a down or on the first move while the
	 * header is at the top.
	 */
	private boolean recording;
	private int startY;

	public PullHeader(Context context) {
		super(context);
		headerPadding = (int) (10 * context.getResources().getDisplayMetrics().density);
		setGravity(Gravity.CENTER);
		setHeaderText("下拉刷新");
		setPadding(0, headerPadding, 0, headerPadding);
		// Unspecified specs give the natural height before the view is attached.
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = getMeasuredHeight();
		update(0);
	}

	/**
	 * Follows a touch of the list; atTop tells whether the header row is the first visible one.
	 * Returns true when the touch releases a pull far enough to refresh.
	 */
	public boolean onListTouch(MotionEvent ev, boolean atTop) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (atTop) {
				recording = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) ev.getY();
			// A drag that started lower in the list starts tracking here once the list has
			// scrolled up to the header.
			if (!recording && atTop) {
				recording = true;
				startY = y;
			}
			if (recording && state != REFRESHING) {
				// e.g. with a header height of 60, a finger move of 130 px gives a pull of 65,
				// which passes the threshold, while 100 px gives 50.
				int pull = (y - startY) / RATIO;
				// Dragging back above the start point closes the header again.
				if (pull <= 0) {
					if (state != DONE) {
						state = DONE;
						update(0);
					}
				} else {
					state = pull >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					update(pull);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel counts as a release, so a cancelled gesture past the threshold also
			// refreshes.
			recording = false;
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				// REFRESHING ignores the pull and shows the whole header.
				update(0);
				return true;
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				update(0);
			}
			break;
		}
		return false;
	}

	/** Closes the header after a refresh. */
	public void done() {
		state = DONE;
		update(0);
	}

	private void setHeaderText(String text) {
		// a TextView re-lays itself out on a new text, which needs the layout params the list gives it
		if (!text.equals(getText().toString())) {
			setText(text);
		}
	}

	private void update(int pull) {
		switch (state) {
		case DONE:
			setHeaderText("下拉刷新");
			// a top padding of minus the header's height hides it
			setPadding(0, headerPadding - headerHeight, 0, headerPadding);
			break;
		case PULL_TO_REFRESH:
			setHeaderText("下拉刷新");
			// e.g. with padding 20, height 60 and a pull of 30, the top padding is -10, so 30 px
			// of the header show.
			setPadding(0, headerPadding - headerHeight + pull, 0, headerPadding);
			break;
		case RELEASE_TO_REFRESH:
			setHeaderText("松开刷新");
			setPadding(0, headerPadding - headerHeight + pull, 0, headerPadding);
			break;
		case REFRESHING:
			setHeaderText("正在刷新...");
			// Full padding keeps the whole header in view while refreshing.
			setPadding(0, headerPadding, 0, headerPadding);
			break;
		}
	}
}

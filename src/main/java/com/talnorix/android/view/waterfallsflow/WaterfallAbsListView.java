/*
 * Adds no behavior to WaterfallAdapterView; it only passes the three standard view constructors
 * through, so it can be built from code or layout XML and extended by XListView.
 */
package com.talnorix.android.view.waterfallsflow;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可滚动的瀑布流
 */
public class WaterfallAbsListView extends WaterfallAdapterView {

	public WaterfallAbsListView(Context context) {
		super(context);
	}

	public WaterfallAbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WaterfallAbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

/*
 * Puts the StaggeredGridView library view under this package; the three constructors pass straight
 * through, so it can be created in code or from layout XML with attributes and a style.
 */
package com.talnorix.android.view.waterfallsflow;

import android.content.Context;
import android.util.AttributeSet;

import com.etsy.android.grid.StaggeredGridView;

/**
 * 瀑布流: staggered columns with header and footer rows.
 */
public class WaterfallAdapterView extends StaggeredGridView {

	public WaterfallAdapterView(Context context) {
		super(context);
	}

	public WaterfallAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WaterfallAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

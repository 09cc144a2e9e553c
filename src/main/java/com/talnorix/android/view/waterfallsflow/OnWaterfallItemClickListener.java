/*
 * Callback for a tap on a waterfall row.
 */
package com.talnorix.android.view.waterfallsflow;

import android.view.View;

/**
 * 瀑布流项目单击侦听器; position counts the pull header as row 0.
 */
public interface OnWaterfallItemClickListener {
	void onItemClick(WaterfallAdapterView parent, View view, int position, long id);
}

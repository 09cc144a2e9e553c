/*
 * Holds one item_index row's views so IndexGoodsAdapter looks them up once, at inflation, and
 * reuses them through the row's tag.
 */
package com.talnorix.android.fragment;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnorix.android.view.widget.ScaleImageView;

class IndexViewHolder {
	LinearLayout headerLayout;
	TextView month;
	TextView day;
	TextView todayAdd;
	ScaleImageView pic;
	TextView goodsDescribe;
	TextView viewNum;
	TextView price;
	final IndexGoodsAdapter adapter;

	IndexViewHolder(IndexGoodsAdapter adapter) {
		this.adapter = adapter;
	}
}

/*
 * Backs a list of category buttons for ReleaseDiscounts. Each row is a new Button showing a
 * KeyValue's value, and every built button is kept in buttons so the click listeners can restyle
 * all of them. The click listener a button gets depends on which ReleaseDiscounts list items is.
 */
package com.talnorix.android.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.talnorix.android.R;
import com.talnorix.android.model.KeyValue;
import com.talnorix.android.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/** 适配器，实现商品类型的选择 */
class CategoryAdapter extends BaseAdapter {
	final ReleaseDiscounts releaseDiscounts;
	ArrayList items;
	private Context context;
	/**
	 * Grows by one on each getView call, because views are never reused. The listeners loop over
	 * it to reset every button's look.
	 */
	List buttons;

	public CategoryAdapter(final ReleaseDiscounts releasediscounts, final Context context, final ArrayList items) {
		super();
		releaseDiscounts = releasediscounts;
		this.context = context;
		this.items = items;
		this.buttons = new ArrayList();
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(final int i) {
		return null;
	}

	public long getItemId(final int i) {
		return i;
	}

	public View getView(final int position, final View view, final ViewGroup viewGroup) {
		final Button btn = new Button(releaseDiscounts);
		btn.setText(((KeyValue) this.items.get(position)).value);
		btn.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(releaseDiscounts.getApplicationContext(), 48f)));
		btn.setTextSize(13);
		btn.setTextColor(releaseDiscounts.getResources().getColor(R.color.middle_gray));
		btn.setBackgroundResource(R.drawable.bt_home_category_off);
		buttons.add(btn);
		// This is a reference comparison, not equals: a list with equal contents but a different
		// instance gets no click listener.
		if (this.items == releaseDiscounts.goodsTypes) {
			btn.setOnClickListener(new FirstLevelClickListener(this, position, btn));
		} else if (this.items == releaseDiscounts.lineTypes) {
			btn.setOnClickListener(new SecondLevelClickListener(this, position, btn));
		}
		return btn;
	}
}

/*
 * Shows report tags for DiscountsDetail as toggle buttons and owns that screen's selection list.
 * The constructor replaces detail.selectedReportTypes with a new empty list, and setItems swaps
 * the tags and clears the selection, so choices never carry over between tag sets. Items must be
 * Strings, because getView casts them to CharSequence and TagClickListener casts them to String.
 */
package com.talnorix.android.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.talnorix.android.R;

import java.util.ArrayList;

class TagSelectAdapter  extends BaseAdapter {
	final DiscountsDetail detail;

	private Context context;
	ArrayList items;

	public TagSelectAdapter(DiscountsDetail detail, Context context) {
		super();
		this.detail = detail;
		this.context = context;
		this.items = new ArrayList();
		// Any selection the detail held before this adapter was created is discarded here.
		detail.selectedReportTypes = new ArrayList();
	}

	public void setItems(ArrayList items) {
		this.items = items;
		// Callers must also call notifyDataSetChanged for the list to redraw with the new tags.
		detail.selectedReportTypes.clear();
	}

	/**
	 * 取列表数量
	 */
	@Override
	public int getCount() {
	    return this.items.size();
	}

	/**
	 * 取列表项目对象
	 */
	@Override
	public Object getItem(int position) { return null; }

	/**
	 * 取列表项目的ID
	 */
	@Override
	public long getItemId(int position) { return position; }

	/**
	 * 取列表项目的视图
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new button is made on every call and convertView is not reused; its selected state
		// follows detail.selectedReportTypes, which a click changes.
		Button button = new Button(context);
		// The label is the item itself, and the same object is what the selection list stores.
		button.setText((CharSequence) this.items.get(position));
		button.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		button.setSelected(detail.selectedReportTypes.contains(this.items.get(position)));
		button.setTextSize(13);
        button.setBackgroundResource(R.drawable.selector_rectangle);

        button.setOnClickListener(new TagClickListener(TagSelectAdapter.this, position, button));

		return button;
	}
}

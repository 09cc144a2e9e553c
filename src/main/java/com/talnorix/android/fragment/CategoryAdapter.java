/*
 * Builds one category button per entry of the shared type list for the category menu. Each button
 * starts in the unselected style, and it gets the selected style when its type id matches the
 * fragment's selectedTypeId. Every button is recorded in buttons and given a touch listener, which
 * restyles it on press, and a click listener, which switches the filter and reloads the active
 * tab.
 */
package com.talnorix.android.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.talnorix.android.R;
import com.talnorix.android.model.KeyValue;
import com.talnorix.android.util.DensityUtil;

import java.util.ArrayList;

class CategoryAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The same list instance as the fragment's typeList, so entries added by the category reply
	 * appear here after notifyDataSetChanged.
	 */
	private ArrayList types;

	/**
	 * The button returned last for each position (positions are first bound from 0 up) is kept
	 * here so a touch can reset them all.
	 */
	ArrayList buttons;

	final DiscountFragment fragment;

	public CategoryAdapter(DiscountFragment discountFragment, Context context,
			ArrayList types) {
		super();
		this.fragment = discountFragment;
		this.context = context;
		this.types = types;
		buttons = new ArrayList();
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		String typeId = ((KeyValue) types.get(position)).key;
		// A new Button is made on every call; convertView is not reused.
		Button b = new Button(context);
		b.setText(((KeyValue) types.get(position)).value);
		b.setLayoutParams(new AbsListView.LayoutParams(DensityUtil.dip2px(
				fragment.getActivity().getApplicationContext(), 82), DensityUtil.dip2px(
				fragment.getActivity().getApplicationContext(), 82)));
		b.setTextSize(10);
		b.setTextColor(Color.WHITE);
		b.setBackgroundResource(R.drawable.bg_category_off);
		b.setTag(typeId);
		// The position indexes the fragment's five-entry icon array, so positions 0 to 4 have
		// icons.
		fragment.setUnselectedIcon(b, position);

		// The tag holds the type id, so the id must parse as an integer; ids 10 to 14 get a
		// selected style, and any other id leaves the button as it is.
		if (fragment.selectedTypeId.equals(typeId)) {
			fragment.applyCategoryStyle(Integer.parseInt(b.getTag().toString()),
					b);
		}
		if (position < buttons.size())
			buttons.set(position, b);
		else
			buttons.add(b);
		b.setOnTouchListener(new CategoryTouchListener(this, b, position));
		b.setOnClickListener(new CategoryClickListener(this, position, b));
		return b;
	}
}

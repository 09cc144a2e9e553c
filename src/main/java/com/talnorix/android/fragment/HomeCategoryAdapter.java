/*
 * Builds one square button per category for the category grid. It keeps the current button for
 * each position in selectedButtons, so the touch and click listeners can reset every button before
 * highlighting one. Labels come from the list given to the constructor, but the key used as tag
 * comes from owner.categories, so both lists must line up by position. When a row is rebound,
 * getView restores the highlight for owner.lastSelectedTypeId.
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

/*
 * 分类适配器
 * 
 */
class HomeCategoryAdapter extends BaseAdapter {
	final HomeFragment owner;

	private Context context;
	/**
	 * A raw list of KeyValue; its size is the row count and its values are the labels.
	 */
	private ArrayList categories;
	/**
	 * The button bound last at each position (positions are first bound from 0 up); this is what
	 * the listeners reset.
	 */
	ArrayList selectedButtons;

	public HomeCategoryAdapter(final HomeFragment owner, Context context,
			ArrayList categories) {
		super();
		this.owner = owner;
		this.context = context;
		this.categories = categories;
		selectedButtons = new ArrayList();
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so anything that needs a category reads the list by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused; every bind creates a new button.
		final Button button = new Button(context);
		// The tag keeps this row's key for the listeners; binding leaves owner.selectedTypeId, the
		// chosen filter, as it is.
		String typeId = ((KeyValue) owner.categories.get(position)).key;
		button.setText(((KeyValue) categories.get(position)).value);
		// An 82dp square, converted to pixels with the application context.
		button.setLayoutParams(new AbsListView.LayoutParams(DensityUtil.dip2px(
				owner.getActivity().getApplicationContext(), 82), DensityUtil
				.dip2px(owner.getActivity().getApplicationContext(), 82)));
		button.setTextSize(10f); // 字体大小设置
		button.setTextColor(Color.WHITE); // 文本颜色为白色
		button.setBackgroundResource(R.drawable.bg_category_off); // 背景为未选中样式
		button.setTag(typeId);
		// position must be 0..5 to index the icon arrays.
		owner.setCategoryOffIcon(button, position);
		// The key must parse as an int. The category chosen last time is shown highlighted again
		// when rebound.
		if (owner.lastSelectedTypeId.equals(typeId))
			owner.highlightCategory(Integer.parseInt(button.getTag().toString()), button);

		// There is one entry per position: a rebound position replaces its old button, and a new
		// position is appended. Appending is correct only when the new position equals the current
		// size. For example, with size 0, a first bind of position 2 would be stored at index 0.
		if (position < selectedButtons.size())
			selectedButtons.set(position, button);
		else
			selectedButtons.add(button);
		// 分类触摸事件

		button.setOnTouchListener(new HomeCategoryTouchListener(this, button,
				position));

		button.setOnClickListener(new HomeCategoryClickListener(this, position,
				button)); // 分类单击事件处理
		return button;
	}
}

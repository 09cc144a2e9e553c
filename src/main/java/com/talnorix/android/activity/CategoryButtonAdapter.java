/*
 * Builds the category buttons for ReleaseGoods, one per entry of goods.categories, and makes a new
 * Button on every getView call. Each button fills the row width, is 48 dp tall, and is appended to
 * goods.typeList. The button whose key equals goods.typeId is drawn orange with the on background;
 * the rest are gray with the off background. A tap goes to CategoryButtonClickListener, which
 * changes typeId and repaints all of typeList.
 */
package com.talnorix.android.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.talnorix.android.R;
import com.talnorix.android.util.DensityUtil;

/**
 * 随手淘-分类列表按钮容器
 *
 */

class CategoryButtonAdapter extends BaseAdapter {
	/**
	 * Owning activity: the source of categories, typeId and typeList, and the Context for each
	 * button.
	 */
	final ReleaseGoods goods;
	CategoryButtonAdapter (ReleaseGoods goods) {
		this.goods = goods;
	}

	/**
	 * 取列表数量
	 */
	@Override
	public int getCount() { return goods.categories.size(); }

	/**
	 * 取列表项目对象
	 */
	@Override
	public Object getItem(int index) { return null; }

	/**
	 * 取列表项目的ID
	 */
	@Override
	public long getItemId(int index) { return index; }

	/**
	 * 取列表项目的视图，将分类名称与按钮个数一一对应
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Button button = new Button(goods);
		button.setText(goods.categories.get(position).value);
		// 48 dp is converted to pixels for the device density.
		button.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                DensityUtil.dip2px(goods.getApplicationContext(), 48.0F)));
		button.setTextSize(13);
		button.setTextColor(goods.getResources().getColor(R.color.middle_gray));
		button.setBackgroundResource(R.drawable.bt_home_category_off);

		// Recorded so a click can later reset every button to the off style.
		goods.typeList.add(button);

		// Highlights the current typeId; in edit mode it starts as the listing's oldTypeId.
		if (goods.categories.get(position).key.equals(goods.typeId)) {
			button.setTextColor(goods.getResources().getColor(R.color.orange));
			button.setBackgroundResource(R.drawable.bt_home_category_on);
		}

		button.setOnClickListener(new CategoryButtonClickListener(CategoryButtonAdapter.this, position, button));

		return button;
	}
}

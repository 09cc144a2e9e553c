package com.talnorix.android.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnorix.android.R;
import com.talnorix.android.model.GoodsInfo;
import com.talnorix.android.util.CommonUtils;
import com.talnorix.android.view.waterfallsflow.XListView;
import com.talnorix.android.view.widget.ScaleImageView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Backs the hot list with home.goodsList. Constructing it replaces that list with a new empty one,
 * dropping any earlier items.
 */
public class IndexGoodsAdapter extends BaseAdapter {

	final HomeFragment home;

	public IndexGoodsAdapter(HomeFragment home, Context context,
			XListView listView) {
		this.home = home;
		home.goodsList = new LinkedList<GoodsInfo>();
	}

	public void addGoods(List list) {
		home.goodsList.addAll(list);
	}

	/**
	 * Clears the list and then copies the new items one by one. Each element must be a GoodsInfo
	 * or the cast throws.
	 */
	public void replaceGoods(List listgoods) {
		home.goodsList.clear();
		for (Iterator iterator = listgoods.iterator(); iterator
				.hasNext(); home.goodsList.add((GoodsInfo) iterator
				.next()))
			;
	}

	@Override
	public int getCount() {
		return home.goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return home.goodsList.get(position);
	}

	@Override
	public long getItemId(int id) {
		// Every item reports id 0.
		return 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsInfo gfl = (GoodsInfo) home.goodsList.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_index, null);
			IndexViewHolder viewHolder = new IndexViewHolder(this);

			viewHolder.headerLayout = (LinearLayout) convertView
					.findViewById(R.id.header_layout);
			viewHolder.month = (TextView) convertView.findViewById(R.id.month);
			viewHolder.day = (TextView) convertView.findViewById(R.id.day);
			viewHolder.todayAdd = (TextView) convertView
					.findViewById(R.id.today_add);
			viewHolder.pic = (ScaleImageView) convertView
					.findViewById(R.id.news_pic);
			viewHolder.goodsDescribe = (TextView) convertView
					.findViewById(R.id.goods_describe);
			viewHolder.viewNum = (TextView) convertView
					.findViewById(R.id.view_num);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(viewHolder);
		}
		IndexViewHolder holder = (IndexViewHolder) convertView.getTag();

		// The image size is the picture size GoodsListTask sets.
		holder.pic.setImageWidth(gfl.getImageSize());
		holder.pic.setImageHeight(gfl.getImageSize());
		holder.goodsDescribe.setText(gfl.getBrief());
		holder.viewNum.setText(gfl.getViewNum() + "");
		holder.price.setText(CommonUtils.formatYuan(gfl.getPrice()));
		// Loads by getThumbnailAddr(), which GoodsListTask fills with the row's image URL.
		home.imageLoader.loadImage(gfl.getThumbnailAddr(), holder.pic);

		// only the first item shows the date header
		if (position == 0) {
			holder.headerLayout.setVisibility(View.VISIBLE);
			holder.month.setText(home.todayMonth + "月");
			// Drops the first character of todayDay and zero-pads a single remaining digit, so
			// "15" becomes "5" and then "05". An empty todayDay throws.
			String tmpkey = home.todayDay.substring(1);
			if(tmpkey.length()==1){
				tmpkey = "0"+tmpkey;
			}
			holder.day.setText(tmpkey);
			// todayAddCount must not be null. An empty value leaves the previous todayAdd text in
			// place.
			if (!HomeFragment.todayAddCount.equals("")) {
				holder.todayAdd.setText(HomeFragment.todayAddCount);
			}
		} else {
			// Recycled rows must hide the header again, since only position 0 shows it.
			holder.headerLayout.setVisibility(View.GONE);
		}
		return convertView;
	}
}

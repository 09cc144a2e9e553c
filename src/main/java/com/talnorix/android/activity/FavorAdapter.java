/*
 * Binds MySellBuy.items to list_item_myfavor rows, showing each goods' thumbnail, brief, price and
 * a status line. It reads the shared items list on every call, so after that list changes the
 * activity has to notify this adapter or set a new one before the list shows it.
 */
package com.talnorix.android.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnorix.android.R;
import com.talnorix.android.model.GoodsInfo;
import com.talnorix.android.network.ImageDownloadTask;
import com.talnorix.android.util.CommonUtils;

class FavorAdapter extends BaseAdapter {
	final MySellBuy mySellBuy;

	FavorAdapter(final MySellBuy mysellbuy) {
		super();
		mySellBuy = mysellbuy;
	}

	@Override
	public int getCount() {
		return mySellBuy.items.size();
	}

	@Override
	public Object getItem(final int position) {
		return mySellBuy.items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A recycled row is reused as is. Every field below is rewritten, so no value from an
		// earlier item remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(mySellBuy.getApplicationContext()).inflate( R.layout.list_item_myfavor, null);
		}
		final ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
		final TextView brief = (TextView) convertView.findViewById(R.id.brief);
		final TextView price = (TextView) convertView.findViewById(R.id.price);
		final TextView disHours = (TextView) convertView.findViewById(R.id.dis_hours);
		final GoodsInfo goodsInfo = mySellBuy.items.get(position);
		final String url = goodsInfo.getThumbnailAddr();
		// The file name is everything after the last slash, e.g. a URL ending in /img/a1.jpg gives
		// a1.jpg. A URL with no slash gives the whole string, because lastIndexOf returns -1 and
		// -1 + 1 is 0.
		final String fileName = url.substring(url.lastIndexOf('/') + 1);
		// A download task is started on every bind, including when a recycled row is rebound while
		// scrolling.
		new ImageDownloadTask().execute(goodsInfo.getThumbnailAddr(), fileName,imageView);
		brief.setText(goodsInfo.getBrief());
		price.setText("¥ " + CommonUtils.formatYuan(goodsInfo.getPrice()));
		// getSaleStatus() must not be null; any status other than the two sold-out values shows the
		// hours left from getDisHours().
		if (goodsInfo.getSaleStatus().equals("SOLD_OUT")) {
			disHours.setText("商品已下架");
			disHours.setTextColor(mySellBuy.getResources().getColor(R.color.deep_green));
		} else if (goodsInfo.getSaleStatus().equals("SOLD_OUT_F")) {
			disHours.setText("已强制下架");
			disHours.setTextColor(mySellBuy.getResources().getColor(R.color.red));
		} else {
			disHours.setText("还剩" + goodsInfo.getDisHours() + "小时");
			disHours.setTextColor(mySellBuy.getResources().getColor(R.color.deep_gray));
		}
		return convertView;
	}
}

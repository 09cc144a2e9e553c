/*
 * Binds MySellBuy.items to list_item_mylaunch rows: thumbnail, brief, view count, status text, and
 * a month and day block. A thumbnail already in the local images folder is decoded straight from
 * disk; otherwise a download task is started for the row's image view. The date block and divider
 * depend on each GoodsInfo's selected flag and the row position.
 */
package com.talnorix.android.activity;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnorix.android.R;
import com.talnorix.android.model.GoodsInfo;
import com.talnorix.android.network.ImageDownloadTask;

import java.io.File;

class LaunchAdapter extends BaseAdapter {
	final MySellBuy mySellBuy;

	LaunchAdapter(final MySellBuy mysellbuy) {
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
		if (convertView == null) {
			// Inflated with a null parent, so the layout parameters on the XML root are not
			// applied.
			convertView = LayoutInflater.from(mySellBuy.getApplicationContext()).inflate(R.layout.list_item_mylaunch, null);
		}
		// 初始化组件
		final ImageView img = (ImageView) convertView.findViewById(R.id.img);
		final TextView brief = (TextView) convertView.findViewById(R.id.brief);
		final TextView viewNum = (TextView) convertView.findViewById(R.id.viewnum);
		final TextView disHours = (TextView) convertView.findViewById(R.id.dis_hours);
		final ImageView dividerLine = (ImageView) convertView.findViewById(R.id.divider_line);
		final LinearLayout date = (LinearLayout) convertView.findViewById(R.id.date);
		final TextView month = (TextView) convertView.findViewById(R.id.month);
		final TextView day = (TextView) convertView.findViewById(R.id.day);
		// 设置值
		final GoodsInfo goodsInfo = mySellBuy.items.get(position);
		final String url = goodsInfo.getThumbnailAddr();
		// e.g. a thumbnail URL ending in /t/abc.jpg gives abc.jpg, which is looked up under the
		// fixed images folder.
		final String fileName = url.substring(url.lastIndexOf('/') + 1);
		final String saveFileName = "/sdcard/talnorix/images/" + fileName;
		// The cache check is by file existence only. A file that exists but cannot be decoded
		// gives a null bitmap, and setImageBitmap then leaves the view empty.
		if (!new File(saveFileName).exists()) {
			new ImageDownloadTask().execute(goodsInfo.getThumbnailAddr(), fileName, img);
		} else {
			img.setImageBitmap(BitmapFactory.decodeFile(saveFileName));
		}

		brief.setText(goodsInfo.getBrief());
		// Appending an empty string makes the view count a CharSequence for setText.
		viewNum.setText(goodsInfo.getViewNum() + "");
		// getSaleStatus() must not be null. SOLD_OUT and SOLD_OUT_F get fixed text and colours,
		// and any other status shows the remaining hours.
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
		// Month text goes through monthName; the day is shown as stored.
		month.setText(mySellBuy.monthName(goodsInfo.month));
		day.setText(goodsInfo.day);
		// Visibility is reset on every bind because rows are recycled: the first row never shows a
		// divider, selected rows show date and divider, others hide both but keep their space with
		// INVISIBLE.
		if (position == 0) {
			dividerLine.setVisibility(View.GONE);
		}
		if (goodsInfo.selected) {
			date.setVisibility(View.VISIBLE);
			if (position != 0) {
				dividerLine.setVisibility(View.VISIBLE);
			}
		} else {
			// On an unselected first row this replaces the GONE set above with INVISIBLE, so the
			// divider's space is kept.
			date.setVisibility(View.INVISIBLE);
			dividerLine.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}

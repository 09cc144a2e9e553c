/*
 * Adapter for MyDiscount's own-release list with a date column. Each row shows a thumbnail (from a
 * cached file or through ImageDownloadTask), a brief, award and comment counts, a sold-out marker
 * and month/day labels. It reads MyDiscount's shared items and uses its monthName formatter.
 * DiscountListCallback creates a fresh instance after parseMineAwards has filled the items.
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
import com.talnorix.android.model.DiscountInfo;
import com.talnorix.android.network.ImageDownloadTask;

import java.io.File;

class DiscountListAdapter extends BaseAdapter {
	final MyDiscount discount;
	
	DiscountListAdapter(MyDiscount discount){
		this.discount = discount;
	}
	
	@Override
	public int getCount() {
		return discount.items.size();
	}

	@Override
	public Object getItem(int position) {
		return discount.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(discount.getApplicationContext()).inflate(R.layout.list_item_mydiscount, null);
		}
		ImageView img = (ImageView)convertView.findViewById(R.id.img);
		TextView brief = (TextView)convertView.findViewById(R.id.brief);
		TextView rewardNum = (TextView)convertView.findViewById(R.id.rewardnum);
		TextView commentNum = (TextView)convertView.findViewById(R.id.commentnum);
		ImageView divider = (ImageView)convertView.findViewById(R.id.divider_line);
		LinearLayout ll_date = (LinearLayout)convertView.findViewById(R.id.date);
		TextView month = (TextView)convertView.findViewById(R.id.month);
		TextView day = (TextView)convertView.findViewById(R.id.day);
		DiscountInfo info = discount.items.get(position);
		String imgUrl = info.getThumbnailUrl();
		String fileName = imgUrl.substring(imgUrl.lastIndexOf('/')+1);
		String filePath = "/sdcard/talnorix/images/" + fileName;
		// Uses the same cache rule as DiscountAdapter: the thumbnail file is named after the URL's
		// last segment.
		File destFile = new File(filePath);
		if(!destFile.exists()){
			new ImageDownloadTask().execute(info.getThumbnailUrl(), fileName, img);
		}else{
			img.setImageBitmap(BitmapFactory.decodeFile(filePath));
		}
		brief.setText(info.getBrief());
		ImageView inSold = (ImageView)convertView.findViewById(R.id.soldoutForce);
		// The marker shows only for status "SOLD_OUT_F"; getStatus() must not return null here.
		if(info.getStatus().equals("SOLD_OUT_F")){
			inSold.setVisibility(View.VISIBLE);
		}else{
			inSold.setVisibility(View.INVISIBLE);
		}
		rewardNum.setText(" "+info.getAwardTotal());
		commentNum.setText(" "+info.getCommentNum());
		String name = info.month;
		month.setText( discount.monthName(name) );
		day.setText( info.day );
		// The first row never shows the divider, even when its item is selected.
		if(position==0) divider.setVisibility(View.GONE);
		// Only selected rows show the date block. Unselected rows hide both the date block and the
		// divider with INVISIBLE, so row heights stay the same.
		if(info.selected){
			ll_date.setVisibility(View.VISIBLE);
			if(position!=0) divider.setVisibility(View.VISIBLE);
		}else{
			ll_date.setVisibility(View.INVISIBLE);
			divider.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}

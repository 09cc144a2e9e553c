/*
 * Supplies the rows of MyDiscount's list directly from its shared items list, so changes to that
 * list appear after notifyDataSetChanged. Each row shows a thumbnail, a brief, the award total and
 * the comment count. The thumbnail is read from a cached file named after the last URL segment. If
 * that file is missing, ImageDownloadTask fetches the image into the row's ImageView instead.
 */
package com.talnorix.android.activity;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnorix.android.R;
import com.talnorix.android.model.DiscountInfo;
import com.talnorix.android.network.ImageDownloadTask;

import java.io.File;

class DiscountAdapter extends BaseAdapter {
	final MyDiscount discount;
	
	DiscountAdapter(MyDiscount discount){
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
		// Row ids are simply positions, so an id changes when an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused as they are; every field is rewritten below so that values
		// from a previous row don't remain.
		if(convertView==null){
			convertView = LayoutInflater.from(discount.getApplicationContext())
					.inflate(R.layout.list_item_discount, null);
		}
		DiscountInfo info = discount.items.get(position);
		ImageView img = (ImageView)convertView.findViewById(R.id.img);
		String imgUrl = info.getThumbnailUrl();
		// The cache name is the text after the last slash: ".../a/b.jpg" gives "b.jpg", so two
		// URLs ending in the same name share one cached file.
		String fileName = imgUrl.substring(imgUrl.lastIndexOf('/')+1);
		String filePath = "/sdcard/talnorix/images/" + fileName;
		File destFile = new File(filePath);
		if(!destFile.exists()){
			new ImageDownloadTask().execute(imgUrl, fileName, img);
		}else{
			img.setImageBitmap(BitmapFactory.decodeFile(filePath));
		}
		TextView brief = (TextView)convertView.findViewById(R.id.brief);
		TextView rewardNum = (TextView)convertView.findViewById(R.id.rewardnum);
		TextView commentNum = (TextView)convertView.findViewById(R.id.commentnum);
		brief.setText(info.getBrief());
		rewardNum.setText(" "+info.getAwardTotal());
		commentNum.setText(" "+info.getCommentNum());
		return convertView;
	}

}

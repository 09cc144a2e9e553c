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
	public Object getItem(int arg0) {
		return discount.items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		if(arg1==null){
			arg1 = LayoutInflater.from(discount.getApplicationContext()).inflate(R.layout.list_item_mydiscount, null);
		}
		ImageView img = (ImageView)arg1.findViewById(R.id.img);
		TextView brief = (TextView)arg1.findViewById(R.id.brief);
		TextView rewardNum = (TextView)arg1.findViewById(R.id.rewardnum);
		TextView commentNum = (TextView)arg1.findViewById(R.id.commentnum);
		ImageView divider = (ImageView)arg1.findViewById(R.id.divider_line);
		LinearLayout ll_date = (LinearLayout)arg1.findViewById(R.id.date);
		TextView month = (TextView)arg1.findViewById(R.id.month);
		TextView day = (TextView)arg1.findViewById(R.id.day);
		DiscountInfo info = (DiscountInfo)discount.items.get(arg0);
		String imgUrl = info.getThumbnailUrl();
		String fileName = imgUrl.substring(imgUrl.lastIndexOf('/')+1);
		String filePath = "/sdcard/talnorix/images/" + fileName;
		File destFile = new File(filePath);
		if(!destFile.exists()){
			new ImageDownloadTask().execute(info.getThumbnailUrl(), fileName, img);
		}else{
			img.setImageBitmap(BitmapFactory.decodeFile(filePath));
		}
		brief.setText(info.getBrief());
		ImageView inSold = (ImageView)arg1.findViewById(R.id.soldoutForce);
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
		if(arg0==0) divider.setVisibility(View.GONE);
		if(info.selected){
			ll_date.setVisibility(View.VISIBLE);
			if(arg0!=0) divider.setVisibility(View.VISIBLE);
		}else{
			ll_date.setVisibility(View.INVISIBLE);
			divider.setVisibility(View.INVISIBLE);
		}
		return arg1;
	}
}

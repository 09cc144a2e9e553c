/*
 * Shows the fragment's nearGoods list, one list_item_nearby row per item. Each row's image comes
 * from a file on the SD card named after the last path segment of the item's thumbnail address.
 * When that file is absent, an ImageDownloadTask fetches it, and the task is kept in the image
 * view's tag so a recycled row can cancel it.
 */
package com.talnorix.android.fragment;

import android.graphics.BitmapFactory;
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

import java.io.File;

class NearbyGoodsAdapter extends BaseAdapter {
    final HomeFragment home;
    
    NearbyGoodsAdapter(HomeFragment homeFragment){
    	this.home = homeFragment;
    }
    
	@Override
	public int getCount() {
		return home.nearGoods.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives no item; rows are read from home.nearGoods by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(home.context).inflate(
					R.layout.list_item_nearby, null);
		}

		GoodsInfo vo = (GoodsInfo) home.nearGoods.get(position);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
		String imgUrl = vo.getThumbnailAddr();
		// For "a/b/c.jpg" this gives "c.jpg"; an address with no '/' is used whole, since
		// lastIndexOf returns -1.
		String filename = imgUrl.substring(imgUrl.lastIndexOf('/') + 1);
		String local = "/sdcard/talnorix/images/" + filename;
		
		// A download still running for the item this recycled row showed before must not paint it.
		if (imageView.getTag() != null)
			((ImageDownloadTask) imageView.getTag()).cancel(false);
		// download when not cached on the sd card yet; the empty photo shows until it ends
		if (!new File(local).exists()) {
			imageView.setImageResource(R.drawable.empty_photo);
			// The running task is stored as the tag, which is what the cancel step above reads on
			// the next reuse.
			imageView.setTag(new ImageDownloadTask().execute(imgUrl, filename, imageView));
		} else {
			imageView.setImageBitmap(BitmapFactory.decodeFile(local));
		}
		TextView brief = (TextView) convertView.findViewById(R.id.brief);
		TextView distance = (TextView) convertView.findViewById(R.id.distance);
		TextView price = (TextView) convertView.findViewById(R.id.price);

		brief.setText(vo.getBrief());
		distance.setText(vo.distance);
		price.setText(CommonUtils.formatYuan(vo.getPrice()));
		return convertView;
	}
	
}

/*
 * Background task that deletes the cached thumbnail file of each item in MyDiscount's items. It
 * uses the same last-URL-segment naming as the adapters. It reads the shared items list from a
 * worker thread and returns null.
 */
package com.talnorix.android.activity;

import android.os.AsyncTask;

import com.talnorix.android.model.DiscountInfo;

import java.io.File;

class DiscountImageCleanTask extends AsyncTask<Object, Object, Object> {
	final MyDiscount discount;
	
	DiscountImageCleanTask(MyDiscount discount){
		this.discount = discount;
	}

	@Override
	protected Object doInBackground(Object... params) {
		for(int i=0; i<discount.items.size(); i++){
			DiscountInfo info = discount.items.get(i);
			String url = info.getThumbnailUrl();
			// Files already gone are skipped, so items that share a thumbnail name cause no error.
			String filePath = "/sdcard/talnorix/images/" + url.substring(url.lastIndexOf('/')+1);
			File file = new File(filePath);
			if(file.exists()){
				file.delete();
			}
		}
		for(int i=0; i<discount.items.size();i++){
			DiscountInfo info = discount.items.get(i);
			String url = info.getThumbnailUrl();
			String filePath = "/sdcard/talnorix/images/" + url.substring(url.lastIndexOf('/')+1);
			File file = new File(filePath);
			if(file.exists()){
				file.delete();
			}
		}
		return null;
	}
}

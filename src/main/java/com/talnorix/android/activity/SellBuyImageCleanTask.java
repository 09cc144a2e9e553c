/*
 * Background task that deletes the cached thumbnail file of each MySellBuy item. Each file sits in
 * the shared images directory and is named after the last segment of getThumbnailAddr(). Missing
 * files are skipped, and the task returns null, so onPostExecute gets no result.
 */
package com.talnorix.android.activity;

import android.os.AsyncTask;

import com.talnorix.android.model.GoodsInfo;

import java.io.File;

class SellBuyImageCleanTask extends AsyncTask<Object, Object, Object> {
	final MySellBuy buy;
	
	SellBuyImageCleanTask(MySellBuy buy){
		this.buy = buy;
	}

	@Override
	protected Object doInBackground(Object... params) {
		for(int i=0; i<buy.items.size(); i++){
			GoodsInfo info = buy.items.get(i);
			String url = info.getThumbnailAddr();
			String filePath = "/sdcard/talnorix/images/" + url.substring(url.lastIndexOf('/')+1);
			File file = new File(filePath);
			if(file.exists()){
				file.delete();
			}
		}
		for(int i=0; i<buy.items.size();i++){
			GoodsInfo info = buy.items.get(i);
			String url = info.getThumbnailAddr();
			String filePath = "/sdcard/talnorix/images/" + url.substring(url.lastIndexOf('/')+1);
			File file = new File(filePath);
			if(file.exists()){
				file.delete();
			}
		}
		return null;
	}
}

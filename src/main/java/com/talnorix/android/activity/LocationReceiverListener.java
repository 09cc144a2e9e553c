/*
 * Receives fixes from the Baidu location client and keeps the latest latitude and longitude on
 * ReleaseGoods. A null fix changes nothing, and point-of-interest results are ignored.
 */
package com.talnorix.android.activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 随手淘-定位接收服务的定位监听类
 *
 */

class LocationReceiverListener implements BDLocationListener {
	final ReleaseGoods goods;
	LocationReceiverListener (ReleaseGoods goods) {
		this.goods = goods;
	}

	/**
	 * 定位接收服务的回调函数，记录经纬度
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			goods.latitude = location.getLatitude();
			goods.longitude = location.getLongitude();
		}
	}

	/**
	 * 兴趣点定位结果回调函数
	 */
	@Override
	public void onReceivePoi(BDLocation poiLocation) {}
}

/*
 * Baidu location callback that copies each received fix into HomeFragment's public latitude and
 * longitude fields.
 */
package com.talnorix.android.fragment;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 随手淘-首页定位监听类
 */
class LocationListener implements BDLocationListener {
	final HomeFragment home;
	LocationListener(HomeFragment home) {
		this.home = home;
	}

	/**
	 * 定位回调，记录经纬度（附近商品请求使用）
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null location is ignored and the last latitude and longitude are kept.
		if (location != null) {
			home.latitude = location.getLatitude();
			home.longitude = location.getLongitude();
		}
	}

	/**
	 * 兴趣点定位结果回调函数
	 */
	@Override
	public void onReceivePoi(BDLocation poiLocation) {}
}

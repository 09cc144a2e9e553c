/*
 * Reacts to connectivity-change broadcasts for one BaseFragment and records in the fragment's
 * public flags whether any network is up, and whether the Wi-Fi and mobile links are connected.
 * When connectivity is lost after having been available, it logs the change and shows a long
 * toast. The toast appears only if the fragment's errorShown flag is still false, and the flag is
 * then set so later losses stay silent.
 */
package com.talnorix.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

/**
 * 网络状态监听广播接收器
 */
class ConnectivityReceiver extends BroadcastReceiver {

	final BaseFragment fragment;

	ConnectivityReceiver(BaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager connectMgr = (ConnectivityManager) fragment
					.getActivity().getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();

			if (mNetworkInfo != null) {
				// 返回值未使用
				mNetworkInfo.getType();
			}

			// A null active network and a present but unconnected one both fall into the offline
			// branch.
			if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
				// 有网络

				fragment.networkAvailable = true;

				Log.d("ShopApp","有网络");

				// Wifi
				NetworkInfo wifi = connectMgr
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// The Wi-Fi and mobile flags are updated only while online; in the offline branch
				// they keep their last values.
				if (wifi != null) {
					fragment.wifiConnected = wifi.isConnected();
				}

				// 手机网络连接状况
				NetworkInfo mobile = connectMgr
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (mobile != null) {
					fragment.mobileConnected = mobile.isConnected();
				}

				// 结果输出
				Log.d("ShopApp",
						fragment.wifiConnected ? "wifi已连接" : "wifi无连接");
				Log.d("ShopApp",
						fragment.mobileConnected ? "Mobile已连接" : "Mobile无连接");

			} else {
				// 没网络
				if (fragment.networkAvailable) {

					fragment.networkAvailable = false;
					
					Log.d("ShopApp","没网络");
					
					//如果没网络的提示没显示过，就显示Toast提示
					if(!fragment.errorShown){
						//没网络的提示
						Toast.makeText(context,
								"无网络连接，请检查你的网络设置", Toast.LENGTH_LONG)
								.show();
						fragment.errorShown = true;
					}
				}

			}
		}
	}
}

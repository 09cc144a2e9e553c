/*
 * Tracks connectivity for a BaseActivity. On each connectivity broadcast it updates networkReady
 * and, while connected, refreshes wifiConnected and mobileConnected from the per-type network
 * info. A lost connection shows a toast only on the change from ready, so repeated disconnect
 * broadcasts show it once.
 */
package com.talnorix.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

/** 网络广播接收器 */
class NetworkReceiver extends BroadcastReceiver {
	final BaseActivity networkActivity;

	NetworkReceiver(final BaseActivity baseActivity) {
		super();
		networkActivity = baseActivity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// The literal is the value of ConnectivityManager.CONNECTIVITY_ACTION.
		if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			// The literal "connectivity" is the value of Context.CONNECTIVITY_SERVICE, so the cast
			// to ConnectivityManager holds.
			final ConnectivityManager conn = (ConnectivityManager) networkActivity.getSystemService("connectivity");
			final NetworkInfo network = conn.getActiveNetworkInfo();
			if (network != null) {
				network.getType();
			}
			if ((network != null) && network.isConnected()) {
				networkActivity.networkReady = true;
				Log.d("随手淘", "有网络");
				// A null info keeps the previous value.
				NetworkInfo info = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // wifi
				if (info != null) {
					networkActivity.wifiConnected = info.isConnected(); // wifi

				}
				info = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // Mobile
				if (info != null) {
					networkActivity.mobileConnected = info.isConnected();
				}
				Log.d("随手淘", networkActivity.wifiConnected ? "wifi已连接" : "wifi无连接");
				Log.d("随手淘", networkActivity.mobileConnected ? "Mobile已连接" : "Mobile无连接");
			} else if (networkActivity.networkReady) {
				networkActivity.networkReady = false;
				Log.d("随手淘", "没网络");
				Toast.makeText(context, "无网络连接，请检查你的网络设置", Toast.LENGTH_LONG).show();
			}
		}
	}
}

/*
 * Handles the server reply to each MySellBuy request, with flag naming the request. Flag 1 parses
 * rows with parseMineGoods and shows them through a LaunchAdapter, and flag 6 parses rows with
 * parseGoods and shows them through a FavorAdapter. Flag 3 removes a row, flags 7 and 4 call
 * loadMineGoods again, and flag 5 opens ReleaseGoods with one goods' data. The loading dialog is
 * closed first, and failures become alert dialogs. It writes straight into MySellBuy's views and
 * fields, so it has to run on the UI thread.
 */
package com.talnorix.android.activity;

import android.view.LayoutInflater;
import android.view.View;

import com.talnorix.android.R;
import com.talnorix.android.network.ResultCallback;
import com.talnorix.android.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** 查看我发布的特惠的响应通知 */
class SellBuyResponseHandler implements ResultCallback {
	final MySellBuy mySellBuy;

	SellBuyResponseHandler(final MySellBuy mysellbuy) {
		mySellBuy = mysellbuy;
	}

	@Override
	public void onResult(final int flag, final String resultMsg, final Object extra) {
		if (mySellBuy.loadingDialog.isShowing()) {
			mySellBuy.loadingDialog.dismiss();
		}
		// resultMsg is compared with the two failure strings. The network alert appears only while
		// loaded is false, and loaded is set to true either way.
		if (resultMsg.equals(mySellBuy.getString(R.string.http_response_failed)) || resultMsg.equals(mySellBuy.getString(R.string.http_exception))) {
			if (!mySellBuy.loaded) {
				CommonUtils.showAlertDialog(mySellBuy, mySellBuy.getString(R.string.http_unnormal_tip));
			}
			mySellBuy.loaded = true;
			return;
		}
		try {
			final JSONObject result = new JSONObject(resultMsg);
			if (result.getBoolean("result")) {
				switch (flag) {
				case 1:
					final JSONObject obj = result.getJSONObject("returnObj");
					final JSONArray array = obj.getJSONArray("rows");
					if (array.length() > 0) {
						mySellBuy.listView.setVisibility(View.VISIBLE);
						mySellBuy.parseMineGoods(array);
						// More than 10 rows adds the list footer view, in place of an earlier one.
						if (mySellBuy.emptyView != null) mySellBuy.listView.removeFooterView(mySellBuy.emptyView);
						if (array.length() > 10) {
							mySellBuy.emptyView = LayoutInflater.from(mySellBuy)
									.inflate(R.layout.list_footer, null);
							mySellBuy.listView.addFooterView(mySellBuy.emptyView);
						}
						// A new adapter is set after parsing, so the list reads the refreshed
						// items.
						mySellBuy.launchAdapter = new LaunchAdapter(mySellBuy);
						mySellBuy.listView.setAdapter(mySellBuy.launchAdapter);
					} else {
						mySellBuy.listView.setVisibility(View.GONE);
					}
					// extra is a String for flags 1 and 6; only a pull-to-refresh request needs the
					// refresh header closed.
					if (((String) extra).equals("pull_to_refresh")) {
						mySellBuy.listView.onRefreshComplete();
					}
					break;

				case 6:
					final JSONArray rows = result.getJSONObject("returnObj")
							.getJSONArray("rows");
					if (rows.length() > 0) {
						mySellBuy.listView.setVisibility(View.VISIBLE);
						mySellBuy.parseGoods(rows);
						/* 分页 */
						if (mySellBuy.emptyView != null) mySellBuy.listView.removeFooterView(mySellBuy.emptyView);
						if (rows.length() > 10) {
							mySellBuy.emptyView = LayoutInflater.from(mySellBuy)
									.inflate(R.layout.list_footer, null);
							mySellBuy.listView.addFooterView(mySellBuy.emptyView);
						}
					} else {
						mySellBuy.listView.setVisibility(View.GONE);
					}
					// Unlike flag 1, the adapter is replaced even when rows is empty; in that case
					// the list has already been hidden.
					mySellBuy.adapter = new FavorAdapter(mySellBuy);
					mySellBuy.listView.setAdapter(mySellBuy.adapter);
					if (((String) extra).equals("pull_to_refresh")) {
						mySellBuy.listView.onRefreshComplete();
					}
					break;

				case 3:
					CommonUtils.showAlertDialog(mySellBuy, "删除成功");
					// 删除当前item
					final int p = (Integer) extra;
					// extra must be an Integer; unboxed to int it removes by index, not by value.
					mySellBuy.items.remove(p);
					// Only mySellBuy.adapter is notified, which is the adapter that flag 6 sets.
					mySellBuy.adapter.notifyDataSetChanged();
					break;

				case 7:
					CommonUtils.showAlertDialog(mySellBuy, "上架成功");
					mySellBuy.loadMineGoods("");
					break;

				case 4:
					mySellBuy.loadMineGoods("");
					break;

				case 5:
					final JSONObject goods = result.getJSONObject("returnObj");
					final JSONArray imageAddrList = goods.getJSONArray("imageAddrList");
					// Copies the JSON address array into a String array in order, e.g. two
					// addresses give an array of length 2, which is passed to
					// ReleaseGoods.editIntent.
					final String[] arr = new String[imageAddrList.length()];
					for (int i = 0; i < imageAddrList.length(); i++) {
						// toString turns each element into text, whatever its JSON type.
						arr[i] = imageAddrList.get(i).toString();
					}
					mySellBuy.startActivity(ReleaseGoods.editIntent(mySellBuy, goods, arr));
					break;
				default:
					break;
				}
			} else {
				// A false result shows the server's errorInfo text as it is. A missing errorInfo
				// key throws into the catch below.
				final String errorInfo = result.getString("errorInfo");
				CommonUtils.showAlertDialog(mySellBuy, errorInfo);
			}
		} catch (final Exception e) {
			// Any parse error, missing key or wrong extra type ends here with the generic JSON
			// alert.
			e.printStackTrace();
			CommonUtils.showAlertDialog(mySellBuy, mySellBuy.getString(R.string.json_exception));
		}
	}
}

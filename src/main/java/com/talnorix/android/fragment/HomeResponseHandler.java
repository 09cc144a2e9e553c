/*
 * Handles the home fragment's server replies, switching on resultCode: 3 fills today's date
 * fields, 4 stores and lists the goods categories, and 5 fills the nearby goods list and its
 * paging footer. The loading dialog is dismissed first in every case. A reply equal to the HTTP
 * failure or exception text shows a toast, plus an alert while home.errorShown is false. A false
 * result shows errorInfo, and parse or cast errors show the JSON error toast.
 */
package com.talnorix.android.fragment;

import android.view.View;

import com.talnorix.android.R;
import com.talnorix.android.model.KeyValue;
import com.talnorix.android.network.ResultCallback;
import com.talnorix.android.util.CommonUtils;
import com.talnorix.android.util.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeResponseHandler implements ResultCallback {
	final HomeFragment home;

	HomeResponseHandler(HomeFragment home) {
		this.home = home;
	}

	@Override
	public void onResult(int resultCode, String content, Object paramObject) {
		if (home.loadingDialog.isShowing()) {
			home.loadingDialog.dismiss();
		}
		// content is compared as text with the two failure messages; any other text is parsed as a
		// JSON reply.
		if (!content.equals(home.getString(R.string.http_response_failed))
				&& !content.equals(home.getString(R.string.http_exception))) {
			try {
				JSONObject json = new JSONObject(content);
				boolean result = json.getBoolean("result");
				if (result) {
					switch (resultCode) {
					// today's info for the list header
					case 3: {
						JSONObject returnObj = json.getJSONObject("returnObj");
						home.todayMonth = returnObj.getString("todayStrMonth");
						home.todayDay = returnObj.getString("todayStrDay");
						// todayAddCount is static on HomeFragment, so all instances share it;
						// IndexGoodsAdapter reads it for the first row.
						HomeFragment.todayAddCount = returnObj
								.getString("todayAddCount");
						break;
					}
					// goods categories
					case 4:
						JSONArray goodsTypes = json.getJSONArray("returnObj");
						// The raw category array is kept in shared preferences under this key as
						// JSON text.
						SharedPrefs.putString(home.context,
								"realse_goods_category", goodsTypes.toString());
						// A repeated response (the menu asked again before the first came) replaces
						// the categories rather than listing them twice.
						home.categories.clear();
						for (int i = 0; i < goodsTypes.length(); i++) {
							JSONObject jso = (JSONObject) goodsTypes.get(i);
							KeyValue type = new KeyValue();
							type.key = jso.getString("id");
							type.value = jso.getString("name");
							home.categories.add(type);
						}
						home.categoryAdapter.notifyDataSetChanged();
						break;
					// nearby goods, a page holds 10 items
					case 5: {
						JSONObject returnObj = json.getJSONObject("returnObj");
						// paramObject carries the load mode; a non-String throws
						// ClassCastException, which the catch below reports as a JSON error.
						String loadMode = (String) paramObject;
						JSONArray goods = returnObj.getJSONArray("rows");

						int total = returnObj.getInt("total");
						// Rounds total / 10 up: total 25 gives 2 and then 3 pages, while total 20
						// stays at 2.
						home.totalPages = total / 10;
						if (total % 10 != 0) {
							home.totalPages += 1;
						}
						home.hintLayer.setVisibility(View.GONE);
						if (loadMode != null
								&& loadMode
										.equals("first_loading")) {
							// The first load builds a new NearbyGoodsAdapter and attaches it; with
							// zero pages nothing is parsed and the empty case below applies.
							if (home.totalPages > 0) {
								home.parseNearGoods(goods);
								home.nearAdapter = new NearbyGoodsAdapter(
										home);
								home.nearListView
										.setAdapter(home.nearAdapter);
								home.nearAdapter.notifyDataSetChanged();
								if (home.totalPages <= 1) {
									home.footerProgress
											.setVisibility(View.GONE);
									home.footerText
											.setText(home
													.getString(R.string.load_all_already));
								}
							}
						} else if (loadMode != null
								&& loadMode.equals("pull_to_refresh")) {
							home.nearListView.onRefreshComplete();
							// Refresh clears the old items before parsing, so page one is not
							// appended to them.
							home.nearGoods.clear();
							home.parseNearGoods(goods);
							home.nearAdapter.notifyDataSetChanged();
							if (home.totalPages > 1) {
								if (home.footerView != null) {
									home.footerProgress
											.setVisibility(View.VISIBLE);
									home.footerText.setText("加载中");
								}
							} else {
								home.footerProgress.setVisibility(View.GONE);
								home.footerText
										.setText(home
												.getString(R.string.load_all_already));
							}
						} else if (loadMode != null
								&& loadMode
										.equals("loading_more")) {
							home.parseNearGoods(goods);
							home.nearAdapter.notifyDataSetChanged();
							// The footer switches to "all loaded" only once nearPage reaches
							// totalPages, for example page 3 of 3.
							if (home.nearPage == home.totalPages
									&& home.footerView != null) {
								home.footerProgress.setVisibility(View.GONE);
								home.footerText
										.setText(home
												.getString(R.string.load_all_already));
							}
						}
						// With no goods at all, the hint shows and the footer is blanked, whatever
						// the load mode.
						if (home.totalPages == 0) {
							home.hintLayer.setVisibility(View.VISIBLE);
							home.footerProgress.setVisibility(View.GONE);
							home.footerText.setText("");
						}
					}
						break;
					}
				} else {
					String errorInfo = json.getString("errorInfo");
					CommonUtils.showToast(home.getActivity(), errorInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtils.showToast(home.getActivity(),
						home.getString(R.string.json_exception));
			}
		} else {
			CommonUtils.showToast(home.getActivity(),
					home.getString(R.string.http_unnormal_tip));
			// The toast shows each time, but the alert shows only until errorShown is set.
			if (!home.errorShown) {
				CommonUtils.showAlertDialog(home.getActivity(), home
						.getString(R.string.http_unnormal_tip));
				home.errorShown = true;
			}
		}
	}
}

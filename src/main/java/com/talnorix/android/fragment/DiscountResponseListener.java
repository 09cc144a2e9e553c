/*
 * Handles every reply to the fragment's PostRequestTask requests, choosing the work by action
 * code. Action 1 replaces the category list, action 2 applies a page of discounts to the list and
 * updates the footer and empty hint, and action 10 records that registration succeeded. The object
 * argument is the loading state passed to execute, which is null for categories and registration.
 * Failure strings, a false result flag and any exception while parsing or applying the reply each
 * end in an alert dialog.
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

class DiscountResponseListener implements ResultCallback {

	final DiscountFragment fragment;

	DiscountResponseListener(DiscountFragment discountFragment) {
		this.fragment = discountFragment;
	}

	@Override
	public void onResult(int action, String response, Object object) {

		// The loading dialog is closed first, so every outcome, including errors, clears it.
		if (fragment.loadingDialog.isShowing()) {
			fragment.loadingDialog.dismiss();
		}

		// response is checked against the failure strings before any JSON parsing. The alert appears
		// every time, the toast only until errorShown is set.
		if (response.equals(fragment.getString(R.string.http_response_failed))
				|| response.equals(fragment.getString(R.string.http_exception))) {
			CommonUtils.showAlertDialog(fragment.getActivity(),
					fragment.getString(R.string.http_unnormal_tip));

			if (!fragment.errorShown) {
				CommonUtils.showToast(fragment.getActivity(),
						fragment.getString(R.string.http_unnormal_tip));
				fragment.errorShown = true;
			}
			return;
		}
		try {
			JSONObject jObj = new JSONObject(response);

			// A missing result key throws and ends in the catch below.
			boolean result = jObj.getBoolean("result");
			String loading_state = (String) object;

			if (result) {
				JSONObject objReturnObj = jObj.getJSONObject("returnObj");
				switch (action) {
				case 1:
					JSONArray categoriesArray = objReturnObj
							.getJSONArray("shGoodsTypeList");

					// A repeated response (the menu asked again before the first came) replaces the
					// categories rather than listing them twice.
					fragment.typeList.clear();
					for (int i = 0; i < categoriesArray.length(); i++) {

						JSONObject categoryObject = (JSONObject) categoriesArray
								.get(i);
						KeyValue item = new KeyValue();
						item.key = categoryObject.getString("id");
						item.value = categoryObject.getString("name");
						fragment.typeList.add(item);
					}

					fragment.categoryAdapter.notifyDataSetChanged();
					break;

				case 2:
					JSONArray content = objReturnObj.getJSONArray("rows");
					int count = objReturnObj.getInt("total");

					// Pages of 10, rounded up: a total of 25 gives 25 / 10 = 2 plus 1 for the
					// remainder 5, so 3 pages; a total of 0 gives 0.
					fragment.totalPages = count / 10;
					if ((count % 10) != 0) {
						fragment.totalPages++;
					}
					fragment.hintLayer.setVisibility(View.GONE);

					if (loading_state != null
							&& loading_state.equals("first_loading")) {
						// The adapter is attached only on the first page reply; later replies only
						// notify it.
						fragment.listView.setAdapter(fragment.discountAdapter);
						if (fragment.totalPages > 0) {
							fragment.appendDiscounts(content);
							fragment.discountAdapter.notifyDataSetChanged();
							// With 10 or fewer rows in total there is no next page, so the footer
							// says everything is loaded.
							if (count <= 10) {
								fragment.footerProgress.setVisibility(View.GONE);
								fragment.footerText.setText(fragment
										.getString(R.string.load_all_already));
							}
						}
					} else if (loading_state != null
							&& loading_state.equals("pull_to_refresh")) {
						fragment.listView.onRefreshComplete();
						// Refreshes start over at page 1, so old rows are dropped before the new
						// page is added.
						fragment.discountList.clear();
						fragment.appendDiscounts(content);
						fragment.discountAdapter.notifyDataSetChanged();

						// More than 10 rows means more pages remain, so the footer shows the
						// progress bar and its loading text.
						if (count > 10) {
							if (fragment.footerView != null) {
								fragment.footerProgress
										.setVisibility(View.VISIBLE);
								fragment.footerText.setText("加载中");
							}
						} else {
							fragment.footerProgress.setVisibility(View.GONE);
							fragment.footerText.setText(fragment
									.getString(R.string.load_all_already));
						}
					} else if (loading_state != null
							&& loading_state.equals("loading_more")) {
						fragment.appendDiscounts(content);
						fragment.discountAdapter.notifyDataSetChanged();
						// Once every row reported by total is in the list, the footer switches to
						// the all-loaded text.
						if (fragment.discountList.size() == count) {
							if (fragment.footerView != null) {
								fragment.footerProgress.setVisibility(View.GONE);
								fragment.footerText.setText(fragment
										.getString(R.string.load_all_already));
							}
						}
					}
					// An empty result shows the hint and clears the footer, whatever the loading
					// state was.
					if (fragment.totalPages == 0) {
						fragment.hintLayer.setVisibility(View.VISIBLE);
						fragment.footerProgress.setVisibility(View.GONE);
						fragment.footerText.setText("");
					}
					break;
				case 10:
					SharedPrefs.putBoolean(fragment.getActivity(), "isRegUser", true);
					break;
				}
			} else {
				// A false result must carry errorInfo; its text is shown in the alert.
				String errorInfo = jObj.getString("errorInfo");
				CommonUtils.showAlertDialog(fragment.getActivity(), errorInfo);
			}

		} catch (Exception e) {
			e.printStackTrace();
			CommonUtils.showAlertDialog(fragment.getActivity(),
					fragment.getString(R.string.json_exception));
		}
	}

}

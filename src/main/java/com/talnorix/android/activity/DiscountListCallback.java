/*
 * Handles MyDiscount's network results: failures show an alert, and successes are dispatched on
 * the action code. Action 1 fills the own-release list through parseMineAwards and a
 * DiscountListAdapter. Action 5 fills the reward list through parseAwards and a DiscountAdapter.
 * Action 3 removes a deleted row, and action 4 reloads the own releases. Footer and
 * pull-to-refresh state live on MyDiscount's listView and emptyView fields.
 */
package com.talnorix.android.activity;

import android.view.LayoutInflater;
import android.view.View;

import com.talnorix.android.R;
import com.talnorix.android.network.ResultCallback;
import com.talnorix.android.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class DiscountListCallback implements ResultCallback {
	final MyDiscount discount;
	
	DiscountListCallback(MyDiscount discount){
		this.discount = discount;
	}
	
	@Override
	public void onResult(int action, String result, Object extras) {
		// Dismissing first removes the loading dialog on every path, including errors.
		if(discount.loadingDialog.isShowing()) discount.loadingDialog.dismiss();
		if( result.equals(discount.getString(R.string.http_response_failed)) 
				|| result.equals(discount.getString(R.string.http_exception)) ){
			// The network-error alert shows only before the first result; loaded is then set, so
			// later failures stay silent.
			if(!discount.loaded)
				CommonUtils.showAlertDialog(discount, discount.getString(R.string.http_unnormal_tip));
			discount.loaded = true;
			return;
		}
		try{
			JSONObject jsonObj = new JSONObject(result);
			boolean success = jsonObj.getBoolean("result");
			if(success){
				switch(action){
				case 1:
					JSONObject returnObj = jsonObj.getJSONObject("returnObj");
					JSONArray array = returnObj.getJSONArray("rows");
					if(array.length()>0){
						discount.listView.setVisibility(View.VISIBLE);
						discount.parseMineAwards(array);
						if(discount.emptyView!=null) discount.listView.removeFooterView(discount.emptyView);
						// A footer is added only for more than 10 rows, and any old footer is
						// removed first, so at most one is attached.
						if(array.length()>10) {
							discount.emptyView = LayoutInflater.from(discount).inflate(R.layout.list_footer, null);
							discount.listView.addFooterView(discount.emptyView);
						}
						discount.discountListAdapter = new DiscountListAdapter(discount);
						discount.listView.setAdapter(discount.discountListAdapter);
					}else{
						discount.listView.setVisibility(View.GONE);
					}
					// For actions 1 and 5, extras must be a String; "pull_to_refresh" ends the
					// refresh state.
					if(((String)extras).equals("pull_to_refresh")) {
						discount.listView.onRefreshComplete();
					}
					break;
				case 3:
					CommonUtils.showAlertDialog(discount, "删除成功");
					// For action 3, extras is the Integer index into items; the item is removed
					// and the adapter is told to redraw.
					int position = (Integer)extras;
					discount.items.remove(position);
					discount.adapter.notifyDataSetChanged();
					break;
				case 4:
					// After action 4 succeeds, the own-release list reloads with an empty extras
					// value, so no refresh completion is signalled.
					discount.loadMineAwards("");
					break;
				case 5:
					JSONObject returnObj2 = jsonObj.getJSONObject("returnObj");
					JSONArray array2 = returnObj2.getJSONArray("rows");
					if(array2.length()>0){
						discount.listView.setVisibility(View.VISIBLE);
						discount.parseAwards(array2);
						if(discount.emptyView!=null) discount.listView.removeFooterView(discount.emptyView);
						if(array2.length()>10) {
							discount.emptyView = LayoutInflater.from(discount).inflate(R.layout.list_footer, null);
							discount.listView.addFooterView(discount.emptyView);
						}
					}else{
						discount.listView.setVisibility(View.GONE);
					}
					// Unlike action 1, a new adapter is set even when no rows came back.
					discount.adapter = new DiscountAdapter(discount);
					discount.listView.setAdapter(discount.adapter);
					if(((String)extras).equals("pull_to_refresh")) {
						discount.listView.onRefreshComplete();
					}
				}
			}else{
				String errorInfo = jsonObj.getString("errorInfo");
				CommonUtils.showAlertDialog(discount, errorInfo);
			}
		}catch(Exception e){
			e.printStackTrace();
			CommonUtils.showAlertDialog(discount, discount.getString(R.string.json_exception));
		}
	}
}

/*
 * Receives each server reply for ReleaseDiscounts and routes it by request code. It first closes
 * the loading dialog. Either of the two failure strings is treated as a network problem; any other
 * reply is parsed as JSON, and a false result field shows the server's errorInfo. On success, code
 * 2 appends lineTypes, code 4 appends goodsTypes and caches the raw category array, code 1 offers
 * the list-or-reset choice, and code 3 confirms an edit.
 */
package com.talnorix.android.activity;

import android.app.AlertDialog;

import com.talnorix.android.R;
import com.talnorix.android.model.KeyValue;
import com.talnorix.android.network.ResultCallback;
import com.talnorix.android.util.CommonUtils;
import com.talnorix.android.util.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 随手淘-发布优惠回调函数
 *
 */

class ReleaseDiscountsResponseHandler implements ResultCallback {
	/**
	 * Activity whose dialogs, lists and adapters are updated here; it is also the Context for
	 * dialogs and SharedPrefs.
	 */
	final ReleaseDiscounts discounts;

	ReleaseDiscountsResponseHandler (ReleaseDiscounts discounts) {
		this.discounts = discounts;
	}

	@Override
    public void onResult(int code, String result, Object obj) {
    	// 停止数据加载动画
		if (discounts.loadingDialog.isShowing())
			discounts.loadingDialog.dismiss();

    	// result must be non-null; it is compared by value with the two string resources before
    	// any JSON parsing.
    	if (result.equals(discounts.getString(R.string.http_response_failed)) || result.equals(discounts.getString(R.string.http_exception)))
			// 网络访问失败或异常时，提示检查网络
			CommonUtils.showAlertDialog(discounts, discounts.getString(R.string.http_unnormal_tip));
    	else {
    		try {
    			JSONObject jsonObj = new JSONObject(result);

    			if (jsonObj.getBoolean("result")) {
    				// 请求结果为成功时的处理
    				switch (code) {
						case 2:
							JSONArray array = jsonObj.getJSONArray("returnObj");
							// Each element must have id and name, which become the key and value
							// of a new KeyValue; for example, {"id":"3","name":"x"} adds key 3
							// with value x.
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = (JSONObject) array.get(i);

								KeyValue kv = new KeyValue();
								kv.key = item.getString("id");
								kv.value = item.getString("name");

								discounts.lineTypes.add(kv);
							}
							// Entries are appended rather than replacing the list, so a repeated
							// reply adds the same types again.
							discounts.lineTypeAdapter.notifyDataSetChanged();
							break;
						case 4:
				    		// For this code the array sits one level deeper, under
				    		// returnObj.shGoodsTypeList, unlike code 2.
				    		JSONArray goodsTypeList = jsonObj.getJSONObject("returnObj").getJSONArray("shGoodsTypeList");
				    		// 将商品分类列表数据保存到SharedPrefs中
				    		SharedPrefs.putString(discounts, "realse_discounts_category", goodsTypeList.toString());
				    		for (int i = 0; i < goodsTypeList.length(); i++) {
				    			JSONObject jsonObject = (JSONObject) goodsTypeList.get(i);

								KeyValue kv = new KeyValue();
								kv.key = jsonObject.getString("id");
								kv.value = jsonObject.getString("name");

								discounts.goodsTypes.add(kv);
				    		}
				    		discounts.goodsTypeAdapter.notifyDataSetChanged();

				    		break;
						case 1:
				    		AlertDialog.Builder builder = new AlertDialog.Builder(discounts);
				    		// Not cancelable, so the user must choose one of the two buttons.
				    		builder.setCancelable(false);
				            builder.setMessage("恭喜你！发布成功");
				            builder.setPositiveButton("发布列表", new ReleaseDiscountsListListener(ReleaseDiscountsResponseHandler.this));
				            builder.setNegativeButton("继续发布", new ReleaseDiscountsResetListener(ReleaseDiscountsResponseHandler.this));
				            builder.create();
							builder.show();

				    		break;
						case 3:
				    		// The builder variable is reused from case 1; only its new instance is
				    		// shown here.
				    		builder = new AlertDialog.Builder(discounts);
				    		builder.setTitle(discounts.getString(R.string.kind_tip));
				    		builder.setCancelable(false);
				            builder.setMessage("恭喜你！修改成功");
				            builder.setPositiveButton("返回", new ReleaseDiscountsFinishListener(ReleaseDiscountsResponseHandler.this));
				            builder.create();
							builder.show();
				    		break;
    				}
    			}
    			else {
    				String errorInfo = jsonObj.getString("errorInfo");
    				// 当访问失败的时候向用户提示失败原因
					CommonUtils.showAlertDialog(discounts, errorInfo);
    			}
    		}
    		catch (Exception e) {
    			// Any parse error, missing key or wrong type ends here and shows json_exception;
    			// items appended before the failure stay in the list.
    			e.printStackTrace();
    			CommonUtils.showAlertDialog(discounts, discounts.getString(R.string.json_exception));
    		}
    	}
    }
}

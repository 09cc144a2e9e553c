/*
 * Receives each server reply for ReleaseGoods and routes it by request code. It first closes the
 * loading dialog. Either failure string is treated as a network problem; otherwise the reply is
 * parsed as JSON, and a false result field shows errorInfo. On success, code 2 replaces and caches
 * the category list, code 1 saves contact details and offers the list-or-reset choice, code 3
 * saves lastMobile and confirms an edit, and any other code does nothing.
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
 * 随手淘-商品发布回调函数
 *
 */

class ReleaseGoodsResponseHandler implements ResultCallback {
	/**
	 * Activity whose fields, dialogs and adapter this handler updates; it is also the Context for
	 * dialogs and SharedPrefs.
	 */
	final ReleaseGoods goods;

	ReleaseGoodsResponseHandler (ReleaseGoods goods) {
		this.goods = goods;
	}

	@Override
    public void onResult(int code, String result, Object obj) {
    	// 停止数据加载动画
		if (goods.loadingDialog.isShowing())
			goods.loadingDialog.dismiss();

    	// result must be non-null; it is checked by value against the two failure resources before
    	// any parsing.
    	if (result.equals(goods.getString(R.string.http_response_failed)) || result.equals(goods.getString(R.string.http_exception)))
			// 网络访问失败或异常时，提示检查网络
			CommonUtils.showAlertDialog(goods, goods.getString(R.string.http_unnormal_tip));
    	else {
    		try {
    			JSONObject jsonObj = new JSONObject(result);

    			if (jsonObj.getBoolean("result")) {
    				// 请求结果为成功时的处理
    				switch (code) {
				    	case 2:
				    		JSONArray goodsTypeList = jsonObj.getJSONArray("returnObj");

				    		// 将商品分类列表数据保存到SharedPrefs中
				    		SharedPrefs.putString(goods, "realse_goods_category", goodsTypeList.toString());

				    		// Cleared first so that a repeated reply replaces the categories
				    		// instead of extending them.
				    		goods.categories.clear();
				    		for (int i = 0; i < goodsTypeList.length(); i++) {
				    			JSONObject jsonObject = goodsTypeList.getJSONObject(i);

								KeyValue kv = new KeyValue();
								// For example, {"id":"5","name":"y"} becomes a KeyValue with key 5
								// and value y.
								kv.key = jsonObject.getString("id");
								kv.value = jsonObject.getString("name");

					    		goods.categories.add(kv);
				    		}
				    		goods.typeAdapter.notifyDataSetChanged();

				    		// 如果fromPage为空，则默认选中分类列表中下标为1的分类
			    			if (goods.fromPage == null)
			    				goods.typeId = goods.categories.get(1).key;

				    		break;

				    	case 1:
				    		// The mobile number and address are remembered only after a publish
				    		// succeeds, from the current text of the two fields.
				    		SharedPrefs.putString(goods, "last_mobile", goods.mobileEdit.getText().toString());
				    		SharedPrefs.putString(goods, "last_location", goods.addressEdit.getText().toString());

				    		AlertDialog.Builder builder = new AlertDialog.Builder(goods);
				    		builder.setCancelable(false);
				            builder.setMessage("恭喜你！发布成功");
				            // Positive leads to the publish list and negative clears the form; not
				            // cancelable, so one of them must be chosen.
				            builder.setPositiveButton("发布列表", new GoodsPublishListListener(ReleaseGoodsResponseHandler.this));
				            builder.setNegativeButton("继续发布", new GoodsResetListener(ReleaseGoodsResponseHandler.this));
				            builder.create();
							builder.show();

				    		break;

				    	case 3:
		    				// lastMobile is stored only once the edit has succeeded.
		    				SharedPrefs.putString(goods, "last_putin_mobile", goods.lastMobile);

				    		builder = new AlertDialog.Builder(goods);
				    		builder.setTitle(goods.getString(R.string.kind_tip));
				    		builder.setCancelable(false);
				            builder.setMessage("恭喜你！修改成功");
				            builder.setPositiveButton("返回", new GoodsFinishListener(ReleaseGoodsResponseHandler.this));
				            builder.create();
							builder.show();

				    		break;

				    	// Other codes are accepted without any visible effect.
				    	default:
				    		break;
    				}
    			}
    			else {
    				String errorInfo = jsonObj.getString("errorInfo");
    				// 当访问失败的时候向用户提示失败原因
					CommonUtils.showAlertDialog(goods, errorInfo);
    			}
    		}
    		catch (Exception e) {
    			// Parse errors, missing keys and wrong types all show json_exception; categories
    			// added before the failure remain.
    			e.printStackTrace();
    			CommonUtils.showAlertDialog(goods, goods.getString(R.string.json_exception));
    		}
    	}
    }
}

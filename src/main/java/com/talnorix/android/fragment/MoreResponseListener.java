/*
 * Handles server replies for MoreFragment. It dismisses the loading dialog, treats the two failure
 * marker strings as a network error shown once per fragment, and otherwise parses the JSON
 * envelope. A true "result" for action 2 shows the amount from returnObj in an HTML toast. A false
 * result shows errorInfo as a toast for action 2, or as an alert dialog otherwise. Any parse error
 * shows the json_exception alert.
 */
package com.talnorix.android.fragment;

import com.talnorix.android.R;
import com.talnorix.android.network.ResultCallback;
import com.talnorix.android.util.CommonUtils;

import org.json.JSONObject;

/**
 * HTTP请求回调
 */
class MoreResponseListener implements ResultCallback {
	
	final MoreFragment host;
	
	MoreResponseListener(MoreFragment host) {
		this.host = host;
	}
	
	@Override
	public void onResult(final int action, String json, Object object) {
		if (host.loadingDialog.isShowing()) {
			host.loadingDialog.dismiss();
		}

		// Failure arrives as a reply string equal to one of these resources rather than as an
		// exception, so the comparison has to use the same resource strings.
		if(json.equals(host.getString(R.string.http_response_failed)) 
				|| json.equals(host.getString(R.string.http_exception))){
			
			if(!host.errorShown){
				CommonUtils.showToast(host.getActivity(), host.getString(R.string.http_unnormal_tip));
				host.errorShown = true;
			}
		}else{
			try {
				JSONObject jsonObj = new JSONObject(json);
				boolean result = jsonObj.getBoolean("result");

				if (result) {
					
					JSONObject obj = jsonObj.getJSONObject("returnObj");
					
					switch (action) {
					
						//签到领富米
						case 2:
							String fumi = obj.getString("amount");
							// The amount is wrapped in a coloured font tag, e.g. an amount of 5
							// becomes 获得<font color="#ff8800">5</font>富米, which showHtmlToast
							// renders as HTML.
							String content = "获得<font color=\"#ff8800\">"+ fumi +"</font>富米";
							CommonUtils.showHtmlToast(host.appContext, content);
							break;
					}
					
				} else {
					String errorInfo = jsonObj.getString("errorInfo");
					
					//针对签到领富米失败的提示框
					if (action == 2){
						CommonUtils.showHtmlToast(host.appContext, errorInfo);
					}else{
						//弹出错误提示框
						CommonUtils.showAlertDialog(host.getActivity(), errorInfo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				
				//网络数据请求异常
				CommonUtils.showAlertDialog(host.getActivity(), host.getString(R.string.json_exception));
			}
		}
	}
}

/*
 * Dispatches server replies for MyFragment by action code. It first dismisses the loading dialog
 * and turns the two failure marker strings into a network toast that is shown only once. On a true
 * "result": action 1 writes balances and invitation data into the fragment; action 10 records
 * registration and then starts action 1; action 2 shows the sign-in amount and refreshes through
 * action 1; action 3 opens Invite with the cached invitation data. A false result shows errorInfo
 * as a toast for action 2 and as an alert otherwise.
 */
package com.talnorix.android.fragment;

import android.content.Intent;

import com.talnorix.android.R;
import com.talnorix.android.activity.Invite;
import com.talnorix.android.network.ResultCallback;
import com.talnorix.android.util.CommonUtils;
import com.talnorix.android.util.SharedPrefs;

import org.json.JSONObject;

/**
 * 请求响应回调
 */
class MyResponseListener implements ResultCallback {

	final MyFragment host;

	MyResponseListener(MyFragment host) {
		this.host = host;
	}

	@Override
	public void onResult(final int action, String json, Object object) {
		// The dismiss comes before any branch, so the dialog is cleared on failure replies too.
		if (host.loadingDialog.isShowing()) {
			host.loadingDialog.dismiss();
		}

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
					case 1:
						// 加载账户信息
						String awardAmountString = obj.getString("awardAmount");
						host.awardAmountView.setText(awardAmountString);
						String awardAmountTotalString = obj
								.getString("awardAmountTotal");
						host.awardAmountTotalView
								.setText(awardAmountTotalString);
						String cashAmount = obj.getString("cashAmount");
						host.cashAmountView.setText(cashAmount);
						String signAmount = obj.getString("signAmount");
						host.signAmountView.setText(signAmount);
						

						//分享的邀请码
						host.invitationCode = obj.getString("invitationCode");
						host.invitationCodeEnabled = obj.getBoolean("invitationCodeParam");
						break;
						
					//注册会员后加载账户信息
					case 10:
						// Saved before chaining, so later creations of the fragment go straight to
						// loadAccountInfo instead of registering again.
						SharedPrefs.putBoolean(host.getActivity(), "isRegUser", true);
						host.loadAccountInfo();
						break;

					//签到领富米
					case 2:
						String fumi = obj.getString("amount");
						String content = "获得<font color=\"#ff8800\">"+ fumi +"</font>富米";
						CommonUtils.showHtmlToast(host.appContext, content);
						
						host.loadAccountInfo();
						break;
						
					//请求邀请信息
					case 3:
						// Uses the same key name as action 1's enabled flag, but here it is read
						// as a string and stored as invitationFumi.
						host.invitationFumi = obj.getString("invitationCodeParam");
						
						Intent intent = new Intent(host.appContext, Invite.class);
						intent.putExtra("invitationCode", host.invitationCode);
						intent.putExtra("invitationFumi", host.invitationFumi);
						// Comes from the last action 1 reply, not from this one.
						intent.putExtra("invitationCodeParam", host.invitationCodeEnabled);
						host.startActivity(intent);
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
				// Reached for any Exception, including JSONException from missing keys and errors
				// thrown by the UI calls in the branches above.
				e.printStackTrace();
				
				//网络数据请求异常
				CommonUtils.showAlertDialog(host.getActivity(), host.getString(R.string.json_exception));
			}
		}
	}
}

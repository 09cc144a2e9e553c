/*
 * Handles LoadingActivity's network results. Every failure path shows an alert and then calls
 * enterNextScreen, so loading never stops on an error. On success, action 1 passes returnObj to
 * handleVersionResponse, and other actions are ignored.
 */
package com.talnorix.android.activity;

import com.talnorix.android.R;
import com.talnorix.android.network.ResultCallback;
import com.talnorix.android.util.CommonUtils;

import org.json.JSONObject;

class LoadingResponseCallback implements ResultCallback {
	final LoadingActivity activity;
	
	LoadingResponseCallback(LoadingActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onResult(int action, String result, Object extras) {
		if( result.equals(activity.getString(R.string.http_response_failed)) 
				|| result.equals(activity.getString(R.string.http_exception)) ){
			CommonUtils.showAlertDialog(activity, activity.getString(R.string.http_unnormal_tip));
			activity.enterNextScreen();
			return;
		}
		try{
			JSONObject jsonObj = new JSONObject(result);
			boolean success = jsonObj.getBoolean("result");
			if(success){
				// returnObj is read before the switch, so a successful reply without it takes the
				// JSON-error path, for any action.
				JSONObject returnObj = jsonObj.getJSONObject("returnObj");
				switch(action){
				case 1:
					activity.handleVersionResponse(returnObj);
					break;
				}
			}else{
				String errorInfo = jsonObj.getString("errorInfo");
				CommonUtils.showAlertDialog(activity, errorInfo);
				activity.enterNextScreen();
			}
		}catch(Exception e){
			e.printStackTrace();
			CommonUtils.showAlertDialog(activity, activity.getString(R.string.json_exception));
			activity.enterNextScreen();
		}
	}
}

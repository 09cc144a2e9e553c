/*
 * Handles replies to requests from the Invite screen. Only action 1, the inviter submission, has
 * an effect: it records the invite in shared preferences and shows the reward amount.
 */
package com.talnorix.android.activity;

import com.talnorix.android.R;
import com.talnorix.android.network.ResultCallback;
import com.talnorix.android.util.CommonUtils;
import com.talnorix.android.util.SharedPrefs;

import org.json.JSONObject;

class InviteResponseListener implements ResultCallback {
	final Invite invite;

	InviteResponseListener(Invite invite)
	{
		this.invite = invite;
	}
	
	@Override
	public void onResult(int action, String response, Object extra) {
		// Transport failures end here silently with no dialog, unlike the server-error and
		// parse-error paths below.
		if (response.equals(this.invite.getString(R.string.http_response_failed)) || response.equals(this.invite.getString(R.string.http_exception)) ) {
			return;
		}
		JSONObject jsonObj;
		boolean ok;
		String error;
		try {
			jsonObj = new JSONObject(response);
			ok = jsonObj.getBoolean("result");
			if (!ok) {
				error = jsonObj.getString("errorInfo");
				CommonUtils.showAlertDialog(this.invite, error);
				return;
			}
			switch (action) {
			case 1: // inviter submitted
				JSONObject retObj = jsonObj.getJSONObject("returnObj");
				// The flag is saved before the dialog, so it persists even if building the message
				// then throws.
				SharedPrefs.putBoolean(this.invite, "invited", true);
				this.invite.showMessageDialog(this.invite, "恭喜您，奖励有效，获得" + retObj.getString("amount") + "富米！");
				break;				
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtils.showAlertDialog(this.invite, this.invite.getString(R.string.json_exception));	
		}
	}
	
}

/*
 * Parses the JSON reply of each discount-screen request and pushes the result into fields and
 * views of the DiscountsDetail it holds, so it reads and writes that activity's state directly.
 * Every reply first clears the loading dialog. It is then checked for transport failure strings
 * and for a false result flag before the action switch runs. Two helper objects keep a link back
 * to this listener: RewardConfirmListener, made for the reward dialog, and PopupDismissTask,
 * posted to close the award popup.
 */
package com.talnorix.android.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.talnorix.android.R;
import com.talnorix.android.network.ResultCallback;
import com.talnorix.android.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles every network result for the discount detail screen. The action code picks what to
 * update, and extra is ignored.
 */
class DiscountsResponseListener implements ResultCallback {
	final DiscountsDetail discountsDetail;

	DiscountsResponseListener(DiscountsDetail discountsDetail)
	{
		this.discountsDetail = discountsDetail;
	}
	
	@Override
	public void onResult(int action, String response, Object extra) {
		// Dismissed before any check, so the spinner closes on success, failure and parse errors
		// alike.
		if (discountsDetail.loadingDialog.isShowing())
			discountsDetail.loadingDialog.dismiss();
		// The transport layer reports failure by passing one of these resource strings as the
		// response, so they are matched before parsing. The equals call sits outside the try, so
		// response must be non-null.
		if (response.equals(discountsDetail.getString(R.string.http_response_failed)) || response.equals(discountsDetail.getString(R.string.http_exception)) ) {
			CommonUtils.showAlertDialog(discountsDetail, discountsDetail.getString(R.string.http_unnormal_tip));
			return;
		}
		JSONObject jsonObj;
		boolean ok;
		String error;
		try {
			jsonObj = new JSONObject(response);
			// getBoolean throws if "result" is missing or not a boolean, which lands in the catch
			// and shows the JSON error dialog.
			ok = jsonObj.getBoolean("result");
			if (!ok) {
				error = jsonObj.getString("errorInfo");
				CommonUtils.showAlertDialog(discountsDetail, error);
				return;
			}
			switch (action) {
			case 1: // discount detail loaded
				JSONObject retObj = jsonObj.getJSONObject("returnObj");
				JSONArray attachedImgs = retObj.getJSONArray("imageAddrList");
				String[] imgUrls = new String[attachedImgs.length()];
				int j = 0;
				// Each element is copied with toString, so entries that are not JSON strings still
				// become their JSON text.
				for (j = 0; j < attachedImgs.length(); j++) {
					imgUrls[j] = attachedImgs.get(j).toString();
				}
				discountsDetail.bindDetail(retObj, imgUrls);
				discountsDetail.setupShare();
				break;
			case 3: // comments loaded
				retObj = jsonObj.getJSONObject("returnObj");
				// Stored on the activity before showComments, which reads this field; an empty
				// array shows the no-comments label instead.
				discountsDetail.comments = retObj.getJSONArray("rows");
				if(discountsDetail.comments.length() == 0)
				{
					discountsDetail.noCommentView.setText("暂无评论");
				}
				else
				{
					discountsDetail.showComments();
					discountsDetail.noCommentView.setText("已加载全部");
				}
				break;				
			case 4: // comment added
				// A posted comment returns nothing to show, so the list is fetched again, then the
				// input row is hidden and cleared.
				discountsDetail.loadComments();
				discountsDetail.commentInputLayout.setVisibility(View.GONE);
				discountsDetail.commentEditText.setText("");
				break;
			case 5: // report options loaded
				ArrayList<String> itemList = new ArrayList<String>();
				// For this action returnObj is an array of option strings, not an object.
				JSONArray options= jsonObj.getJSONArray("returnObj");
				for(int i =0; i<options.length(); i++){
					itemList.add(options.getString(i));
				}
				discountsDetail.reportAdapter.setItems(itemList);
				discountsDetail.reportAdapter.notifyDataSetChanged();
				// showAtLocation uses backBar only to reach its window; the popup itself is
				// centred.
				discountsDetail.reportPopup.showAtLocation(discountsDetail.backBar, Gravity.CENTER, 0, 0);
				break;
			case 6: // reward amount checked, ask for confirmation
				JSONObject optionObj = jsonObj.getJSONObject("returnObj");
				// Both values are kept on the activity because RewardConfirmListener reads
				// extraCount when the user confirms; with amountParam 5 the title asks about 5 and
				// the confirm button later passes 5 to addAward.
				discountsDetail.extraText = optionObj.getString("cashAmount");
				discountsDetail.extraCount = optionObj.getInt("amountParam");
				AlertDialog.Builder builder = new AlertDialog.Builder(discountsDetail);
				builder.setTitle("确认打赏 " + discountsDetail.extraCount + "富米 ？");
				builder.setMessage("剩余 " + discountsDetail.extraText+" 富米");
				builder.setPositiveButton("赏", new RewardConfirmListener(DiscountsResponseListener.this));
				// A null listener means cancel only closes the dialog.
				builder.setNegativeButton("取消",null);
				builder.create();
				builder.show();
				break;
			case 2: // award done, show the hidden content popup for a second
				Handler handler = null;
				discountsDetail.hideContentView.setText(discountsDetail.hiddenContent);
				discountsDetail.awardPopup.showAsDropDown(discountsDetail.backBar);
				discountsDetail.dismissTask = new PopupDismissTask(DiscountsResponseListener.this);
				// new Handler() binds to the calling thread's Looper, so this branch needs
				// onResult to run on a looper thread; the task closes awardPopup after 1000 ms.
				handler = new Handler();
				handler.postDelayed(discountsDetail.dismissTask, 1000);
				break;
			case 7: // report sent
				discountsDetail.reportPopup.dismiss();
				CommonUtils.showHtmlToast(discountsDetail, "举报成功！");
				break;				
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtils.showAlertDialog(discountsDetail, discountsDetail.getString(R.string.json_exception));	
		}
	}

}

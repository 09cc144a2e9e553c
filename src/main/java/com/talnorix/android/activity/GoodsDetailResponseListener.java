/*
 * Turns the JSON reply of each goods-detail request into changes on the GoodsDetail activity it
 * holds: binding or editing the item, updating the collect count, opening the sell/buy list,
 * closing the screen, or refreshing comments. Each reply passes the same gates in order: close the
 * loading dialog, reject transport failure strings, show errorInfo when result is false, then
 * switch on the action code.
 */
package com.talnorix.android.activity;

import android.content.Intent;
import android.view.View;

import com.talnorix.android.R;
import com.talnorix.android.network.ResultCallback;
import com.talnorix.android.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class GoodsDetailResponseListener implements ResultCallback {
	final GoodsDetail goodsDetail;

	GoodsDetailResponseListener(GoodsDetail goodsDetail)
	{
		this.goodsDetail = goodsDetail;
	}
	
	@Override
	public void onResult(int action, String response, Object extra) {
		if(goodsDetail.loadingDialog.isShowing())
			goodsDetail.loadingDialog.dismiss();
		if (response.equals(goodsDetail.getString(R.string.http_response_failed)) || response.equals(goodsDetail.getString(R.string.http_exception)) ) {
			CommonUtils.showAlertDialog(goodsDetail, goodsDetail.getString(R.string.http_unnormal_tip));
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
				CommonUtils.showAlertDialog(goodsDetail, error);
				return;
			}
			switch (action) {
			case 5: // goods detail loaded; extra tells whether to show or edit it
				// The image list is copied the same way for both uses of this action; 101 binds it
				// to this screen and 102 hands it to the release screen for editing.
				JSONObject retObj = jsonObj.getJSONObject("returnObj");
				JSONArray attachedImgs = retObj.getJSONArray("imageAddrList");
				String[] imgUrls = new String[attachedImgs.length()];
				for (int j = 0; j < attachedImgs.length(); j++) {
					imgUrls[j] = attachedImgs.get(j).toString();
				}
				// A null extra throws on unboxing and ends up in the JSON error dialog. Values
				// other than 101 and 102 do nothing.
				if ( (Integer)extra == 101) {
					goodsDetail.bindGoods(retObj, imgUrls);
					goodsDetail.initShare();
				}else if ( (Integer)extra == 102){
					goodsDetail.startActivity(ReleaseGoods.editIntent(goodsDetail, retObj, imgUrls));
				}
				break;
			case 6: 
				// Action 6 only closes the screen on success.
				goodsDetail.finish();
				break;
			case 1: // collected
				goodsDetail.collectButton.setVisibility(View.GONE);
				// The count is advanced locally rather than fetched again: with collectNum 4 the
				// label reads "5 次". The parentheses make the sum a long before the text is
				// appended.
				goodsDetail.collectNumView.setText((goodsDetail.collectNum + 1L) + " 次");
				goodsDetail.loveIcon.setImageResource(R.drawable.itemdet_ic_love);
				break;
			case 2: // marked, go to the user's sell/buy list
				Intent resultIntent = new Intent(goodsDetail, MySellBuy.class);
				resultIntent.putExtra("comeFrom", "release");
				// SINGLE_TOP reuses a MySellBuy already at the top of the stack instead of
				// stacking a second one; this screen then finishes.
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				goodsDetail.startActivity(resultIntent);
				goodsDetail.finish();
				break;	
			case 3: // comments loaded
				retObj = jsonObj.getJSONObject("returnObj");
				// Stored before showComments, which reads this field.
				goodsDetail.comments = retObj.getJSONArray("rows");
				if(goodsDetail.comments.length() == 0)
				{
					goodsDetail.noCommentView.setText("暂无评论");
				}
				else
				{
					goodsDetail.showComments();
					goodsDetail.noCommentView.setText("已加载全部");
				}
				break;
			case 4: // comment added
				// The list is fetched again, then the input row is hidden and cleared.
				goodsDetail.loadComments();
				goodsDetail.commentInputLayout.setVisibility(View.GONE);
				goodsDetail.commentInput.setText("");
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Any missing key or bad cast, including the extra unboxing above, ends here with the
			// JSON error dialog.
			e.printStackTrace();
			CommonUtils.showAlertDialog(goodsDetail, goodsDetail.getString(R.string.json_exception));	
		}
	}
	

}

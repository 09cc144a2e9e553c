/*
 * Supplies GoodsDetail's comment list. The count comes from goodsDetail.comments, and each row is
 * inflated from item_comment and filled with the commenter's name, a shortened time and the
 * comment text, all read from the JSON object at that position.
 */
package com.talnorix.android.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnorix.android.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * goodsDetail is assigned from outside, as there is no constructor. It and goodsDetail.comments
 * must be set before the list is shown.
 */
class GoodsCommentListAdapter extends BaseAdapter{
	/**
	 * Also serves as the Context for inflating rows.
	 */
	GoodsDetail goodsDetail;
	@Override
	public int getCount() {
		// The count follows the array's length at the moment of the call.
		return goodsDetail.comments.length();
	}

	@Override
	public Object getItem(int position) {
		// Items are read straight from goodsDetail.comments in getView, so no item object is
		// exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;		
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(goodsDetail);
			// The row is inflated without a parent.
			v = inflater.inflate(R.layout.item_comment, null);
		}else{
			// Recycled rows are reused as-is. Every field is overwritten below.
			v = convertView;
		}
	    TextView commentorView = (TextView) v.findViewById(R.id.tx_commenter);
	    TextView commentTimeView = (TextView)v.findViewById(R.id.tx_comment_time);
	    TextView contentView = (TextView)v.findViewById(R.id.tx_comment);
	    try {
			// If a key is missing, the exception is printed and any fields not yet set keep
			// whatever text the row showed before.
			JSONObject comment = (JSONObject)goodsDetail.comments.get(position);
			commentorView.setText(comment.getString("criticsName"));
			// Keeps characters 6 to 15 of updateTime, so the value must be at least 16 characters
			// long.
			commentTimeView.setText(comment.getString("updateTime").substring(6, 16));
			contentView.setText(comment.getString("content"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return v;
	}

}

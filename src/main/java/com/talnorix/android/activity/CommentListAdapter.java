/*
 * Fills the comment list for DiscountsDetail from its comments JSON array, one row per element. A
 * row inflates item_comment only when no recycled view is passed in, then shows the commenter
 * name, part of the update time and the content. No constructor sets detail, so it must be
 * assigned before the list first asks for a count.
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
 * 随手淘-评论列表容器
 *
 */

class CommentListAdapter extends BaseAdapter {
	/**
	 * Set from outside; it supplies both the comments array and the Context used for inflating.
	 */
	DiscountsDetail detail;

	/**
	 * 取列表数量
	 */
	@Override
	public int getCount() { return detail.comments.length(); }

	/**
	 * 取列表项目对象
	 */
	@Override
	public Object getItem(int position) { return null; }

	/**
	 * 取列表项目的ID
	 */
	@Override
	public long getItemId(int position) { return position; }

	/**
	 * 取列表项目的视图
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
        	convertView = LayoutInflater.from(detail).inflate(R.layout.item_comment, null);

        TextView txCommenter = (TextView) convertView.findViewById(R.id.tx_commenter);
        TextView txCommentTime = (TextView) convertView.findViewById(R.id.tx_comment_time);
        TextView txComment = (TextView) convertView.findViewById(R.id.tx_comment);

		try {
			JSONObject jsonObj = (JSONObject) detail.comments.get(position);

			txCommenter.setText(jsonObj.getString("criticsName"));
			// Shows only the characters at indexes 6 to 15 of updateTime.
			txCommentTime.setText(jsonObj.getString("updateTime").substring(6, 16));
			txComment.setText(jsonObj.getString("content"));

		} catch (JSONException e) {
			// If a key is missing, the trace is printed and the row is still returned; text views
			// already set before the failure keep their new values.
			e.printStackTrace();
		}

		return convertView;
	}
}

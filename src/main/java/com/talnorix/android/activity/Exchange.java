/*
 * Shows the "我兑换的" screen, which has only a title bar whose back button closes it.
 */
package com.talnorix.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnorix.android.R;

/**
 * 我兑换的：只有标题栏和返回按钮
 */
public class Exchange extends BaseActivity implements View.OnClickListener {
	private ImageView backButton;

	@Override
	public void onClick(View v) {
		// Only the back button is wired, so any other id is ignored.
		switch (v.getId()) {
		case R.id.home_bt_back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exchange);
		TextView titleView = (TextView) findViewById(R.id.home_title);
		titleView.setText("我兑换的");
		backButton = (ImageView) findViewById(R.id.home_bt_back);
		backButton.setOnClickListener(this);
	}
}

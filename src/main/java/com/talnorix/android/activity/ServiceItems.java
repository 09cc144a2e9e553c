/*
 * Shows the service agreement text with a back button and an agree button. Agreeing saves a
 * preference flag, opens MainActivity and closes this screen. Once the flag is set, the agree
 * button is hidden, so later visits only show the text.
 */
package com.talnorix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnorix.android.R;
import com.talnorix.android.util.SharedPrefs;

public class ServiceItems extends BaseActivity implements View.OnClickListener {
	private TextView contentText;
	private ImageView backButton;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_agree_service:
			// MainActivity is started, then the flag is saved and this screen finishes, which
			// removes the agreement from the back stack.
			Intent i = new Intent(ServiceItems.this, MainActivity.class);
			startActivity(i);
			SharedPrefs.putBoolean(this, "is_read_service_items", true);
			finish();
			break;
		case R.id.home_bt_back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_service_items);
		TextView v = (TextView)findViewById(R.id.home_title);
		v.setText("服务协议");
		contentText = (TextView) findViewById(R.id.service_items_tx);
		contentText.setText(getString(R.string.service_items));
		Button agreeButton = (Button) findViewById(R.id.btn_agree_service);
		agreeButton.setOnClickListener(this);
		backButton = (ImageView)findViewById(R.id.home_bt_back);
		backButton.setOnClickListener(this);
		
		// Read once at creation; only the agree click sets it.
		if(SharedPrefs.getBoolean(this, "is_read_service_items", false)){
			agreeButton.setVisibility(View.GONE);
		}
	}
}

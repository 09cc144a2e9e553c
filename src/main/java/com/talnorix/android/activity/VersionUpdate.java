/*
 * Shows the installed version next to the server version saved in preferences, and offers an
 * update button that starts UpdateService with the saved download address. The button and the new
 * badge stay visible only when the need_update preference is true. This screen only reads these
 * preferences and never writes them.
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
import com.talnorix.android.service.UpdateService;
import com.talnorix.android.util.CommonUtils;
import com.talnorix.android.util.SharedPrefs;

public class VersionUpdate extends BaseActivity implements View.OnClickListener {
	private TextView currentVersionText, latestVersionText;
	private ImageView backButton, newImage;
	private Button updateButton;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_update:
			// Empty when no address was saved. The service receives it unchanged, along with the
			// app name resource id as its title.
			String updateUrl = SharedPrefs.getString(this, "updateurl", "");
			Intent i = new Intent(this,UpdateService.class);
			i.putExtra("titleId", R.string.app_name);
			i.putExtra("updateUrl", updateUrl);
			startService(i);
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
		setContentView(R.layout.activity_versionupdate);
		TextView v = (TextView)findViewById(R.id.home_title);
		v.setText("版本更新");
		backButton = (ImageView)findViewById(R.id.home_bt_back);
		backButton.setOnClickListener(this);
		updateButton = (Button) findViewById(R.id.btn_update);
		updateButton.setOnClickListener(this);
		currentVersionText = (TextView) findViewById(R.id.cversion);
		latestVersionText = (TextView) findViewById(R.id.newversion);
		newImage = (ImageView) findViewById(R.id.img_new);

		// The installed version comes from CommonUtils.getVersionName; the latest one is the saved
		// server_version, which is empty if none was saved.
		currentVersionText.setText("当前版本："
				+ CommonUtils.getVersionName(this));
		latestVersionText.setText("最新版本："
				+ SharedPrefs.getString(this, "server_version", ""));
		// The default is false, so with no saved flag both the button and the badge are hidden.
		if(!SharedPrefs.getBoolean(this, "need_update", false)){
			updateButton.setVisibility(View.GONE);
			newImage.setVisibility(View.GONE);
		}
	}
}

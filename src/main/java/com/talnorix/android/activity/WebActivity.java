/*
 * Help screen with a back button and a WebView that has JavaScript enabled. It loads the help page
 * built from the base and help URL strings unless the intent carries a url extra. That extra is
 * loaded instead and also shown in the title line.
 */
package com.talnorix.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnorix.android.R;

public class WebActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private ImageView backButton;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_bt_back:
			finish();
			break;			
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);
		TextView v = (TextView)findViewById(R.id.home_title);
		v.setText("帮助");
		backButton = (ImageView)findViewById(R.id.home_bt_back);
		backButton.setOnClickListener(this);
		final TextView titleText = (TextView) findViewById(R.id.title);

		this.webView = (WebView) findViewById(R.id.webview);
		// Page loading is handed to WebViewLoadingClient, which is built with this activity.
		this.webView.setWebViewClient(new WebViewLoadingClient(this));

		WebSettings settings = this.webView.getSettings();
		settings.setJavaScriptEnabled(true);

		String url = getString(R.string.url)
				+ getString(R.string.url_help);

		Intent intent = getIntent();
		String intentUrl = intent.getStringExtra("url");

		if (null != intentUrl) {
			int index = intentUrl.indexOf("http://");
			if (index == 0 || intentUrl.indexOf("https://") == 0) {
				url = intentUrl;
			} else {
				url = "http://" + intentUrl;
			}

			titleText.setText(intentUrl);
		}

		this.webView.loadUrl(url);
	}
}

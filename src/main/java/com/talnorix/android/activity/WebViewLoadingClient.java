/*
 * Ties WebActivity's loading dialog to page loads: it is shown when a page starts and dismissed
 * when it finishes. The dialog must exist before the first load begins.
 */
package com.talnorix.android.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页加载时显示加载对话框
 *
 */

class WebViewLoadingClient extends WebViewClient {
	final WebActivity webActivity;

	WebViewLoadingClient (WebActivity webActivity) {
		this.webActivity = webActivity;
	}

	@Override
    public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		webActivity.loadingDialog.dismiss();
	}

	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		webActivity.loadingDialog.show();
	}
}

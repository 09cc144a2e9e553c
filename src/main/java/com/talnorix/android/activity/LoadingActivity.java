/*
 * Splash screen that decides where the app starts. onCreate shows the layout and starts
 * LoadingSplashThread, which leads through handler to checkVersion. checkVersion posts a
 * findShVersion request, and its reply goes to LoadingResponseCallback. handleVersionResponse
 * stores the reply's three values in SharedPrefs. It then either shows an update prompt that
 * closes only through one of its buttons, or calls enterNextScreen at once. The prompt's listeners
 * receive this activity, and the download dialog and bar stay in public fields for the download
 * code to use.
 */
package com.talnorix.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.talnorix.android.R;
import com.talnorix.android.network.PostRequestTask;
import com.talnorix.android.util.DensityUtil;
import com.talnorix.android.util.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页：显示闪屏，检查版本，然后进入服务协议或主界面
 */
public class LoadingActivity extends BaseActivity {
	/**
	 * LoadingSplashThread wakes this handler, which starts the version check.
	 */
	public Handler handler = new LoadingHandler(this);

	/**
	 * The download progress dialog and its bar; ApkDownloadTask updates both while downloading.
	 */
	public AlertDialog progressDialogBuilder;
	public ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, because requesting a window feature after the
		// content is set makes Android throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loading);
		new LoadingSplashThread(this).start();
	}

	/**
	 * 检查版本
	 */
	public void checkVersion(String systemType, String versionName) {
		JSONObject json = new JSONObject();
		// A failed put is only printed, and the request is still sent with whatever fields were
		// added.
		try {
			json.put("serviceFunction", "findShVersion");
			json.put("systemType", systemType);
			json.put("versionName", versionName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Action code 1 comes back to the callback with the reply, and the null third argument
		// becomes the task's extra.
		new PostRequestTask(this, 1, new LoadingResponseCallback(this))
				.execute("secondhandService", json, null);
	}

	/**
	 * 处理版本检查结果：有新版本时询问是否更新，否则进入下一个界面
	 */
	public void handleVersionResponse(JSONObject returnObj) throws JSONException {
		// A missing key throws JSONException out of this method before anything is stored.
		boolean needUpdate = returnObj.getBoolean("needUpdate");
		String serverVersion = returnObj.getString("serverVersion");
		String updateUrl = returnObj.getString("updateUrl");
		// VersionUpdate and MoreFragment read these later.
		SharedPrefs.putBoolean(this, "need_update", needUpdate);
		SharedPrefs.putString(this, "server_version", serverVersion);
		SharedPrefs.putString(this, "updateurl", updateUrl);

		if (needUpdate) {
			// 下载进度框
			progressBar = new ProgressBar(this, null,
					android.R.attr.progressBarStyleHorizontal);
			// A max of 100 makes progress a percentage, matching the 0% in the title.
			progressBar.setMax(100);
			progressBar.setProgress(0);
			LinearLayout progressLayout = new LinearLayout(this);
			int padding = DensityUtil.dip2px(this, 20);
			progressLayout.setPadding(padding, padding, padding, padding);
			progressLayout.addView(progressBar, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			AlertDialog.Builder progressBuilder = new AlertDialog.Builder(this);
			// The dialog is not cancellable, so the back key can't close it while it is shown.
			progressBuilder.setCancelable(false);
			progressBuilder.setTitle("正在下载0%");
			progressBuilder.setView(progressLayout);
			progressDialogBuilder = progressBuilder.create();

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			// The user has to pick one of the three buttons, because back and outside taps don't
			// close the prompt.
			alert.setCancelable(false);
			alert.setTitle(R.string.kind_tip);
			alert.setMessage("发现新版本" + serverVersion + "，是否更新？");
			alert.setPositiveButton("立即下载", new DownloadConfirmListener(this, updateUrl));
			alert.setNeutralButton("后台更新", new UpdateClickListener(this, updateUrl));
			alert.setNegativeButton("以后再说", new CancelClickListener(this));
			alert.show();
		} else {
			enterNextScreen();
		}
	}

	/**
	 * 未同意服务协议时进入服务协议，否则进入主界面
	 */
	public void enterNextScreen() {
		Intent intent;
		// The flag defaults to false when it was never stored, so a first launch goes to
		// ServiceItems.
		if (!SharedPrefs.getBoolean(this, "is_read_service_items", false)) {
			intent = new Intent(this, ServiceItems.class);
		} else {
			intent = new Intent(this, MainActivity.class);
		}
		startActivity(intent);
		// Finishing removes the splash, so back from the next screen doesn't return here.
		finish();
	}
}

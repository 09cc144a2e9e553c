package com.talnorix.android.network;

/**
 * 随手淘-网络请求结果回调
 */
public interface ResultCallback {
	/**
	 * Runs on the UI thread. result is the response body, or exactly the text of
	 * R.string.http_response_failed (status not 200) or R.string.http_exception (IO error).
	 * extra is the third execute argument, passed through unchanged.
	 */
	void onResult(int action, String result, Object extra);
}

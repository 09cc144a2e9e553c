/*
 * Sends one form-encoded POST to the mobile service endpoint off the UI thread and reports the
 * reply text. doInBackground unpacks the service name, JSON and extra, and post builds the six
 * form fields from fields and FIELD_NAMES. send performs the request and turns every outcome into
 * a string: the body, or a resource message on a bad status or IO error. onPostExecute passes that
 * string to the callback with the action code and extra. Callers therefore have to tell failure
 * messages from bodies by their content.
 */
package com.talnorix.android.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talnorix.android.R;
import com.talnorix.android.util.CommonUtils;
import com.talnorix.android.util.Md5Util;
import com.talnorix.android.util.PhoneNumberHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 随手淘-业务请求任务
 * execute(serviceName, JSONObject json, Object extra) posts the request to the mobile service and
 * hands the answer to the callback on the UI thread together with action and extra.
 */
public class PostRequestTask extends AsyncTask {
	/**
	 * Names pair with the values from fields by index; for example, FIELD_NAMES[2], "timestamp",
	 * takes values[2]. Both arrays must keep the same length and order.
	 */
	static final String[] FIELD_NAMES = { "serviceName", "signature", "timestamp", "terminalId", "json",
			"encrptyedJson" };

	private Context context;
	/**
	 * action and extra are only carried through to the callback.
	 */
	private int action;
	private ResultCallback callback;
	private Object extra;

	public PostRequestTask(Context context, int action, ResultCallback callback) {
		this.context = context;
		this.action = action;
		this.callback = callback;
	}

	/**
	 * The values of FIELD_NAMES: the json is signed with the timestamp that is sent.
	 */
	String[] fields(String serviceName, String jsonStr) {
		// The time in milliseconds as a decimal string. The same value is sent as a field and used
		// to salt the hash under encrptyedJson.
		String timestamp = System.currentTimeMillis() + "";
		// terminalId is the text form of PhoneNumberHelper's phone info.
		String phoneInfo = new PhoneNumberHelper(context).getPhoneInfo().toString();
		return new String[] { serviceName, "YOUR_SIGNATURE", timestamp, phoneInfo, jsonStr,
				Md5Util.md5Salted(jsonStr, timestamp) };
	}

	public String post(String serviceName, JSONObject jsonObj) {
		String[] values = fields(serviceName, jsonObj.toString());
		List params = new ArrayList();
		for (int i = 0; i < FIELD_NAMES.length; i++) {
			params.add(new BasicNameValuePair(FIELD_NAMES[i], values[i]));
		}
		Log.i("随手淘", "请求：" + jsonObj);
		// The URL is the url string resource plus a fixed path, and form values are encoded as
		// UTF-8.
		return send(context.getString(R.string.url) + "/preprocess/mobile/mobileService",
				new UrlEncodedFormEntity(params, Consts.UTF_8), serviceName);
	}

	/**
	 * Returns the body on status 200, otherwise the text of http_response_failed; an IO error
	 * gives the text of http_exception.
	 */
	String send(String url, HttpEntity entity, String serviceName) {
		try {
			// A new client is made for each call, with 15 s connect and read timeouts given in ms.
			DefaultHttpClient client = new DefaultHttpClient();
			client.getParams().setParameter("http.connection.timeout", 15000);
			client.getParams().setParameter("http.socket.timeout", 15000);
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				String body = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.i("随手淘", "返回：" + body);
				return body;
			}
			// A non-200 status is logged with the time, service name and code, then replaced by a
			// message string.
			String date = (new Date()).toLocaleString();
			CommonUtils.writeLog(date + " serviceName:" + serviceName + " responseCode:" + statusCode);
			return context.getString(R.string.http_response_failed);
		} catch (IOException e) {
			e.printStackTrace();
			String date = (new Date()).toLocaleString();
			CommonUtils.writeLog(date + " exception:" + e.toString());
			return context.getString(R.string.http_exception);
		}
	}

	/**
	 * params must be {serviceName, JSONObject json, extra}; extra may be null.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		String serviceName = (String) params[0];
		JSONObject json = (JSONObject) params[1];
		// The extra is stored on the task so onPostExecute, on the UI thread, can pass it back. A
		// two-argument execute also works and gives null.
		extra = params.length > 2 ? params[2] : null;
		return post(serviceName, json);
	}

	@Override
	protected void onPostExecute(Object result) {
		// With no callback, the reply is dropped.
		if (callback != null) {
			// result is always a String here, since post returns one in every case.
			callback.onResult(action, (String) result, extra);
		}
	}
}

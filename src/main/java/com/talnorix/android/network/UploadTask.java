package com.talnorix.android.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talnorix.android.R;
import com.talnorix.android.util.CommonUtils;
import com.talnorix.android.util.Md5Util;
import com.talnorix.android.util.PhoneNumberHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 随手淘-上传任务
 * execute(url, serviceName, JSONObject json, ArrayList<String> filePaths) posts the request fields
 * as multipart text parts plus one file part per path (file0, file1, ...). The answer reaches the
 * callback on the UI thread as with PostRequestTask.
 */
public class UploadTask extends AsyncTask {
	private Context context;
	private int action;
	private ResultCallback callback;

	public UploadTask(Context context, int action, ResultCallback callback) {
		this.context = context;
		this.action = action;
		this.callback = callback;
	}

	public String upload(String url, String serviceName, JSONObject jsonObj, ArrayList<String> filePaths) {
		try {
			String timestamp = System.currentTimeMillis() + "";
			String phoneInfo = new PhoneNumberHelper(context).getPhoneInfo().toString();
			String signature = "YOUR_SIGNATURE";
			String jsonStr = jsonObj.toString();
			String md5 = Md5Util.md5Salted(jsonStr, timestamp);
			DefaultHttpClient client = new DefaultHttpClient();
			client.getParams().setParameter("http.connection.timeout", 15000);
			client.getParams().setParameter("http.socket.timeout", 15000);
			HttpPost post = new HttpPost(url);
			ContentType text = ContentType.create("text/plain", Consts.UTF_8);
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setCharset(Consts.UTF_8);
			builder.addTextBody("serviceName", serviceName, text);
			builder.addTextBody("signature", signature, text);
			builder.addTextBody("timestamp", timestamp, text);
			builder.addTextBody("terminalId", phoneInfo, text);
			builder.addTextBody("json", jsonStr, text);
			builder.addTextBody("encrptyedJson", md5, text);
			if (filePaths != null) {
				for (int i = 0; i < filePaths.size(); i++) {
					File file = new File(filePaths.get(i));
					builder.addBinaryBody("file" + i, file, ContentType.DEFAULT_BINARY, file.getName());
				}
			}
			post.setEntity(builder.build());
			Log.i("随手淘", "上传：" + jsonStr);
			HttpResponse response = client.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				String body = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.i("随手淘", "返回：" + body);
				return body;
			}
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
	 * params must be {url, serviceName, JSONObject json, ArrayList<String> filePaths}.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		return upload((String) params[0], (String) params[1], (JSONObject) params[2],
				(ArrayList<String>) params[3]);
	}

	@Override
	protected void onPostExecute(Object result) {
		if (callback != null) {
			callback.onResult(action, (String) result, null);
		}
	}
}

/*
 * Builds a multipart POST from the request fields and a list of local files, then sends it through
 * the inherited send path on the task's background thread. doInBackground unpacks the four execute
 * arguments and calls upload, whose returned text travels back through the parent task.
 */
package com.talnorix.android.network;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

/**
 * 随手淘-上传任务
 * execute(url, serviceName, JSONObject json, ArrayList<String> filePaths) posts the request fields
 * as multipart text parts plus one file part per path (file0, file1, ...). The answer reaches the
 * callback on the UI thread as with PostRequestTask, with a null extra.
 */
public class UploadTask extends PostRequestTask {

	public UploadTask(Context context, int action, ResultCallback callback) {
		super(context, action, callback);
	}

	public String upload(String url, String serviceName, JSONObject jsonObj, ArrayList<String> filePaths) {
		// values line up index by index with FIELD_NAMES, so the loop below adds one text part per
		// name.
		String[] values = fields(serviceName, jsonObj.toString());
		// Every text part is declared text/plain in UTF-8, so non-ASCII text in the JSON goes out
		// as UTF-8 bytes.
		ContentType text = ContentType.create("text/plain", Consts.UTF_8);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setCharset(Consts.UTF_8);
		for (int i = 0; i < FIELD_NAMES.length; i++) {
			builder.addTextBody(FIELD_NAMES[i], values[i], text);
		}
		// A null or empty list sends only the text parts; the third path, for example, becomes
		// part file2 under its own file name.
		if (filePaths != null) {
			for (int i = 0; i < filePaths.size(); i++) {
				File file = new File(filePaths.get(i));
				builder.addBinaryBody("file" + i, file, ContentType.DEFAULT_BINARY, file.getName());
			}
		}
		Log.i("随手淘", "上传：" + jsonObj);
		return send(url, builder.build(), serviceName);
	}

	/**
	 * params must be {url, serviceName, JSONObject json, ArrayList<String> filePaths}.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		// These casts are unchecked, so arguments in the wrong order fail with ClassCastException
		// on the background thread.
		return upload((String) params[0], (String) params[1], (JSONObject) params[2],
				(ArrayList<String>) params[3]);
	}
}

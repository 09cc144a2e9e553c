/*
 * Loads one page of goods for the home fragment's hot list in the background and shows it on the
 * UI thread. doInBackground passes the URL, service name and request JSON to requestGoodsList.
 * That method posts a form-encoded request, parses the JSON reply into GoodsInfo items and stores
 * the reported total in home.pendingCount. onPostExecute hands the list to refreshView, which
 * replaces or appends to hotAdapter according to loadMode and compares the adapter count with
 * pendingCount to set the footer. Network, HTTP and JSON failures yield an empty or partial list
 * rather than an exception.
 */
package com.talnorix.android.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.talnorix.android.R;
import com.talnorix.android.model.GoodsInfo;
import com.talnorix.android.util.CommonUtils;
import com.talnorix.android.util.Md5Util;
import com.talnorix.android.util.PhoneNumberHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GoodsListTask extends AsyncTask {
	// 1: first load / refresh, 2: load more
	private int loadMode = 1;

	final HomeFragment home;

	private Context context;

	public GoodsListTask(HomeFragment home, Context context, int loadMode) {
		this.home = home;
		this.context = context;
		this.loadMode = loadMode;
	}

	/**
	 * Blocks on the network, so it is called from doInBackground. Items come back in reply order;
	 * the list is empty when offline, on a non-200 status, on IOException or when the reply's
	 * result is false.
	 */
	public List requestGoodsList(String url, String serviceName,
			JSONObject jsonObj) {
		List list = new ArrayList();
		String jsonTxt = "";
		if (CommonUtils.checkNetwork(this.context)) {
			try {
				// The timestamp is sent as a field and also salts the digest below, so both must
				// come from this one value.
				String timestamp = System.currentTimeMillis() + "";
				String phoneInfo = new PhoneNumberHelper(home.context).getPhoneInfo()
						.toString();

				String signature = "YOUR_SIGNATURE";
				String jsonStr = jsonObj.toString();
				String md5 = Md5Util.md5Salted(jsonStr, timestamp);
				DefaultHttpClient client = new DefaultHttpClient();
				// Connection and socket timeouts of 15000 ms each; exceeding either throws an
				// IOException, which is caught below.
				client.getParams().setParameter("http.connection.timeout", 15000);
				client.getParams().setParameter("http.socket.timeout", 15000);
				HttpPost post = new HttpPost(url);
				List params = new ArrayList();
				BasicNameValuePair pair = new BasicNameValuePair("serviceName",
						serviceName);
				params.add(pair);
				pair = new BasicNameValuePair("signature", signature);
				params.add(pair);
				pair = new BasicNameValuePair("timestamp", timestamp);
				params.add(pair);
				pair = new BasicNameValuePair("terminalId", phoneInfo);
				params.add(pair);
				pair = new BasicNameValuePair("json", jsonStr);
				params.add(pair);

				// Digest of the JSON text salted with the same timestamp, sent beside the plain
				// JSON.
				pair = new BasicNameValuePair("encrptyedJson", md5);
				params.add(pair);
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						"UTF-8");
				post.setEntity(entity);
				HttpResponse response = client.execute(post);
				int statusCode = response.getStatusLine().getStatusCode();
				Log.i("随手淘", "请求——首页商品列表" + jsonStr);
				if (statusCode == 200) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					StringBuilder res = new StringBuilder();
					String line;
					for (line = reader.readLine(); line != null; line = reader
							.readLine()) {
						res.append(line);
					}
					reader.close();

					jsonTxt = res.toString();
				} else {
					// Only a log entry is written; jsonTxt stays empty, so the parse below yields
					// no items.
					String date = (new Date()).toLocaleString();
					home.getString(R.string.http_response_failed);
					CommonUtils.writeLog((new StringBuilder(date))
							.append(" serviceName:").append(serviceName)
							.append(" responseCode:").append(statusCode)
							.toString());
				}
				client.getConnectionManager().shutdown();
			} catch (IOException e) {
				Log.e("IOException is : ", e.toString());
				e.printStackTrace();
				String date = (new Date()).toLocaleString();
				CommonUtils.writeLog((new StringBuilder(date)).append(" exception:")
						.append(e.toString()).toString());
				// Returns the empty list at once, skipping the parse.
				return list;
			}
		}
		Log.i("随手淘", "返回——首页商品列表" + jsonTxt);
		if (jsonTxt != null) {
			try {
				// If no reply text was read, this throws JSONException, which is caught below, so
				// the list stays empty.
				JSONObject jso = new JSONObject(jsonTxt);
				boolean result = jso.getBoolean("result");
				if (result) {
					JSONObject returnObj = jso.getJSONObject("returnObj");
					JSONArray rows = returnObj.getJSONArray("rows");
					// This is the server's total, not this page's size; refreshView compares the
					// adapter count with it to tell whether everything is loaded.
					home.pendingCount = returnObj.getInt("total");
					for (int i = 0; i < rows.length(); i++) {
						JSONObject product = rows.getJSONObject(i);
						GoodsInfo vo = new GoodsInfo();
						// A missing or null field becomes "" or 0, so every row still yields an
						// item.
						vo.setGoodsId(product.isNull("id") ? "" : product
								.getString("id"));
						// full-size image on wifi, thumbnail otherwise
						if (home.wifiConnected) {
							vo.setThumbnailAddr(product.isNull("imageAddrFirst") ? ""
									: product.getString("imageAddrFirst"));
						} else {
							vo.setThumbnailAddr(product.isNull("thumbnailAddr") ? ""
									: product.getString("thumbnailAddr"));
						}
						vo.setBrief(product.isNull("brief") ? "" : product
								.getString("brief"));
						vo.setViewNum(product.isNull("viewNum") ? 0L
								: product.getLong("viewNum"));
						vo.setPrice(product.isNull("price") ? 0L : product
								.getLong("price"));
						// Every item gets the same size, which IndexGoodsAdapter uses as both
						// width and height of the picture.
						vo.setImageSize(320);
						list.add(vo);
					}

				} else {
					// With result false the error is only logged and the list stays empty; a
					// missing errorCode or errorInfo throws JSONException.
					Log.i("随手淘",
							(new StringBuilder("errorCode:"))
									.append(jso.getString("errorCode"))
									.append(",errorInfo")
									.append(jso.getString("errorInfo"))
									.toString());
				}
			} catch (JSONException e) {
				// A JSONException part way through the rows keeps the items already added.
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Expects params in the order URL, service name, request JSONObject; any other type at a
	 * position throws ClassCastException.
	 */
	protected List executeRequest(Object params[]) {
		String theUrl = (String) params[0];
		String serviceName = (String) params[1];
		JSONObject json = (JSONObject) params[2];
		Log.i("随手淘", "请求：" + json);
		return requestGoodsList(theUrl, serviceName, json);
	}

	protected void refreshView(List result) {
		// Mode 1 replaces the adapter's goods and ends the pull-to-refresh; mode 2 ends the
		// load-more and appends.
		if (loadMode == 1) {
			home.hotAdapter.replaceGoods(result);
			home.hotAdapter.notifyDataSetChanged();
			home.hotListView.stopRefresh();
			// With no goods the list hides and the hint shows; the early return keeps the last two
			// lines from undoing that.
			if (home.hotAdapter.getCount() == 0) {
				home.hotListView.setVisibility(View.GONE);
				home.hintLayer.setVisibility(View.VISIBLE);
				return;
			}
			// For example, 20 items shown with pendingCount 20 means all are loaded, so the footer
			// says so and its progress hides.
			if (home.hotAdapter.getCount() >= home.pendingCount) {
				home.hotListView.setVisibility(View.GONE);
				home.footerProgress.setVisibility(View.GONE);
				home.hotListView.footerView.hintView.setText(R.string.load_all_already);
			} else {
				home.footerProgress.setVisibility(View.VISIBLE);
				home.hotListView.footerView.hintView.setText(R.string.loading_more);
			}
		} else if (loadMode == 2) {
			home.hotListView.stopLoadMore();
			home.hotAdapter.addGoods(result);
			home.hotAdapter.notifyDataSetChanged();
			if (home.hotAdapter.getCount() == 0) {
				home.hotListView.setVisibility(View.GONE);
				home.hintLayer.setVisibility(View.VISIBLE);
				return;
			}
			if (home.hotAdapter.getCount() >= home.pendingCount) {
				home.footerProgress.setVisibility(View.GONE);
				home.hotListView.footerView.hintView.setText(R.string.load_all_already);
			} else {
				home.hotListView.footerView.hintView.setText(R.string.loading_more);
			}
		}
		// Reached when the adapter has items, or when loadMode is neither 1 nor 2.
		home.hotListView.setVisibility(View.VISIBLE);
		home.hintLayer.setVisibility(View.GONE);
	}

	@Override
	protected Object doInBackground(Object params[]) {
		return executeRequest(params);
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread, so touching the fragment's views here is allowed.
		refreshView((List) result);
	}
}

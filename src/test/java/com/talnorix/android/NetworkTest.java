/*
 * Robolectric tests drive the app's network tasks and a raw HttpClient against the local
 * BackendServer, whose reported latest version this class raises to 2.0. post(), call(), upload()
 * and addGoods() run a PostRequestTask or UploadTask, then poll the shared got field. Each helper
 * clears got first, and the task's callback fills it with action, result text and extra. The tests
 * cover request signing, daily sign-in, the failure texts a callback receives, hot-list paging and
 * category filtering, nearby distance order, pictures returned through ImageDownloadTask and
 * ImageLoader, and resuming the update download.
 */
package com.talnorix.android;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.talnorix.android.activity.LoadingActivity;
import com.talnorix.android.network.ImageDownloadTask;
import com.talnorix.android.network.PostRequestTask;
import com.talnorix.android.network.UploadTask;
import com.talnorix.android.util.Md5Util;
import com.talnorix.android.util.StoragePaths;
import com.talnorix.android.util.image.ImageLoader;
import com.talnorix.android.view.widget.ScaleImageView;
import com.talnorix.server.BackendServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class NetworkTest extends AppTestBase {
	static final String SERVICE = "/preprocess/mobile/mobileService";

	/** The splash's version check meets a newer server version (only the download test launches it). */
	@Override
	protected String latestVersion() {
		return "2.0";
	}

	/** What a task handed its callback: action, result text, extra. */
	Object[] got;

	/**
	 * Action 7 and the extra travel through the task unchanged, which the failure test checks.
	 */
	Object[] post(JSONObject json, Object extra) throws Exception {
		got = null;
		new PostRequestTask(app, 7, (action, result, x) -> got = new Object[] { action, result, x })
				.execute("secondhandService", json, extra);
		waitFor(() -> got != null);
		return got;
	}

	/**
	 * fields holds name-value pairs in turn: call("f", "phoneNo", PHONE) posts serviceFunction f
	 * with phoneNo PHONE. An odd count throws ArrayIndexOutOfBoundsException, and a result that is
	 * not JSON throws JSONException.
	 */
	JSONObject call(String function, Object... fields) throws Exception {
		JSONObject json = new JSONObject().put("serviceFunction", function);
		for (int i = 0; i < fields.length; i += 2) {
			json.put((String) fields[i], fields[i + 1]);
		}
		return new JSONObject((String) post(json, null)[1]);
	}

	String upload(String url, JSONObject json, File picture) throws Exception {
		got = null;
		ArrayList<String> files = new ArrayList<String>();
		if (picture != null) {
			files.add(picture.getPath());
		}
		new UploadTask(app, 1, (action, result, x) -> got = new Object[] { action, result, x })
				.execute(url, "secondhandService", json, files);
		waitFor(() -> got != null);
		return (String) got[1];
	}

	/**
	 * Posts the item as a multipart upload to mobileUploadMutiService, attaching picture when it
	 * is not null, and returns the server's returnObj for it.
	 */
	JSONObject addGoods(String brief, String typeId, double lat, double lon, File picture) throws Exception {
		JSONObject json = new JSONObject().put("serviceFunction", "addShGoods").put("brief", brief)
				.put("address", "学院路").put("mobile", PHONE).put("phoneNo", PHONE).put("price", 1250)
				.put("systemType", "ANDROID").put("typeId", typeId).put("latitude", lat).put("longitude", lon);
		String url = app.getString(R.string.url) + "/preprocess/mobile/mobileUploadMutiService";
		return new JSONObject(upload(url, json, picture)).getJSONObject("returnObj");
	}

	/**
	 * Total, then briefs in row order, each followed by ":" and the field's value when field is
	 * given: two rows 隔壁 (33m) and 附近 (1.1km) of total 3 give "3 隔壁:33m 附近:1.1km"; trim drops the
	 * final space.
	 */
	static String briefs(JSONObject answer, String field) throws Exception {
		JSONArray rows = answer.getJSONObject("returnObj").getJSONArray("rows");
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < rows.length(); i++) {
			out.append(rows.getJSONObject(i).getString("brief"));
			out.append(field == null ? " " : ":" + rows.getJSONObject(i).getString(field) + " ");
		}
		return answer.getJSONObject("returnObj").getInt("total") + " " + out.toString().trim();
	}

	/**
	 * Copies until read returns -1, then closes the stream.
	 */
	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void badSignatureIsRefusedAndSignInCountsOnceADay() throws Exception {
		// the app's client and fields, but encrptyedJson salted with another timestamp
		String json = new JSONObject().put("serviceFunction", "signGiveFuMi").put("phoneNo", PHONE).toString();
		HttpPost forged = new HttpPost(app.getString(R.string.url) + SERVICE);
		forged.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("serviceName", "secondhandService"),
				new BasicNameValuePair("signature", "YOUR_SIGNATURE"), new BasicNameValuePair("timestamp", "1000"),
				new BasicNameValuePair("terminalId", "x"), new BasicNameValuePair("json", json),
				new BasicNameValuePair("encrptyedJson", Md5Util.md5Salted(json, "1001"))), "UTF-8"));
		JSONObject refused = new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(forged).getEntity()));
		assertFalse(refused.getBoolean("result"));
		assertEquals("请求校验失败", refused.getString("errorInfo"));

		JSONObject first = call("signGiveFuMi", "phoneNo", PHONE, "amountParam", true);
		assertTrue(first.getBoolean("result"));
		assertEquals("5", first.getJSONObject("returnObj").getString("amount"));
		JSONObject second = call("signGiveFuMi", "phoneNo", PHONE, "amountParam", true);
		assertFalse(second.getBoolean("result"));
		assertEquals("今天已经签到过了", second.getString("errorInfo"));
		// the forged request changed nothing: 100 at the start + one sign-in
		JSONObject info = call("findShMemberInfo", "phoneNo", PHONE).getJSONObject("returnObj");
		assertEquals("105|5", info.getString("cashAmount") + "|" + info.getString("signAmount"));
	}

	@Test
	public void failuresReachTheCallbackAsTheFailureTexts() throws Exception {
		String failed = app.getString(R.string.http_response_failed);
		JSONObject json = new JSONObject().put("serviceFunction", "findShGoodsTypeList");
		server.stop();
		// With the server stopped the callback gets the http_exception text, still with action 7
		// and extra "x".
		assertArrayEquals(new Object[] { 7, app.getString(R.string.http_exception), "x" }, post(json, "x"));

		// A bare HttpServer on the same port answers 500 with no body, giving the
		// http_response_failed text; finally frees the port before the backend restarts.
		HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18080), 0);
		broken.createContext("/", ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		broken.start();
		try {
			assertEquals(failed, post(json, null)[1]);
		} finally {
			broken.stop(0);
		}
		// Reassigned so later calls, and the field's other users, reach the restarted server.
		server = BackendServer.start(18080, latestVersion());
		assertEquals(failed, upload(app.getString(R.string.url) + "/preprocess/mobile/none", json, null));
	}

	@Test
	public void hotListPagesAndFiltersByCategory() throws Exception {
		addGoods("旧台灯", "2", 0, 0, null);
		addGoods("高数教材", "3", 0, 0, null);
		addGoods("电饭煲", "2", 0, 0, null);
		// newest first; "6" (全部) filters nothing, like no typeId at all
		assertEquals("3 电饭煲 高数教材", briefs(call("findShGoodsList", "typeId", "6", "start", 0, "limit", 2), null));
		// Paging only cuts rows: start 2 with limit 2 leaves the oldest item, while total stays 3.
		assertEquals("3 旧台灯", briefs(call("findShGoodsList", "typeId", "6", "start", 2, "limit", 2), null));
		assertEquals("3 电饭煲", briefs(call("findShGoodsList", "start", 0, "limit", 1), null));
		assertEquals("2 电饭煲 旧台灯", briefs(call("findShGoodsList", "typeId", "2", "start", 0, "limit", 10), null));
	}

	@Test
	public void nearbyListIsOrderedByDistance() throws Exception {
		// Along one meridian 0.0003° of latitude is about 33 m, 0.01° about 1.11 km and 0.05°
		// about 5.56 km, hence 33m, 1.1km and 5.6km.
		addGoods("远处", "2", 39.95, 116.30, null);
		addGoods("隔壁", "3", 39.9003, 116.30, null);
		addGoods("附近", "2", 39.91, 116.30, null);
		JSONObject near = call("findShGoodsNearbyPage", "latitude", 39.90, "longitude", 116.30, "start", 0, "limit", 10);
		assertEquals("3 隔壁:33m 附近:1.1km 远处:5.6km", briefs(near, "distanceStr"));
		// With typeId "2" only 附近 and 远处 match; start 1 skips the nearer one while total still
		// counts both.
		near = call("findShGoodsNearbyPage", "latitude", 39.90, "longitude", 116.30, "start", 1, "limit", 10, "typeId", "2");
		assertEquals("2 远处:5.6km", briefs(near, "distanceStr"));
	}

	@Test
	public void uploadedPictureIsServedBackToTheImageTasks() throws Exception {
		File picture = new File(app.getCacheDir(), "upload.png");
		// a real PNG whatever Robolectric's graphics mode
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
		JSONObject goods = addGoods("带图的物品", "4", 0, 0, picture);
		String image = goods.getString("imageAddrFirst");
		assertEquals(image, goods.getJSONArray("imageAddrList").getString(0));

		ImageView view = new ImageView(app);
		// Deleting the cached copy forces ImageDownloadTask to fetch the picture, which it must
		// store byte for byte as uploaded and show at its full 64x48.
		new File("/sdcard/talnorix/images/g1.png").delete();
		new ImageDownloadTask().execute(image, "g1.png", view);
		waitFor(() -> view.getDrawable() != null);
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File("/sdcard/talnorix/images/g1.png").toPath()));
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals("64x48", shown.getWidth() + "x" + shown.getHeight());

		// the hot list's loader: the thumbnail, scaled down by powers of two to about the asked size
		ScaleImageView cell = new ScaleImageView(app);
		new ImageLoader(app, 16).loadImage(goods.getString("thumbnailAddr"), cell);
		waitFor(() -> cell.getDrawable() instanceof BitmapDrawable);
		shown = ((BitmapDrawable) cell.getDrawable()).getBitmap();
		assertEquals("32x24", shown.getWidth() + "x" + shown.getHeight());
	}

	@Test
	public void updateDownloadResumesFromThePartialFile() throws Exception {
		File apk = new File(StoragePaths.appDir, app.getString(R.string.app_name) + ".apk");
		apk.getParentFile().mkdirs();
		// an earlier attempt left 5000 bytes (zeros here, so a download from byte 0 would show)
		Files.write(apk.toPath(), new byte[5000]);
		// The 2.0 server makes the splash offer the update; the positive button starts the
		// download, and the splash's next started activity is the install intent.
		LoadingActivity splash = launch(LoadingActivity.class, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> started(splash) != null);
		Intent install = started(splash);
		assertEquals(Intent.ACTION_VIEW + " " + apk.getPath(), install.getAction() + " " + install.getData().getPath());

		// Zeroing the first 5000 bytes of the whole APK gives what a resumed download leaves: the
		// old bytes kept and only the rest appended, so a restart from byte 0 would not match.
		byte[] whole = read(new URL(app.getString(R.string.url) + "/download/app.apk").openStream());
		byte[] expected = whole.clone();
		Arrays.fill(expected, 0, 5000, (byte) 0);
		assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
	}
}

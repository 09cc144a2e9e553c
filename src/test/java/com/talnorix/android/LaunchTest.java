/*
 * Covers the splash version check, the update download, the terms screen and MainActivity's tabs,
 * publish menu and category menu against the backend on port 18080. latestVersion reads the
 * running test's name, so every update* test is offered version 2.0 and the others see no update.
 * For download edge cases, answerOnce stops the backend and gives one raw HTTP reply, after which
 * the backend must be started again. Most checks click a view, idle the main looper, then inspect
 * started intents, shared preferences or the latest alert dialog.
 */
package com.talnorix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.talnorix.android.activity.LoadingActivity;
import com.talnorix.android.activity.MainActivity;
import com.talnorix.android.activity.ReleaseDiscounts;
import com.talnorix.android.activity.ReleaseGoods;
import com.talnorix.android.activity.ServiceItems;
import com.talnorix.android.service.UpdateService;
import com.talnorix.server.BackendServer;
import com.talnorix.android.util.SharedPrefs;
import com.talnorix.android.util.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends AppTestBase {
	static final String APK_URL = "http://localhost:18080/download/app.apk";
	/**
	 * installerOpened compares the installer intent's data path against this file.
	 */
	static final File APK = new File(StoragePaths.appDir, "随手淘.apk");

	@Rule
	public TestName name = new TestName();

	/** Tests named update* meet a server with a newer version. */
	@Override
	protected String latestVersion() {
		// JUnit's TestName rule supplies the running method name, so each test's version follows
		// from its name alone.
		return name.getMethodName().startsWith("update") ? "2.0" : "1.0";
	}

	static boolean opened(Activity from, Class<?> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
		// the next intent or null.
		Intent next = shadowOf(from).getNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(type.getName());
	}

	/** Launches the splash and waits for its version check to offer the update. */
	LoadingActivity offered() throws Exception {
		LoadingActivity splash = launch(LoadingActivity.class, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The dialog text is the title and message joined by a bar; the message names 2.0 from
		// latestVersion.
		assertEquals("温馨提示|发现新版本2.0，是否更新？", dialogText());
		return splash;
	}

	static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	/**
	 * A plain GET that reads the whole body in 8 KB chunks, with an optional Range header; tests
	 * use it for the reference package bytes.
	 */
	static byte[] get(String url, String range) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (range != null) {
			conn.setRequestProperty("Range", range);
		}
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** In place of the stand-in: answers the next request on its port with this raw reply, then closes. */
	void answerOnce(String reply) throws Exception {
		// The backend is stopped first to free port 18080 for this socket; a backlog of 1 is
		// enough for the single client.
		server.stop();
		ServerSocket socket = new ServerSocket(18080, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket c = socket.accept()) {
				// Closing the listener right after accept refuses every further connection, so
				// only one reply is ever given.
				socket.close();
				c.setSoTimeout(5000);
				InputStream in = c.getInputStream();
				String head = "";
				// The request head is read one byte at a time up to the blank line; any request
				// body is left for the drain below.
				for (int b; !head.endsWith("\r\n\r\n") && (b = in.read()) != -1;) {
					head += (char) b;
				}
				c.getOutputStream().write(("HTTP/1.1 " + reply).getBytes("UTF-8"));
				// The replies carry no Content-Length, so the half-close is what ends the body for
				// the client; the loop then drains input until the client closes.
				c.shutdownOutput();
				while (in.read(new byte[8192]) != -1) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}

	static boolean installerOpened(Intent intent) {
		// Matches the app's view intent for a package: ACTION_VIEW, the archive MIME type and a
		// path equal to APK.
		return intent != null && Intent.ACTION_VIEW.equals(intent.getAction())
				&& "application/vnd.android.package-archive".equals(intent.getType())
				&& intent.getData().getPath().equals(APK.getPath());
	}

	/** The title of the tab page shown in MainActivity. */
	static String shownTab(MainActivity main) {
		ViewGroup content = (ViewGroup) main.findViewById(R.id.main_content);
		// Returns the home_title text of the first visible page, or null when no page is visible.
		for (int i = 0; i < content.getChildCount(); i++) {
			View page = content.getChildAt(i);
			if (page.getVisibility() == View.VISIBLE) {
				return ((TextView) page.findViewById(R.id.home_title)).getText().toString();
			}
		}
		return null;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	@Test
	public void splashChecksVersionThenOpensTermsOnFirstRunAndMainAfterwards() throws Exception {
		LoadingActivity splash = launch(LoadingActivity.class, null);
		assertEquals("随手淘\n闲置好物 · 优惠情报\n", texts(splash.getWindow().getDecorView()));
		// Nothing is started yet because the version check is still running in the background.
		assertNull(started(splash));
		waitFor(() -> started(splash) != null);
		// Without the terms preference the splash opens ServiceItems, and version 1.0 leaves
		// need_update false.
		assertTrue(opened(splash, ServiceItems.class));
		assertTrue(splash.isFinishing());
		assertFalse(SharedPrefs.getBoolean(app, "need_update", true));
		assertEquals("1.0", SharedPrefs.getString(app, "server_version", null));

		SharedPrefs.putBoolean(app, "is_read_service_items", true);
		LoadingActivity again = launch(LoadingActivity.class, null);
		waitFor(() -> started(again) != null);
		assertTrue(opened(again, MainActivity.class));
	}

	@Test
	public void updateStoresVersionAndDownloadsNowWithProgress() throws Exception {
		// Deleting the package forces the download to start from byte zero.
		APK.delete();
		LoadingActivity splash = offered();
		assertTrue(SharedPrefs.getBoolean(app, "need_update", false));
		assertEquals("2.0", SharedPrefs.getString(app, "server_version", null));
		assertEquals(APK_URL, SharedPrefs.getString(app, "updateurl", null));

		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(splash.progressDialogBuilder.isShowing());
		waitFor(() -> started(splash) != null);
		assertTrue(installerOpened(started(splash)));
		assertTrue(splash.isFinishing());
		assertTrue(splash.progressBar.getProgress() > 0);
		// The dialog title repeats the bar's percentage, so 37 would read 正在下载37%.
		assertEquals("正在下载" + splash.progressBar.getProgress() + "%",
				shadowOf(splash.progressDialogBuilder).getTitle().toString());
		assertArrayEquals(get(APK_URL, null), Files.readAllBytes(APK.toPath()));
	}

	@Test
	public void updateResumesAPartialDownload() throws Exception {
		// The first 100 KiB are written in advance; a byte-equal file afterwards shows the rest
		// was appended and the first part not written twice.
		byte[] whole = get(APK_URL, null);
		APK.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(APK)) {
			out.write(whole, 0, 100 * 1024);
		}
		LoadingActivity splash = offered();
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> started(splash) != null);
		assertTrue(installerOpened(started(splash)));
		assertTrue(splash.progressBar.getProgress() >= 49);
		assertArrayEquals(whole, Files.readAllBytes(APK.toPath()));
	}

	@Test
	public void updateDownloadFailureTellsAndCloses() throws Exception {
		LoadingActivity splash = offered();
		// Stopping the backend after the offer makes only the download fail.
		server.stop();
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> dialogText().equals("温馨提示|下载失败，请稍后重试"));
		assertNull(started(splash));
		// The failure alert's positive button finishes the splash without opening any screen.
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void updateResumeTakesAWholeFileAndRefusesACutOrFailedOne() throws Exception {
		// an earlier attempt left 100 bytes of a 300-byte package
		SharedPrefs.putLong(app, APK.getName(), 300);
		String whole = new String(new char[300]).replace('\0', 'a');
		// Each round starts from a fresh 100-byte partial file. A 206 with 150 bytes would make
		// 250 of 300 and is refused, the 404 is refused, and only the 200 with all 300 bytes is
		// accepted.
		String[] replies = { "206 Partial Content\r\n\r\n" + whole.substring(150), "404 Not Found\r\n\r\nnot found",
				"200 OK\r\n\r\n" + whole };
		for (int i = 0; i < replies.length; i++) {
			if (i > 0) {
				// answerOnce stopped the backend, so the version check needs a new server;
				// resetting the alert shadow makes offered wait for this round's dialog.
				server = BackendServer.start(18080, "2.0");
				ShadowAlertDialog.reset();
			}
			APK.getParentFile().mkdirs();
			Files.write(APK.toPath(), new byte[100]);
			LoadingActivity splash = offered();
			answerOnce(replies[i]);
			press(AlertDialog.BUTTON_POSITIVE);
			waitFor(() -> started(splash) != null || dialogText().equals("温馨提示|下载失败，请稍后重试"));
			assertEquals(i == 2, installerOpened(started(splash)));
		}
		// The final file is exactly the 300 bytes of the 200 reply, with none of the earlier 100
		// kept before it.
		assertEquals(whole, new String(Files.readAllBytes(APK.toPath()), "UTF-8"));
	}

	@Test
	public void updateInBackgroundRunsUpdateServiceAndGoesOn() throws Exception {
		APK.delete();
		LoadingActivity splash = offered();
		// The neutral button hands the download to UpdateService and moves on at once.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(opened(splash, ServiceItems.class));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(R.string.app_name, service.getIntExtra("titleId", 0));
		assertEquals(APK_URL, service.getStringExtra("updateUrl"));

		// Robolectric records started services without running them, so the service is built and
		// started here to perform the download.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		waitFor(() -> installerOpened(shadowOf(app).peekNextStartedActivity()));
		assertArrayEquals(get(APK_URL, null), Files.readAllBytes(APK.toPath()));
	}

	@Test
	public void updateLaterGoesOnToTheNextScreen() throws Exception {
		SharedPrefs.putBoolean(app, "is_read_service_items", true);
		LoadingActivity splash = offered();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(opened(splash, MainActivity.class));
		// Declining the update starts no service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void noBackendShowsNetworkAlertAndGoesOn() throws Exception {
		server.stop();
		LoadingActivity splash = launch(LoadingActivity.class, null);
		waitFor(() -> started(splash) != null);
		assertTrue(opened(splash, ServiceItems.class));
		// The network alert does not hold back the move to the next screen.
		assertEquals("温馨提示|" + app.getString(R.string.http_unnormal_tip), dialogText());
	}

	@Test
	public void refusedOrUnreadableVersionCheckTellsAndGoesOn() throws Exception {
		// A refusal shows its errorInfo text, and a body that is not JSON shows the json_exception
		// text.
		String[] replies = { "{\"result\":false,\"errorInfo\":\"维护中\"}", "<html>" };
		String[] alerts = { "维护中", app.getString(R.string.json_exception) };
		for (int i = 0; i < 2; i++) {
			answerOnce("200 OK\r\n\r\n" + replies[i]);
			LoadingActivity splash = launch(LoadingActivity.class, null);
			waitFor(() -> started(splash) != null);
			assertTrue(opened(splash, ServiceItems.class));
			assertEquals("温馨提示|" + alerts[i], dialogText());
		}
	}

	@Test
	public void termsAgreeStoresAndOpensMainThenReadOnly() throws Exception {
		ServiceItems terms = launch(ServiceItems.class, null);
		assertEquals(app.getString(R.string.service_items),
				((TextView) terms.findViewById(R.id.service_items_tx)).getText().toString());
		click(terms, R.id.btn_agree_service);
		assertTrue(SharedPrefs.getBoolean(app, "is_read_service_items", false));
		assertTrue(opened(terms, MainActivity.class));
		assertTrue(terms.isFinishing());

		ServiceItems again = launch(ServiceItems.class, null);
		// Once the terms are agreed, the screen is read-only: the agree button is gone and back
		// only finishes it.
		assertEquals(View.GONE, again.findViewById(R.id.btn_agree_service).getVisibility());
		click(again, R.id.home_bt_back);
		assertTrue(again.isFinishing());
		assertNull(started(again));
	}

	@Test
	public void mainShowsFourTabsAndSwitches() throws Exception {
		MainActivity main = launch(MainActivity.class, null);
		assertEquals("随手淘", shownTab(main));
		int[] tabs = { R.id.tab_discount, R.id.tab_my, R.id.tab_more, R.id.tab_home };
		String[] titles = { "优惠情报", "我的", "更多", "随手淘" };
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			assertEquals(titles[i], shownTab(main));
			assertEquals(app.getResources().getColor(R.color.orange),
					((TextView) main.findViewById(tabs[i])).getCurrentTextColor());
		}
		// Tab pages are created on first visit and then kept, so four visits leave four pages;
		// opening straight on the discount tab leaves one.
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.main_content)).getChildCount());
	}

	@Test
	public void publishMenuStartsReleaseGoodsOrDiscounts() throws Exception {
		MainActivity main = launch(MainActivity.class, null);
		View menu = main.findViewById(R.id.relayout_publish);
		int[] choices = { R.id.publish_goods, R.id.publish_discount };
		Class<?>[] screens = { ReleaseGoods.class, ReleaseDiscounts.class };
		for (int i = 0; i < 2; i++) {
			click(main, R.id.tab_publish);
			assertEquals(View.VISIBLE, menu.getVisibility());
			click(main, choices[i]);
			assertEquals(View.GONE, menu.getVisibility());
			assertEquals(screens[i].getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// a touch on the backdrop closes it without a choice
		click(main, R.id.tab_publish);
		// A down event at (5,5) lands on the backdrop outside the choice buttons and closes the
		// menu.
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.GONE, menu.getVisibility());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void comeFromDiscountOpensTheDiscountTab() throws Exception {
		Intent intent = new Intent(app, MainActivity.class).putExtra("comeFrom", "discount");
		MainActivity main = launch(MainActivity.class, intent);
		assertEquals("优惠情报", shownTab(main));
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.main_content)).getChildCount());
	}

	@Test
	public void categoryMenuOpensAndClosesForHomeAndDiscount() throws Exception {
		MainActivity main = launch(MainActivity.class, null);
		View menu = main.findViewById(R.id.relayout_menu);
		GridView grid = main.categoryGrid;
		ViewGroup content = (ViewGroup) main.findViewById(R.id.main_content);

		// Home: the menu lists the goods categories; choosing one closes it
		waitFor(() -> SharedPrefs.getString(app, "realse_goods_category", null) != null);
		// Page 0 of main_content is the home page, the first one created.
		content.getChildAt(0).findViewById(R.id.home_bt_classify).performClick();
		idle();
		assertEquals(View.VISIBLE, menu.getVisibility());
		waitFor(() -> grid.getChildCount() == 6);
		grid.getChildAt(1).performClick();
		waitFor(() -> menu.getVisibility() == View.GONE);

		// Discount: opens with its own categories; a tap on the backdrop closes it
		click(main, R.id.tab_discount);
		// its requests run one after another: registration answers after the categories
		waitFor(() -> SharedPrefs.getBoolean(app, "isRegUser", false));
		// Page 1 is the discount page, added when its tab was first clicked.
		content.getChildAt(1).findViewById(R.id.home_bt_classify).performClick();
		idle();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The discount grid lists five categories, against six on the home tab.
		waitFor(() -> grid.getChildCount() == 5);
		menu.performClick();
		idle();
		assertEquals(View.GONE, menu.getVisibility());
		// switching tabs also closes an open menu
		content.getChildAt(1).findViewById(R.id.home_bt_classify).performClick();
		click(main, R.id.tab_home);
		assertEquals(View.GONE, menu.getVisibility());
	}
}

/*
 * Robolectric tests drive MainActivity's My and More tabs, the Invite, Exchange, help, version and
 * publishing screens, and UpdateService against the local BackendServer on port 18080. The helpers
 * launch a screen, pick the fragment in main_content and read TextViews. next() and cls() take the
 * shadow application's started-activity intents one at a time and name each target. State spreads
 * across SharedPrefs (isRegUser, invited, server_version), the server's member data, ShadowToast
 * and ShadowAlertDialog, so each step waits through myPage() or waitFor until that state has
 * caught up.
 */
package com.talnorix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.talnorix.android.activity.BaseActivity;
import com.talnorix.android.activity.Exchange;
import com.talnorix.android.activity.Invite;
import com.talnorix.android.activity.LoadingActivity;
import com.talnorix.android.activity.MainActivity;
import com.talnorix.android.activity.ReleaseDiscounts;
import com.talnorix.android.activity.ReleaseGoods;
import com.talnorix.android.activity.ServiceItems;
import com.talnorix.android.activity.VersionUpdate;
import com.talnorix.android.activity.WebActivity;
import com.talnorix.android.fragment.BaseFragment;
import com.talnorix.android.network.PostRequestTask;
import com.talnorix.android.service.UpdateService;
import com.talnorix.android.util.SharedPrefs;
import com.talnorix.android.util.StoragePaths;
import com.talnorix.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class MyMoreTest extends AppTestBase {
	/**
	 * Clicks the tab view and idles the main looper, so the tab's fragment is in place before
	 * fragment() reads it.
	 */
	static MainActivity main(int tab) {
		MainActivity a = launch(MainActivity.class, null);
		a.findViewById(tab).performClick();
		idle();
		return a;
	}

	/**
	 * Gives whatever fragment fills main_content now, so it follows the tab clicked last; a
	 * fragment that is not a BaseFragment throws ClassCastException.
	 */
	static BaseFragment fragment(MainActivity a) {
		return (BaseFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	static String str(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	Intent next() {
		// Each call removes one intent from the shadow application's queue and gives null once it
		// is empty, so call it exactly once per expected start.
		return shadowOf(app).getNextStartedActivity();
	}

	static String cls(Intent it) {
		// The short class name is relative to the package, so dropping ten characters turns
		// ".activity.Invite" into "Invite"; a name shorter than ten characters throws
		// StringIndexOutOfBoundsException.
		return it.getComponent().getShortClassName().substring(10);
	}

	void network(boolean on) {
		// A connected Wi-Fi NetworkInfo, or no active network when on is false, then
		// CONNECTIVITY_ACTION so registered receivers re-read it; idle() runs them before the
		// caller asserts.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	/** The My tab once registered and loaded. */
	View myPage(MainActivity a) throws Exception {
		// The wait needs both the isRegUser preference and a cashAmount other than "0", so
		// registration is done and the member's figures are shown.
		final View page = fragment(a).getView();
		waitFor(() -> SharedPrefs.getBoolean(app, "isRegUser", false)
				&& !str(page, R.id.cashAmount).equals("0"));
		return page;
	}

	/** Opens the Invite screen the way the My tab does. */
	Invite invite() throws Exception {
		myPage(main(R.id.tab_my)).findViewById(R.id.relayout_invite).performClick();
		final Intent[] it = new Intent[1];
		// Each poll consumes one started intent, so intents for other screens are skipped until
		// one targets Invite; launching that intent passes on the My tab's extras.
		waitFor(() -> (it[0] = next()) != null && cls(it[0]).equals("Invite"));
		return launch(Invite.class, it[0]);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * String.valueOf turns a null dialogText() into "null", so polling before any dialog shows
	 * cannot throw.
	 */
	void sendCode(Invite invite, String code, String answer) throws Exception {
		type(invite, R.id.et_invitation_code, code);
		invite.findViewById(R.id.btn_send_invitation).performClick();
		waitFor(() -> String.valueOf(dialogText()).contains(answer));
	}

	@Test
	public void myTabRegistersShowsFiguresAndOpensEntries() throws Exception {
		View page = myPage(main(R.id.tab_my));
		assertEquals("100", str(page, R.id.cashAmount));
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1: on 7 March the page shows "3-7".
		assertEquals((c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH), str(page, R.id.updateTime));
		assertEquals("0|0|0", str(page, R.id.signAmount) + "|" + str(page, R.id.awardAmount) + "|"
				+ str(page, R.id.awardAmountTotal));
		int[] ids = { R.id.relayout_release, R.id.relayout_favor, R.id.relayout_find, R.id.relayout_reward, R.id.relayout_exchange };
		// Entries pair by index with the target class and its comeFrom extra; "Exchange null"
		// means the exchange entry sends no comeFrom.
		String[] want = { "MySellBuy release", "MySellBuy favor", "MyDiscount release", "MyDiscount reward", "Exchange null" };
		for (int i = 0; i < ids.length; i++) {
			page.findViewById(ids[i]).performClick();
			Intent it = next();
			assertEquals(want[i], cls(it) + " " + it.getStringExtra("comeFrom"));
		}
		Invite invite = invite();
		assertEquals("20富米", str(root(invite), R.id.tv_invitation_fumi));
		assertEquals(6, str(root(invite), R.id.tv_invitation_code).length());
		assertEquals(View.VISIBLE, invite.inviteBox.getVisibility());
	}

	@Test
	public void signInGivesFumiOncePerDay() throws Exception {
		View page = myPage(main(R.id.tab_my));
		page.findViewById(R.id.home_bt_entry).performClick();
		waitFor(() -> str(page, R.id.signAmount).equals("5"));
		assertEquals("获得5富米", ShadowToast.getTextOfLatestToast());
		assertEquals("105", str(page, R.id.cashAmount));
		page.findViewById(R.id.home_bt_entry).performClick();
		waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing toasts stops the earlier refusal from satisfying the next wait, which shows the
		// More tab's sign-in is refused too.
		ShadowToast.reset();
		fragment(main(R.id.tab_more)).getView().findViewById(R.id.home_bt_entry).performClick();
		waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void inviteSendsAnInvitersCodeThenFadesTheBoxOut() throws Exception {
		// The inviter's code is read while a second phone number is the user; switching back to
		// PHONE makes it someone else's code.
		setPhone("13800000002");
		String inviterCode = str(root(invite()), R.id.tv_invitation_code);
		setPhone(PHONE);
		Invite invite = invite();
		sendCode(invite, inviterCode, "恭喜您，奖励有效，获得20富米！");
		assertTrue(SharedPrefs.getBoolean(app, "invited", false));
		// -1 is AlertDialog.BUTTON_POSITIVE; one second of main-looper time then lets the delayed
		// fade of the invite box finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, invite.inviteBox.getVisibility());
		assertEquals(View.GONE, invite().inviteBox.getVisibility());
	}

	@Test
	public void inviteRefusesEmptyOwnAndUnknownCodes() throws Exception {
		// Empty, own and unknown codes are tried in turn, each waiting for its own dialog; none
		// may set invited or hide the box.
		Invite invite = invite();
		String own = str(root(invite), R.id.tv_invitation_code);
		sendCode(invite, "", "请输入邀请码");
		sendCode(invite, own, "不能填写自己的邀请码");
		sendCode(invite, "ZZZZZZ", "邀请码不存在");
		assertFalse(SharedPrefs.getBoolean(app, "invited", false));
		assertEquals(View.VISIBLE, invite.inviteBox.getVisibility());
	}

	@Test
	public void exchangeShowsTitleAndGoesBack() {
		Exchange ex = launch(Exchange.class, null);
		assertEquals("我兑换的", str(root(ex), R.id.home_title));
		ex.findViewById(R.id.home_bt_back).performClick();
		assertTrue(ex.isFinishing());
	}

	@Test
	public void moreTabOpensTermsRateVersionHelpAndSignsIn() throws Exception {
		View page = fragment(main(R.id.tab_more)).getView();
		assertEquals(View.GONE, page.findViewById(R.id.img_new).getVisibility());
		page.findViewById(R.id.relayout_serviceitem).performClick();
		assertEquals("ServiceItems", cls(next()));
		SharedPrefs.putBoolean(app, "is_read_service_items", true);
		assertEquals(View.GONE, launch(ServiceItems.class, null).findViewById(R.id.btn_agree_service).getVisibility());
		// With activity checking on, an intent nothing resolves throws ActivityNotFoundException,
		// so the first rating click takes the no-market path; after a ResolveInfo is registered
		// for the same market intent, the second click starts it.
		shadowOf(app).checkActivities(true);
		page.findViewById(R.id.relayout_toscore).performClick();
		assertEquals("亲，你的手机中没有安装应用市场，无法评分", ShadowToast.getTextOfLatestToast());
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.talnorix.android"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
		page.findViewById(R.id.relayout_toscore).performClick();
		assertEquals(market.getData(), next().getData());
		shadowOf(app).checkActivities(false);
		page.findViewById(R.id.relayout_versionupdate).performClick();
		assertEquals("VersionUpdate", cls(next()));
		page.findViewById(R.id.relayout_tohelp).performClick();
		assertEquals("WebActivity", cls(next()));
		page.findViewById(R.id.home_bt_entry).performClick();
		waitFor(() -> "获得5富米".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void helpPageLoadsWithTheLoadingDialog() {
		WebActivity w = launch(WebActivity.class, null);
		WebView web = (WebView) w.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://localhost:18080/help.html", url);
		// ShadowWebView only records the URL, so the client's callbacks are called by hand to show
		// the loading dialog opening and closing.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		assertTrue(w.loadingDialog.isShowing());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertFalse(w.loadingDialog.isShowing());
		WebActivity link = launch(WebActivity.class, new Intent().putExtra("url", "https://example.com/a"));
		assertEquals("https://example.com/a", shadowOf((WebView) link.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** The launch version check against a server of this version, then the version screen. */
	VersionUpdate versionScreen(String serverVersion) throws Exception {
		// The old server must stop first so the new one can bind port 18080 with the given
		// version.
		server.stop();
		server = BackendServer.start(18080, serverVersion);
		launch(LoadingActivity.class, null);
		waitFor(() -> serverVersion.equals(SharedPrefs.getString(app, "server_version", "")));
		return launch(VersionUpdate.class, null);
	}

	@Test
	public void versionScreenUpdatesThroughUpdateService() throws Exception {
		VersionUpdate v = versionScreen("9.9");
		assertEquals("当前版本：1.0|最新版本：9.9", str(root(v), R.id.cversion) + "|" + str(root(v), R.id.newversion));
		assertEquals(View.VISIBLE, v.findViewById(R.id.img_new).getVisibility());
		assertEquals(View.VISIBLE, fragment(main(R.id.tab_more)).getView().findViewById(R.id.img_new).getVisibility());
		File apk = new File(StoragePaths.appDir, "随手淘.apk");
		apk.delete();
		v.findViewById(R.id.btn_update).performClick();
		// Robolectric only records started services, so UpdateService is built from the recorded
		// intent, created and given onStartCommand with flags 0 and start id 1.
		Intent service = shadowOf(v).getNextStartedService();
		assertEquals("http://localhost:18080/download/app.apk", service.getStringExtra("updateUrl"));
		ServiceController<UpdateService> sc = Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("随手淘100", n.extras.getString(Notification.EXTRA_TITLE) + n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		final Intent[] it = new Intent[1];
		// The service ends by requesting an ACTION_VIEW of the downloaded file as a package
		// archive; the served APK is 200 × 1024 = 204,800 bytes.
		waitFor(() -> (it[0] = next()) != null);
		assertEquals("android.intent.action.VIEW application/vnd.android.package-archive " + apk.getPath(),
				it[0].getAction() + " " + it[0].getType() + " " + it[0].getData().getPath());
		assertEquals(200 * 1024, apk.length());
		assertTrue(shadowOf(sc.get()).isStoppedBySelf());
	}

	@Test
	public void updateIsOfferedOnlyWhenTheServerIsNewer() throws Exception {
		for (String version : new String[] { "1.0", "0.9" }) {
			VersionUpdate v = versionScreen(version);
			assertEquals(View.GONE, v.findViewById(R.id.btn_update).getVisibility());
			assertEquals(View.GONE, v.findViewById(R.id.img_new).getVisibility());
		}
	}

	@Test
	public void receiversFollowTheNetworkAndEachOfflineToastShowsOnce() throws Exception {
		MainActivity a = main(R.id.tab_more);
		network(false);
		// The OR is false only when both the activity's networkReady and the fragment's
		// networkAvailable are false.
		assertFalse(a.networkReady || fragment(a).networkAvailable);
		assertEquals("无网络连接，请检查你的网络设置", ShadowToast.getTextOfLatestToast());
		// Going offline again while already offline must add no toast.
		int shown = ShadowToast.shownToastCount();
		network(false);
		assertEquals(shown, ShadowToast.shownToastCount());
		network(true);
		assertTrue(a.networkReady && fragment(a).networkAvailable);
		network(false);
		// the fragments' toasts do not come again, only the screen's own
		assertEquals(shown + 1, ShadowToast.shownToastCount());
	}

	int mine(String function, String field) throws Exception {
		final String[] out = new String[1];
		new PostRequestTask(app, 1, (action, result, extra) -> out[0] = result).execute("secondhandService",
				new JSONObject().put("serviceFunction", function).put("phoneNo", PHONE), null);
		waitFor(() -> out[0] != null);
		return new JSONObject(out[0]).getJSONObject("returnObj").getInt(field);
	}

	static void click(Activity a, int grid) {
		GridView g = (GridView) a.findViewById(grid);
		// The adapter's view for item 0 is clicked on its own, so only a listener on that view
		// reacts; the GridView's OnItemClickListener is not called.
		g.getAdapter().getView(0, null, g).performClick();
	}

	@Test
	public void offlineBlocksPublishing() throws Exception {
		File pic = new File(StoragePaths.appDir + "/mylaunch/indexpic.jpg");
		// The empty picture exists only while publishOffline runs; finally removes it even when an
		// assertion fails.
		pic.getParentFile().mkdirs();
		new FileOutputStream(pic).close();
		try {
			publishOffline();
		} finally {
			pic.delete();
		}
	}

	void publishOffline() throws Exception {
		ReleaseGoods goods = launch(ReleaseGoods.class, null);
		ReleaseDiscounts discounts = launch(ReleaseDiscounts.class, null);
		// Forms are filled only once all three category grids have items, since click() needs item
		// 0.
		waitFor(() -> ((GridView) goods.findViewById(R.id.type)).getAdapter().getCount() > 0
				&& ((GridView) discounts.findViewById(R.id.line_type)).getAdapter().getCount() > 0
				&& ((GridView) discounts.findViewById(R.id.goods_type)).getAdapter().getCount() > 0);
		type(goods, R.id.good_price, "12.5");
		type(goods, R.id.goods_describe, "书");
		type(goods, R.id.mobile, PHONE);
		type(discounts, R.id.goods_describe, "券");
		click(discounts, R.id.goods_type);
		click(discounts, R.id.line_type);
		network(false);
		for (BaseActivity screen : new BaseActivity[] { goods, discounts }) {
			screen.findViewById(R.id.ok).performClick();
			assertFalse(screen.loadingDialog.isShowing());
		}
		// 300 ms of real time plus idle() give background work a chance to post a dialog, so the
		// null check means none came.
		Thread.sleep(300);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, mine("findMineShGoodsInfo", "mineCount"));
		assertEquals(0, mine("findShMineFavorablePage", "total"));
		// Back online, the same goods form is resubmitted and the server then counts exactly one
		// item.
		network(true);
		goods.findViewById(R.id.ok).performClick();
		waitFor(() -> String.valueOf(dialogText()).endsWith("|恭喜你！发布成功"));
		assertEquals(1, mine("findMineShGoodsInfo", "mineCount"));
	}
}

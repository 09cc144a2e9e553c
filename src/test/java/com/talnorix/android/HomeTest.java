/*
 * Drives the home tab of MainActivity end to end against the running backend. Each test first
 * publishes goods through the same multipart upload the release screen sends, then calls open,
 * which launches MainActivity and waits for the hot waterfall list or the empty-result hint. The
 * test then checks what the hot and nearby lists show. All goods share longitude 120.0, so after
 * nearbyAt fixes the device position, distances follow from latitude alone. The main, hot and near
 * fields are set by open, so open must run before text, shown, hotFooter or nearFooter.
 */
package com.talnorix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnorix.android.activity.GoodsDetail;
import com.talnorix.android.activity.MainActivity;
import com.talnorix.android.activity.ReleaseGoods;
import com.talnorix.android.fragment.HomeFragment;
import com.talnorix.android.network.ResultCallback;
import com.talnorix.android.network.UploadTask;
import com.talnorix.android.util.CommonUtils;
import com.talnorix.android.util.SharedPrefs;
import com.talnorix.android.view.waterfallsflow.XListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Home tab: hot goods waterfall, nearby goods, category menu, entry button. */
public class HomeTest extends AppTestBase {
	MainActivity main;
	XListView hot;
	ListView near;

	/** Publishes goods as ReleaseGoods.submitGoods does (addShGoods upload with one picture). */
	String publish(String brief, String price, String typeId, double lat) throws Exception {
		// One 30 by 20 PNG in the cache dir is reused by every publish call, so a shown bitmap 30
		// wide proves it is the uploaded picture.
		File pic = new File(app.getCacheDir(), "pic.png");
		if (!pic.exists()) {
			FileOutputStream out = new FileOutputStream(pic);
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		// The price goes through CommonUtils.parsePrice as on the release screen; a price of 12.5
		// is later listed as 12.50.
		JSONObject json = new JSONObject().put("serviceFunction", "addShGoods").put("address", "校园")
				.put("brief", brief).put("mobile", PHONE).put("phoneNo", PHONE)
				.put("price", CommonUtils.parsePrice(price)).put("systemType", "ANDROID").put("typeId", typeId)
				.put("latitude", lat).put("longitude", 120.0);
		// The callback fires off the test thread, so the result travels through a one-element
		// array that waitFor polls; the new goods id is read from returnObj.id.
		final String[] res = new String[1];
		ArrayList<String> files = new ArrayList<String>();
		files.add(pic.getPath());
		new UploadTask(app, 1, new ResultCallback() {
			public void onResult(int action, String result, Object extra) {
				res[0] = result;
			}
		}).execute(app.getString(R.string.url) + "/preprocess/mobile/mobileUploadMutiService",
				"secondhandService", json, files);
		waitFor(() -> res[0] != null);
		return new JSONObject(res[0]).getJSONObject("returnObj").getString("id");
	}

	/**
	 * Goods i gets brief 物品i, price i.5 and latitude 30 + 0.001·i, so with the device at 30.0 item
	 * 1 is nearest and item n farthest; item 11, for example, sits at 30.011.
	 */
	void publishMany(int n, String typeId) throws Exception {
		for (int i = 1; i <= n; i++)
			publish("物品" + i, i + ".5", typeId, 30 + 0.001 * i);
	}

	void open() throws Exception {
		main = launch(MainActivity.class, new Intent());
		hot = (XListView) main.findViewById(R.id.xlistview);
		near = (ListView) main.findViewById(R.id.pulllistview_nearby);
		// Ready once the hot adapter counts more than its two non-goods entries, meaning at least
		// one goods row, or once the hint layer shows an empty result.
		waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 2 || shown(R.id.hint_layer));
	}

	boolean shown(int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** A slow finger drag (no fling) over the view. */
	static void drag(View v, int fromY, int toY) {
		// Ten moves one second apart give too low a velocity to fling, so the list only follows
		// the finger. Each y is integer-interpolated: from 300 to 20, the move at k=5 lands at 300
		// - 280·5/10 = 160.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int k = 1; k <= 10; k++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 1000, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * k / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 12000, MotionEvent.ACTION_UP, 100, toY, 0));
		idle();
	}

	/**
	 * Eight upward drags of 280 px each push the list to its end, far enough to expose the
	 * load-more footer in the paging tests.
	 */
	static void toEnd(View v) {
		for (int i = 0; i < 8; i++)
			drag(v, 300, 20);
	}

	void nearbyAt(double lat) {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		// Longitude 120.0 matches what publish sends, so the distance to each goods depends on
		// latitude only.
		loc.setLongitude(120.0);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
	}

	String text(int id) {
		// Looks the id up inside the hot list, so the date and today-count values come from the
		// list's own header row.
		return ((TextView) hot.findViewById(id)).getText().toString();
	}

	static void inOrder(String shown, String first, String second) {
		// When second is missing, indexOf returns -1, so first can never come before it and the
		// check fails; the message is the whole shown text.
		assertTrue(shown, shown.indexOf(first) >= 0 && shown.indexOf(first) < shown.indexOf(second));
	}

	String hotFooter() {
		return hot.footerView.hintView.getText().toString();
	}

	String nearFooter() {
		return ((TextView) near.findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void hotGoodsShowDateHeaderPicturesAndOpenDetail() throws Exception {
		// The bicycle is published second, so it is newer and must be listed first; today_add
		// counts both goods.
		publish("旧台灯", "12.5", "2", 30);
		String id = publish("自行车", "80", "2", 30);
		open();
		Calendar c = Calendar.getInstance();
		assertEquals(String.format("%02d", c.get(Calendar.DAY_OF_MONTH)), text(R.id.day));
		assertEquals((c.get(Calendar.MONTH) + 1) + "月", text(R.id.month));
		assertEquals("2", text(R.id.today_add));
		// Each row shows brief, view count 0 and a two-decimal price: 12.5 becomes 12.50 and 80
		// becomes 80.00.
		inOrder(texts(hot), "自行车\n浏览 \n0\n¥\n80.00", "旧台灯\n浏览 \n0\n¥\n12.50");
		final ImageView pic = (ImageView) hot.findViewById(R.id.news_pic);
		waitFor(() -> pic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 30);
		assertFalse(shown(R.id.hint_layer));

		// Position 1 is the first goods row, the newest, so the detail intent must carry the id of
		// the second publish.
		hot.performItemClick(hot.getChildAt(1), 1, 0);
		Intent detail = started(main);
		assertEquals(GoodsDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getStringExtra("goodsId"));
	}

	@Test
	public void hotGoodsStandInTwoColumnsSideBySide() throws Exception {
		publishMany(2, "2");
		open();
		idle();
		// Different left edges for the first two goods rows mean two columns rather than one
		// stack.
		assertNotEquals(hot.getChildAt(1).getLeft(), hot.getChildAt(2).getLeft());
	}

	@Test
	public void hotGoodsPullRefreshAndGoToTop() throws Exception {
		publishMany(12, "2");
		open();
		// Published after the list loaded, this goods can appear only through the pull-down
		// refresh; 12 + 1 makes today_add 13.
		publish("刚发布的书", "5", "3", 30);
		drag(hot, 50, 400);
		waitFor(() -> texts(hot).contains("刚发布的书"));
		assertEquals("13", text(R.id.today_add));

		assertFalse(shown(R.id.img_goto_top));
		toEnd(hot);
		assertTrue(hot.getFirstVisiblePosition() > 5);
		assertTrue(shown(R.id.img_goto_top));
		main.findViewById(R.id.img_goto_top).performClick();
		idle();
		assertEquals(0, hot.getFirstVisiblePosition());
		assertFalse(shown(R.id.img_goto_top));
	}

	@Test
	public void hotGoodsLoadPagesOfTenUntilAllLoaded() throws Exception {
		publishMany(12, "2");
		open();
		// Twelve goods arrive as a first page of ten, plus the two non-goods entries the adapter
		// also counts.
		assertEquals(10 + 2, hot.getAdapter().getCount());
		assertEquals(app.getString(R.string.loading_more), hotFooter());
		toEnd(hot);
		waitFor(() -> hot.getAdapter().getCount() == 12 + 2);
		assertEquals(app.getString(R.string.load_all_already), hotFooter());
		// Item 1 is the oldest, so it comes only with the second page; the trailing newline keeps
		// 物品10 to 物品12 from matching.
		assertTrue(texts(hot).contains("物品1\n"));
	}

	@Test
	public void nearbyGoodsNearestFirstWithDistanceThenRefreshAndOpen() throws Exception {
		nearbyAt(30.0);
		publish("远处的桌子", "30", "2", 30.05);
		publish("近处的书", "2.5", "3", 30.001);
		open();
		main.findViewById(R.id.relayout_nearlist).performClick();
		waitFor(() -> texts(near).contains("近处的书"));
		assertFalse(hot.isShown());
		// From latitude 30.0, a gap of 0.001 degree is about 111 m and 0.05 degree about 5.6 km;
		// the nearer goods is listed first.
		inOrder(texts(near), "近处的书\n111m\n¥\n2.50", "远处的桌子\n5.6km\n¥\n30.00");

		String id = publish("隔壁的椅子", "1", "2", 30.0);
		drag(near, 50, 400);
		// A goods at exactly 30.0 shows 0m and goes first, right after the pull-refresh header
		// text.
		waitFor(() -> texts(near).startsWith("下拉刷新\n隔壁的椅子\n0m"));
		near.performItemClick(near.getChildAt(1), 1, 0);
		assertEquals(id, started(main).getStringExtra("goodsId"));
	}

	@Test
	public void nearbyPagesRoundUpAndEndWithAllLoaded() throws Exception {
		nearbyAt(30.0);
		publishMany(11, "2");
		open();
		main.findViewById(R.id.relayout_nearlist).performClick();
		// Eleven goods need two pages of ten: item 11 at 30.011 is the farthest, so it comes only
		// after scrolling to the end.
		waitFor(() -> near.getAdapter().getCount() == 10 + 2);
		assertEquals(app.getString(R.string.loading_more), nearFooter());
		toEnd(near);
		waitFor(() -> texts(near).contains("物品11\n"));
		assertEquals(app.getString(R.string.load_all_already), nearFooter());
		// a category choice after paging starts again at page 1
		main.findViewById(R.id.home_bt_classify).performClick();
		idle();
		main.categoryGrid.getChildAt(1).performClick();
		// The count falls back to one page and the footer no longer reads all-loaded, so paging
		// restarted rather than appending.
		waitFor(() -> near.getAdapter().getCount() == 10 + 2);
		assertNotEquals(app.getString(R.string.load_all_already), nearFooter());
		assertFalse(texts(near).contains("物品11\n"));
	}

	@Test
	public void categoryChoiceHighlightsClosesMenuAndFiltersShownTab() throws Exception {
		nearbyAt(30.0);
		publish("台灯", "10", "2", 30);
		publish("教材", "20", "3", 30);
		open();
		main.findViewById(R.id.home_bt_classify).performClick();
		idle();
		assertTrue(shown(R.id.relayout_menu));
		// The grid lists the six categories cached under realse_goods_category.
		assertEquals(6, main.categoryGrid.getChildCount());
		assertTrue(SharedPrefs.getString(app, "realse_goods_category", "").contains("图书教材"));
		Button book = (Button) main.categoryGrid.getChildAt(2);
		assertEquals("图书教材", book.getText().toString());
		// The chosen button turns #FD9800, the menu closes, and only goods of that category stay:
		// 教材 (typeId 3) remains and 台灯 (typeId 2) goes.
		book.performClick();
		assertEquals(Color.parseColor("#FD9800"), book.getCurrentTextColor());
		assertFalse(shown(R.id.relayout_menu));
		waitFor(() -> texts(hot).contains("教材") && !texts(hot).contains("台灯"));

		// The filter carries over to the nearby tab; grid child 1 then switches it to the other
		// category.
		main.findViewById(R.id.relayout_nearlist).performClick();
		waitFor(() -> texts(near).contains("教材"));
		assertFalse(texts(near).contains("台灯"));
		main.findViewById(R.id.home_bt_classify).performClick();
		idle();
		((Button) main.categoryGrid.getChildAt(1)).performClick();
		waitFor(() -> texts(near).contains("台灯"));
		assertFalse(texts(near).contains("教材"));
		// reopening and closing the menu keeps the filter
		main.findViewById(R.id.home_bt_classify).performClick();
		idle();
		// A tap on the backdrop closes the menu without a choice, so the refreshed list still
		// applies the last filter.
		main.findViewById(R.id.relayout_menu).performClick();
		publish("台灯2", "10", "2", 30);
		drag(near, 50, 400);
		waitFor(() -> texts(near).contains("台灯2"));
		assertFalse(texts(near).contains("教材"));
	}

	@Test
	public void categoryMenuOpenedBeforeCategoriesCameListsThemOnce() throws Exception {
		// Six children, the same count as when categories are already loaded, shows that a late
		// answer does not list them twice.
		assertEquals(6, menuBeforeCategories(new Intent()).categoryGrid.getChildCount());
	}

	@Test
	public void recycledNearbyRowShowsOnlyItsPicture() throws Exception {
		nearbyAt(30.0);
		publish("近", "1", "2", 30.0);
		String far = publish("远", "2", "2", 30.01);
		open();
		main.findViewById(R.id.relayout_nearlist).performClick();
		waitFor(() -> texts(near).contains("远"));
		// The expected picture file is named from the far goods' id.
		recycledRowShowsOnlyItsPicture(near, new File("/sdcard/talnorix/images/s_p" + far + "_2.png"));
	}

	@Test
	public void locationStopsWhenHomeIsDestroyed() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		HomeFragment home = (HomeFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
		// The home fragment's location client runs after setup and must be stopped by destroy.
		assertTrue(home.locationClient.isStarted());
		c.destroy();
		assertFalse(home.locationClient.isStarted());
	}

	@Test
	public void emptyResultsShowHintLayer() throws Exception {
		nearbyAt(30.0);
		publish("教材", "20", "3", 30);
		open();
		assertFalse(shown(R.id.hint_layer));
		main.findViewById(R.id.home_bt_classify).performClick();
		idle();
		// Grid child 0 matches none of the published goods, so the hot list hides behind the hint
		// layer.
		main.categoryGrid.getChildAt(0).performClick();
		waitFor(() -> shown(R.id.hint_layer));
		assertFalse(hot.isShown());

		main.findViewById(R.id.relayout_nearlist).performClick();
		// An empty nearby footer marks a finished load with no rows, while the hint layer stays
		// shown.
		waitFor(() -> nearFooter().isEmpty());
		assertTrue(shown(R.id.hint_layer));
	}

	@Test
	public void entryButtonOpensReleaseGoods() throws Exception {
		open();
		main.findViewById(R.id.home_bt_entry).performClick();
		assertEquals(ReleaseGoods.class.getName(), started(main).getComponent().getClassName());
	}
}

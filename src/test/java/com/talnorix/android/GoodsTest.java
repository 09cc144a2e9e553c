/*
 * Drives the goods screens: ReleaseGoods for publishing and editing, GoodsDetail, and MySellBuy's
 * release and favor lists. Each of the three picture slots maps to a fixed file under DIR. pick
 * walks one slot through its menu, the camera or gallery result and CropActivity, checking the
 * request codes on the way. Records are made and read back through UploadTask in the same shape
 * ReleaseGoods sends, so a test can set up data and then check what a screen sent.
 */
package com.talnorix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.location.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.*;
import android.widget.*;

import com.talnorix.android.activity.*;
import com.talnorix.android.network.*;
import com.talnorix.android.util.PhoneNumberHelper;
import com.talnorix.android.util.SharedPrefs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.json.*;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class GoodsTest extends AppTestBase {
	static final String DIR = "/sdcard/talnorix/mylaunch/", OTHER = "13900000002", DONE = "|恭喜你！发布成功";
	/**
	 * SLOTS and VIEWS are parallel: entry i is slot i's file and its image view.
	 */
	static final String[] SLOTS = { "indexpic.jpg", "pic2.jpg", "pic3.jpg" };
	static final int[] VIEWS = { R.id.index_picture, R.id.goods_picture2, R.id.goods_picture3 };
	static final int OK = DialogInterface.BUTTON_POSITIVE;

	/** The device's media scanner (any provider will do): it hands a file:// camera target back as it is. */
	public static class MediaScanner extends SearchRecentSuggestionsProvider {
		{
			// A suggestions provider must have an authority set before it is created. Mode 1 is
			// DATABASE_MODE_QUERIES.
			setupSuggestions(MediaStore.AUTHORITY, 1);
		}

		/**
		 * method and extras are ignored, and arg is read as a file path.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	@Before
	public void clearSlots() {
		// The provider is registered, and the slot files removed, before each test, so every form
		// starts with empty slots.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		for (String f : SLOTS) {
			new File(DIR + f).delete();
		}
	}

	static File picture(String path) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** A request through the app's own upload task, with that many pictures. */
	JSONObject send(JSONObject json, int pictures) throws Exception {
		String[] out = new String[1];
		ResultCallback cb = (action, result, extra) -> out[0] = result;
		ArrayList<String> files = new ArrayList<>();
		for (int i = 0; i < pictures; i++) {
			// Each picture gets its own temporary file, and no file is made for 0.
			files.add(picture("/tmp/h5-up" + i + ".jpg").getPath());
		}
		new UploadTask(app, 1, cb).execute(app.getString(R.string.url) + "/preprocess/mobile/mobileUploadMutiService",
				"secondhandService", json, files);
		waitFor(() -> out[0] != null);
		// The whole response is returned, so callers can read either result or returnObj.
		return new JSONObject(out[0]);
	}

	JSONObject call(String function, String id) throws Exception {
		return send(new JSONObject().put("serviceFunction", function).put("id", id).put("goodsId", id).put("phoneNo", PHONE), 0);
	}

	/** Goods of the current phone as ReleaseGoods sends them; returns the id. */
	String publish(String brief, int pictures) throws Exception {
		// The price goes in hundredths: 12.5 typed in the form arrives as 1250, and 1250 is shown
		// as 12.50.
		return send(new JSONObject().put("serviceFunction", "addShGoods").put("brief", brief).put("price", 1250)
				.put("mobile", "13712345678").put("address", "北门").put("typeId", "3")
				.put("phoneNo", new PhoneNumberHelper(app).getPhoneNumber()), pictures).getJSONObject("returnObj").getString("id");
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	/** Clicks a choice of the menu dialog; returns all its choices. */
	static String choose(int index) {
		// The choices are read before the click, because the menu closes once an item is chosen.
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		String items = String.join(",", menu.getItems());
		menu.clickOnItem(index);
		idle();
		return items;
	}

	static void set(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	static String text(Activity a, int... ids) {
		// Texts are joined with spaces. substring drops the leading space, so at least one id must
		// be given.
		String s = "";
		for (int id : ids) {
			s += " " + ((TextView) a.findViewById(id)).getText();
		}
		return s.substring(1);
	}

	static int resource(View image) {
		// getCreatedFromResId returns -1 for a drawable not made from a resource, such as a loaded
		// picture.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	static boolean empty(Activity a, int slot) {
		// A slot counts as empty while it still shows a resource drawable.
		return resource(a.findViewById(VIEWS[slot])) != -1;
	}

	/** Picks a picture for a slot from camera (0) or gallery (1), then saves or cancels the crop. */
	IntentForResult pick(ReleaseGoods form, int slot, int source, boolean save) throws Exception {
		click(form, VIEWS[slot]);
		choose(source);
		IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
		// Request codes are 1 + slot for the camera and 10 + slot for the gallery; for example,
		// the gallery for slot 2 uses 12.
		assertEquals((source == 0 ? 1 : 10) + slot, asked.requestCode);
		// For the camera, the form names the output file in EXTRA_OUTPUT. The test writes the
		// picture there and returns no data, since -1 is RESULT_OK.
		Uri camera = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File shot = picture(source == 0 ? camera.getPath() : "/tmp/h5-gallery.jpg");
		shadowOf(form).receiveResult(asked.intent, -1, source == 0 ? null : new Intent().setData(Uri.fromFile(shot)));
		IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
		CropActivity cropper = launch(CropActivity.class, crop.intent);
		// The picture is rotated before the crop is saved or cancelled.
		click(cropper, R.id.cropimg_rotate);
		click(cropper, save ? R.id.cropimg_save : R.id.cropimg_cancel);
		assertTrue(cropper.isFinishing());
		shadowOf(form).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), null);
		return crop;
	}

	@Test
	public void publishValidatesInOrderThenSendsOneToThreePictures() throws Exception {
		Location here = new Location("gps");
		here.setLatitude(22.5);
		here.setLongitude(114.1);
		// The last known location is what the form sends as latitude and longitude, as the record
		// check below confirms.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", here);
		ReleaseGoods form = launch(ReleaseGoods.class, new Intent());
		waitFor(() -> ((ViewGroup) form.findViewById(R.id.type)).getChildCount() == 5);
		set(form, R.id.address, "");
		String[] alerts = { "你还没有添加首页照片哦！", "请填写商品售价！", "请描述您的宝贝", "请填写联系手机！", "手机号不正确买家无法联系到你哦！",
				"请填写交易地址！" };
		int[] fields = { 0, R.id.good_price, R.id.goods_describe, R.id.mobile, R.id.mobile, R.id.address };
		String[] values = { null, "12.5", "书1", "1371234", "13712345678", "南门" };
		// alerts[i] shows while field i is still wrong, and then values[i] is typed into
		// fields[i]. The mobile number appears twice: first too short, failing the format check,
		// then valid. fields[0] is unused because slot 0 is filled by pick.
		for (int i = 0; i < alerts.length; i++) {
			click(form, R.id.home_bt_publish);
			assertEquals("温馨提示|亲，" + alerts[i], dialogText());
			if (i == 0) {
				pick(form, 0, 0, true);
			} else {
				set(form, fields[i], values[i]);
			}
		}
		// "继续发布" resets the form but keeps the slot files: index, then pic3 (2 sent), then pic2 (3 sent)
		for (int n = 1; n <= 3; n++) {
			if (n > 1) {
				clickDialog(DialogInterface.BUTTON_NEGATIVE);
				// After a reset, price and description are empty and slot 0 shows its placeholder
				// again.
				assertEquals("  true", text(form, R.id.good_price, R.id.goods_describe) + " " + empty(form, 0));
				pick(form, 4 - n, 1, true);
				set(form, R.id.good_price, "12.5");
				set(form, R.id.goods_describe, "书" + n);
			}
			click(form, R.id.ok);
			waitFor(() -> DONE.equals(dialogText()));
			// Row 0 is the newest record, the one just sent.
			JSONObject mine = call("findMineShGoodsList", "").getJSONObject("returnObj").getJSONArray("rows").getJSONObject(0);
			// the second category is preselected
			assertEquals("书" + n + " " + n + " 2 1250 22.5 114.1", mine.get("brief") + " " + mine.getJSONArray("imageAddrList").length()
					+ " " + mine.get("typeId") + " " + mine.get("price") + " " + mine.get("latitude") + " " + mine.get("longitude"));
		}
		// The positive button opens MySellBuy's release list and finishes the form.
		clickDialog(OK);
		Intent list = started(form);
		assertEquals(MySellBuy.class.getName() + "release", list.getComponent().getClassName() + list.getStringExtra("comeFrom"));
		assertTrue(form.isFinishing());
		assertEquals("13712345678 南门", text(launch(ReleaseGoods.class, new Intent()), R.id.mobile, R.id.address));
	}

	@Test
	public void pickCodesMapToCropCodesCancelKeepsSlotDeleteClearsIt() throws Exception {
		ReleaseGoods form = launch(ReleaseGoods.class, new Intent());
		for (int source = 0; source < 2; source++) {
			for (int slot = 0; slot < 3; slot++) {
				// Camera picks cancel the crop and gallery picks save it.
				IntentForResult crop = pick(form, slot, source, source == 1);
				// Crop codes are 4 + slot for the camera and 7 + slot for the gallery.
				assertEquals((source == 0 ? 4 : 7) + slot, crop.requestCode);
				// The camera's crop reads its target from img_uri and the gallery's crop from
				// cropimg_saveuri. Both point at the slot's file.
				Uri target = crop.intent.getParcelableExtra(source == 0 ? "img_uri" : "cropimg_saveuri");
				assertEquals(DIR + SLOTS[slot], target.getPath());
				// A cancelled crop leaves the slot empty, and a saved one fills it.
				assertEquals(source == 0, empty(form, slot));
			}
		}
		for (int slot : new int[] { 2, 0 }) {
			click(form, VIEWS[slot]);
			// The third menu choice deletes the slot, and the dialog that follows confirms it.
			assertEquals("拍照,从手机相册选择,删除", choose(2));
			clickDialog(OK);
		}
		// Slot 0 is empty again and the files of slots 0 and 2 are gone, while slot 1's file
		// stays.
		assertEquals("true false true false", empty(form, 0) + " " + new File(DIR + SLOTS[0]).exists() + " "
				+ new File(DIR + SLOTS[1]).exists() + " " + new File(DIR + SLOTS[2]).exists());
	}

	@Test
	public void editFormOpensWithAnEmptyCategoryCacheAndAnUnreadablePictureAddress() throws Exception {
		SharedPrefs.putString(app, "realse_goods_category", "[]");
		ReleaseGoods form = launch(ReleaseGoods.class, new Intent().putExtra("from", "MySellBuy").putExtra("type", "3")
				.putExtra("imagePaths", new String[] { "" }));
		// drain lets the category and picture tasks finish. The empty picture address must leave
		// slot 0 empty.
		drain();
		assertTrue(empty(form, 0));
	}

	GoodsDetail detail(String id) throws Exception {
		GoodsDetail page = launch(GoodsDetail.class, new Intent().putExtra("goodsId", id));
		// Ready once the share button is shown and the loading dialog has closed.
		waitFor(() -> page.findViewById(R.id.home_bt_share).isShown() && !page.loadingDialog.isShowing());
		return page;
	}

	@Test
	public void goodsDetailShowsPagerCollectsCommentsCallsAndShares() throws Exception {
		String id = publish("自行车", 3);
		setPhone(OTHER);
		GoodsDetail page = detail(id);
		// The view count is 1 from this visit, and the price of 1250 is shown as 12.50.
		assertTrue(text(page, R.id.brief, R.id.price, R.id.view_num, R.id.collect_num, R.id.address, R.id.goods_time)
				.matches("自行车 ¥ 12.50 1 次 0 次 北门 \\d{4}-.+:\\d\\d"));
		ViewGroup dots = (ViewGroup) page.findViewById(R.id.goods_dots);
		assertEquals(3, dots.getChildCount());
		// After four seconds of main-looper time the pager has moved on one page by itself, and
		// dot 1 shows the focused drawable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, ((ViewPager) page.findViewById(R.id.goods_pager)).getCurrentItem());
		assertEquals(R.drawable.point_focused, resource(dots.getChildAt(1)));
		click(page, R.id.goods_collect);
		waitFor(() -> text(page, R.id.collect_num).equals("1 次"));
		assertEquals(R.drawable.itemdet_ic_love, resource(page.findViewById(R.id.goods_love)));
		click(page, R.id.goods_comment);
		set(page, R.id.comment_input, "还在吗");
		click(page, R.id.comment_send);
		// The comment list shows the masked number, a second line, and then the comment.
		waitFor(() -> texts(page.findViewById(R.id.goods_comment_list)).matches("139\\*{4}0002\n.+\n还在吗\n"));
		TextView mobile = (TextView) page.findViewById(R.id.mobile);
		((Spanned) mobile.getText()).getSpans(0, mobile.length(), ClickableSpan.class)[0].onClick(mobile);
		assertEquals("温馨提示|拨打 13712345678 ？", dialogText());
		clickDialog(OK);
		assertEquals(Intent.ACTION_CALL + "tel:13712345678", started(page).getAction() + started(page).getData());
		click(page, R.id.home_bt_share);
		assertEquals("自行车", ((Intent) started(page).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		// A second visit counts another view, and the collect is kept.
		assertEquals("2 次 1 次", text(detail(id), R.id.view_num, R.id.collect_num));
		// the collect is in the favor list, which opens the goods and deletes the collect
		ListView list = myGoods("favor");
		// A new record shows 168 hours left.
		assertEquals("自行车 ¥ 12.50 还剩168小时", row(list, 1));
		list.performItemClick(null, 1, 0);
		assertEquals(id, started((Activity) list.getContext()).getStringExtra("goodsId"));
		// A choice of -1 returns the confirmation dialog's text instead of clicking a menu item.
		assertEquals("|删除这条信息？", longPress(list, 1, -1));
		clickDialog(OK);
		waitFor(() -> "温馨提示|删除成功".equals(dialogText()));
		// A count of 1 means no data row is left.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void ownerEditsPrefilledFormThenSoldOutAndDeletes() throws Exception {
		String id = publish("沙发", 2);
		GoodsDetail page = detail(id);
		click(page, R.id.goods_edit);
		waitFor(() -> started(page) != null);
		// Launches the form with exactly the intent that the edit button started.
		ReleaseGoods form = launch(ReleaseGoods.class, shadowOf(page).getNextStartedActivity());
		GridView types = (GridView) form.findViewById(R.id.type);
		// Slot 1 filled shows that the record's second picture has loaded. The five type choices
		// show that the categories have loaded.
		waitFor(() -> !empty(form, 1) && types.getChildCount() == 5);
		assertEquals("沙发 12.50 13712345678 北门", text(form, R.id.goods_describe, R.id.good_price, R.id.mobile, R.id.address));
		set(form, R.id.good_price, "99");
		types.getChildAt(1).performClick();
		for (int i = 0; i < 5; i++) {
			types.getAdapter().getView(i, null, types); // the grid redraws
		}
		click(form, R.id.ok);
		waitFor(() -> "温馨提示|恭喜你！修改成功".equals(dialogText()));
		clickDialog(OK);
		assertTrue(form.isFinishing());
		JSONObject goods = call("findShGood", id).getJSONObject("returnObj");
		// 99 is sent as 9900, type choice 1 as 2, and both pictures are kept.
		assertEquals("9900 2 2", goods.get("price") + " " + goods.get("typeId") + " " + goods.getJSONArray("imageAddrList").length());
		click(page, R.id.goods_sold_out);
		clickDialog(OK);
		waitFor(page::isFinishing);
		// Selling out finishes the page and opens the release list.
		assertEquals("release", started(page).getStringExtra("comeFrom"));
		GoodsDetail again = detail(id);
		click(again, R.id.goods_delete);
		clickDialog(OK);
		waitFor(again::isFinishing);
		// After the delete, looking the record up returns result false.
		assertFalse(call("findShGood", id).getBoolean("result"));
	}

	ListView myGoods(String comeFrom) throws Exception {
		MySellBuy page = launch(MySellBuy.class, new Intent().putExtra("comeFrom", comeFrom));
		ListView list = (ListView) page.findViewById(R.id.mySellBuyLV);
		// Ready once the loading dialog is gone and the list is either hidden, with no records, or
		// has its adapter.
		waitFor(() -> !page.loadingDialog.isShowing() && (!list.isShown() || list.getAdapter() != null));
		return list;
	}

	static String row(ListView list, int position) {
		// Runs of whitespace collapse to single spaces, so a row compares as one line.
		return texts(list.getAdapter().getView(position, null, list)).replaceAll("\\s+", " ").trim();
	}

	/** Long-presses a row; returns the menu's choices after clicking one, or for -1 the dialog text. */
	static String longPress(ListView list, int position, int choice) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		idle();
		return choice < 0 ? dialogText() : choose(choice);
	}

	@Test
	public void myGoodsMenusByStatusRelistEditDeleteRefresh() throws Exception {
		Activity none = (Activity) myGoods("release").getContext();
		// With no records, the list is hidden and the tip and button are shown.
		assertEquals("false 亲！还没有信息哦 现在发布", none.findViewById(R.id.mySellBuyLV).isShown() + " " + text(none, R.id.no_release_tip, R.id.btnGo));
		click(none, R.id.btnGo);
		assertEquals(ReleaseGoods.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
		String old = publish("旧书", 1);
		publish("台灯", 1);
		call("shGoodSoldOut", old);
		ListView list = myGoods("release");
		Activity page = (Activity) list.getContext();
		// The first row of a day begins with its day and month.
		assertTrue(row(list, 1).matches("\\d\\d \\S+月 台灯 浏览 0 还剩168小时"));
		assertTrue(row(list, 2).endsWith("旧书 浏览 0 商品已下架"));
		// A sold-out row offers delete and relist. Choice 1 relists it, and it moves to the top.
		assertEquals("删除,重新上架", longPress(list, 2, 1));
		waitFor(() -> "温馨提示|上架成功".equals(dialogText()) && row(list, 1).endsWith("旧书 浏览 0 还剩168小时"));
		// A normal row offers delete and edit. Choice 1 opens the form with from set to MySellBuy
		// and the record's brief.
		assertEquals("删除,修改信息", longPress(list, 2, 1));
		waitFor(() -> started(page) != null);
		assertEquals("MySellBuy台灯", started(page).getStringExtra("from") + started(page).getStringExtra("brief"));
		longPress(list, 1, 0);
		clickDialog(OK);
		waitFor(() -> list.getAdapter().getCount() == 2);
		publish("新到", 1);
		// Down at 10, a move to 400, then up: a pull down that reloads the list and brings the
		// newest record to the top.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			list.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		}
		waitFor(() -> list.getAdapter().getCount() == 3 && row(list, 1).contains("新到"));
		list.performItemClick(null, 2, 0);
		assertEquals(GoodsDetail.class.getName(), started(page).getComponent().getClassName());
	}

	@Test
	public void dayGroupingAndForcedOffRowHasOnlyDelete() throws Exception {
		publish("x", 1);
		ListView list = myGoods("release");
		JSONArray rows = new JSONArray();
		// The first two rows share a day and the third is on another day. The middle row has
		// status SOLD_OUT_F.
		String[] dates = { "2024-11-03 10:00:00", "2024-11-03 08:00:00", "2024-02-28 09:00:00" };
		for (int i = 0; i < 3; i++) {
			rows.put(new JSONObject().put("id", "" + i).put("thumbnailAddr", "x").put("brief", "g" + i)
					.put("viewNum", i).put("disHours", "5").put("status", i == 1 ? "SOLD_OUT_F" : "NORMAL").put("startTime", dates[i]));
		}
		((MySellBuy) list.getContext()).parseMineGoods(rows);
		((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		// Only the first row of each day carries day and month, and the forced-off row shows its
		// mark instead of hours left.
		assertEquals("03 十一月 g0 浏览 0 还剩5小时|g1 浏览 1 已强制下架|28 二月 g2 浏览 2 还剩5小时",
				row(list, 1) + "|" + row(list, 2) + "|" + row(list, 3));
		// The row that starts a new day shows its divider line.
		assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.divider_line).getVisibility());
		// A forced-off row's menu offers only delete.
		assertEquals("删除", longPress(list, 2, 0));
	}
}

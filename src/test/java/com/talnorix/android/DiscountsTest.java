/*
 * Drives the discount screens end to end: the discount tab of MainActivity, the ReleaseDiscounts
 * form, DiscountsDetail and MyDiscount. publish and call create and read records directly through
 * UploadTask against the in-process server. Tests then launch screens and check their views,
 * dialogs and started intents. The list helpers fake a pull-down, scroll to the end and read rows
 * by their brief field, skipping row 0. The ids 1 and 2 that tests read back are the records the
 * form sent within that test.
 */
package com.talnorix.android;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.*;
import android.widget.*;

import com.talnorix.android.activity.*;
import com.talnorix.android.network.UploadTask;
import com.talnorix.android.util.SharedPrefs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DiscountsTest extends AppTestBase {
	/**
	 * PIC is the file of the form's first picture slot. DONE is what dialogText returns for the
	 * publish-success dialog, whose title is empty.
	 */
	static final String OTHER = "13900000002", PIC = "/sdcard/talnorix/mylaunch/indexpic.jpg", DONE = "|恭喜你！发布成功";

	static File picture() throws Exception {
		File f = new File("/tmp/h6.jpg");
		// Image type 1 is TYPE_INT_RGB. The detail test later waits for a thumbnail 240 pixels
		// wide.
		ImageIO.write(new BufferedImage(240, 240, 1), "jpg", f);
		return f;
	}

	JSONObject send(JSONObject json, String... files) throws Exception {
		String[] out = new String[1];
		// The callback keeps the raw result, and waitFor runs the looper until it arrives. The
		// method returns the answer's returnObj, or null if the answer has none.
		new UploadTask(app, 1, (action, result, extra) -> out[0] = result).execute(app.getString(R.string.url)
				+ "/preprocess/mobile/mobileUploadMutiService", "secondhandService", json, new ArrayList<>(Arrays.asList(files)));
		waitFor(() -> out[0] != null);
		return new JSONObject(out[0]).optJSONObject("returnObj");
	}

	JSONObject call(String function, String id, String phone) throws Exception {
		// One body serves several service functions. id and goodsId both carry the id, and reasons
		// is sent with every call.
		return send(new JSONObject().put("serviceFunction", function).put("id", id).put("goodsId", id)
				.put("phoneNo", phone).put("reasons", "虚假信息"));
	}

	/**
	 * typeId and o2oTypeId are sent as strings. The id returned is that of the new record.
	 */
	String publish(String brief, int typeId, int line) throws Exception {
		return send(new JSONObject().put("serviceFunction", "addShGoodsFavorable").put("brief", brief)
				.put("hideContent", "secret").put("phoneNo", PHONE).put("systemType", "ANDROID")
				.put("typeId", "" + typeId).put("o2oTypeId", "" + line), picture().getPath()).getString("id");
	}

	static void pull(ListView list) {
		// Each pair is a MotionEvent action and a y value: down at 10, moves to 60, 100 and 500,
		// then up at 500. This drag down is what makes the lists reload in these tests.
		for (int[] e : new int[][] { { 0, 10 }, { 2, 60 }, { 2, 100 }, { 2, 500 }, { 1, 500 } }) {
			list.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		}
	}

	static void scrollToEnd(ListView list) {
		// The private scroll listener is fetched by reflection and told that scrolling went idle
		// (state 0) while the last row is selected. This is what loads the next page in the paging
		// test.
		list.setSelection(list.getCount() - 1);
		idle();
		ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "scrollListener").onScrollStateChanged(list, 0);
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	static String rows(ListView list, int n) throws Exception {
		// The count leaves out one header and the footers, so n is the number of data rows. The
		// rows are then read from position 1.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - 1 - list.getFooterViewsCount() == n);
		String s = "";
		for (int i = 1; i <= n; i++) {
			s += " " + text(row(list, i), R.id.brief);
		}
		return s.trim();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		// android.R.id.content limits the lookup to the activity's own content view.
		return text(a.findViewById(android.R.id.content), id);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	ListView openTab() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent().putExtra("comeFrom", "discount"));
		ListView list = main.findViewById(R.id.listview);
		// Waits for both registration, kept as isRegUser, and the list adapter, so the tab is
		// ready before the test publishes.
		waitFor(() -> SharedPrefs.getBoolean(app, "isRegUser", false) && list.getAdapter() != null);
		return list;
	}

	@Test
	public void discountTab() throws Exception {
		ListView list = openTab();
		View hint = list.getRootView().findViewById(R.id.hint_layer);
		waitFor(() -> hint.getVisibility() == View.VISIBLE);
		String first = publish("a", 10, 1);
		publish("b", 11, 2);
		pull(list);
		// Rows come newest first.
		assertEquals("b a", rows(list, 2));
		// Position 2 is the second data row, a, which was published first, so its id must be the
		// one sent to DiscountsDetail.
		list.performItemClick(null, 2, 0);
		Intent open = started((Activity) list.getContext());
		assertEquals(DiscountsDetail.class.getName() + first, open.getComponent().getClassName() + open.getStringExtra("goodsId"));
	}

	@Test
	public void pagingFooterAndSwitchesFromPageOne() throws Exception {
		for (int i = 0; i < 12; i++) {
			publish("n" + i, 10, 1 + i % 2);
		}
		publish("food-on", 11, 1);
		publish("food-off", 11, 2);
		ListView list = openTab();
		// The first page holds ten rows, plus a footer that does not yet show the all-loaded text.
		rows(list, 10);
		assertEquals(1, list.getFooterViewsCount());
		String all = app.getString(R.string.load_all_already);
		assertNotEquals(all, text(row(list, 11), R.id.textView1));
		scrollToEnd(list);
		// The second page adds the remaining four, oldest last, and the footer then shows the
		// all-loaded text.
		assertTrue(rows(list, 14).endsWith("n1 n0"));
		assertEquals(all, text(row(list, 15), R.id.textView1));
		MainActivity main = (MainActivity) list.getContext();
		click(main, R.id.relayout_offline);
		assertTrue(rows(list, 7).startsWith("food-off n11 n9"));
		click(main, R.id.relayout_all);
		// Going back to all restarts from page one, with ten rows, before the next page loads.
		rows(list, 10);
		scrollToEnd(list);
		rows(list, 14);
		click(main, R.id.home_bt_classify);
		// The category menu holds five entries. Entry 1 selects the type-11 records and changes
		// its own text color.
		assertEquals(5, main.categoryGrid.getChildCount());
		TextView food = (TextView) main.categoryGrid.getChildAt(1);
		food.performClick();
		assertEquals(0xFFF971AE, food.getCurrentTextColor());
		assertEquals("food-off food-on", rows(list, 2));
		// reopening and closing the menu keeps the filter
		click(main, R.id.home_bt_classify);
		click(main, R.id.relayout_menu);
		click(main, R.id.relayout_online);
		assertEquals("food-on", rows(list, 1));
	}

	@Test
	public void recycledRowShowsOnlyItsPictureAndMenuListsCategoriesOnce() throws Exception {
		String a = publish("a", 10, 1);
		publish("b", 10, 1);
		ListView list = openTab();
		rows(list, 2);
		// Record a was published first, so it is row 2. Its picture file name is built from its
		// id.
		recycledRowShowsOnlyItsPicture(list, new File("/sdcard/talnorix/images/s_p" + a + "_1.jpg"));
		// A menu opened before any category request returns still ends with five entries once the
		// requests finish, so the categories are not added twice.
		assertEquals(5, menuBeforeCategories(new Intent().putExtra("comeFrom", "discount")).categoryGrid.getChildCount());
	}

	static void pickPicture(Activity form) throws Exception {
		ImageView slot = form.findViewById(R.id.index_picture);
		// Kept so the test can check that the cropped picture replaced the slot's first drawable.
		Drawable empty = slot.getDrawable();
		click(form, R.id.index_picture);
		// Item 1 of the picture menu is the gallery. Its result, a file Uri, makes the form start
		// CropActivity.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		Intent crop = shadowOf(form).getNextStartedActivity();
		CropActivity cropper = launch(CropActivity.class, crop);
		click(cropper, R.id.cropimg_save);
		// The cropper's own result code is handed back to the form as the crop's result.
		shadowOf(form).receiveResult(crop, shadowOf(cropper).getResultCode(), null);
		assertNotSame(empty, slot.getDrawable());
	}

	static void alert(Activity form, String text) {
		click(form, R.id.home_bt_publish);
		// Each failed check shows a dialog with a fixed title, and its message carries the same
		// fixed prefix.
		assertEquals("温馨提示|亲，" + text, dialogText());
	}

	@Test
	public void publishValidatesSendsResetsThenUsesCache() throws Exception {
		new File(PIC).delete();
		ReleaseDiscounts form = launch(ReleaseDiscounts.class, new Intent());
		AdapterView types = form.findViewById(R.id.goods_type), lines = form.findViewById(R.id.line_type);
		// Waits until four type choices and two line choices are shown, that is, until the
		// categories have loaded.
		waitFor(() -> types.getChildCount() == 4 && lines.getChildCount() == 2);
		// The checks run in a fixed order: picture, description, line, then type. Each step fills
		// in only what the previous alert asked for.
		alert(form, "你还没有添加首页照片哦！");
		pickPicture(form);
		alert(form, "请描述您的优惠信息");
		type(form, R.id.goods_describe, "好优惠");
		type(form, R.id.goods_hidecontent, "a b c");
		alert(form, "请选择优惠分类！");
		lines.getChildAt(1).performClick();
		alert(form, "请选择优惠类型！");
		types.getChildAt(1).performClick();
		click(form, R.id.ok);
		waitFor(() -> DONE.equals(dialogText()));
		// Reading record 1 back shows what the form sent: spaces removed from the hidden content,
		// type choice 1 sent as 11, and line choice 1 sent as 2.
		JSONObject sent = call("findShFavorable", "1", PHONE);
		assertEquals("abc 11 2", sent.get("hiddenContent") + " " + sent.get("typeId") + " " + sent.get("lineType"));
		// The negative button leaves the form open with its text fields cleared.
		clickDialog(BUTTON_NEGATIVE);
		assertEquals("", text(form, R.id.goods_describe) + text(form, R.id.goods_hidecontent));
		// a second visit: cached categories, the first chosen
		ReleaseDiscounts again = launch(ReleaseDiscounts.class, new Intent());
		AdapterView lines2 = again.findViewById(R.id.line_type);
		type(again, R.id.goods_describe, "y");
		waitFor(() -> lines2.getChildCount() == 2);
		// Only a line is chosen here. The type stays on the first entry and is sent as 10, as the
		// next check shows.
		lines2.getChildAt(0).performClick();
		click(again, R.id.ok);
		waitFor(() -> DONE.equals(dialogText()));
		assertEquals("10", call("findShFavorable", "2", PHONE).get("typeId"));
		clickDialog(BUTTON_POSITIVE);
		// The positive button opens MyDiscount with comeFrom set to release.
		Intent list = started(again);
		assertEquals(MyDiscount.class.getName() + " release", list.getComponent().getClassName() + " " + list.getStringExtra("comeFrom"));
	}

	@Test
	public void editWithAnEmptyCategoryCacheSendsLineTypeAndHiddenContent() throws Exception {
		String id = publish("旧", 10, 1);
		// The cached category list is an empty JSON array, yet the form still ends up with two
		// line choices.
		SharedPrefs.putString(app, "realse_discounts_category", "[]");
		// from MySellBuy together with goodsId opens the form as an edit of record id. The single
		// empty image path is one the form cannot load.
		ReleaseDiscounts form = launch(ReleaseDiscounts.class, new Intent().putExtra("from", "MySellBuy")
				.putExtra("goodsId", id).putExtra("brief", "新").putExtra("type", "10").putExtra("imagePaths", new String[] { "" }));
		AdapterView lines = form.findViewById(R.id.line_type);
		waitFor(() -> lines.getChildCount() == 2);
		pickPicture(form);
		lines.getChildAt(1).performClick();
		type(form, R.id.goods_hidecontent, "new secret");
		click(form, R.id.ok);
		waitFor(() -> "温馨提示|恭喜你！修改成功".equals(dialogText()));
		JSONObject sent = call("findShFavorable", id, PHONE);
		// The brief comes from the intent, the hidden content has its space removed, and line
		// choice 1 is sent as 2.
		assertEquals("新 newsecret 2", sent.get("brief") + " " + sent.get("hiddenContent") + " " + sent.get("lineType"));
	}

	DiscountsDetail detail(String id) throws Exception {
		DiscountsDetail d = launch(DiscountsDetail.class, new Intent().putExtra("goodsId", id));
		// Ready once the comment tip shows the no-comment text and the brief has been filled in.
		waitFor(() -> text(d, R.id.no_comment_tip).startsWith("暂无") && text(d, R.id.discount_brief).length() > 0);
		return d;
	}

	@Test
	public void detailPicturesLinkShareComment() throws Exception {
		String id = publish("看 http://example.com/a 吧", 12, 1);
		// Deleting the cached picture makes the page fetch it again. The wait then checks that the
		// thumbnail has the source image's 240-pixel width.
		new File("/sdcard/talnorix/images/p1_1.jpg").delete();
		DiscountsDetail d = detail(id);
		ImageView thumb = (ImageView) ((ViewGroup) d.findViewById(R.id.discount_thumbnails)).getChildAt(0);
		waitFor(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 240);
		thumb.performClick();
		View big = d.findViewById(R.id.discount_big_image_layout);
		assertEquals(View.VISIBLE, big.getVisibility());
		assertNotNull(((ImageView) d.findViewById(R.id.discount_big_image)).getDrawable());
		big.performClick();
		assertEquals(View.GONE, big.getVisibility());
		TextView brief = d.findViewById(R.id.discount_brief);
		((Spanned) brief.getText()).getSpans(0, brief.length(), ClickableSpan.class)[0].onClick(brief);
		assertEquals("http://example.com/a", shadowOf(d).getNextStartedActivity().getStringExtra("url"));
		click(d, R.id.home_bt_share);
		// Sharing starts a chooser whose EXTRA_INTENT carries the brief's text.
		Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(brief.getText().toString(), share.getStringExtra(Intent.EXTRA_TEXT));
		click(d, R.id.discount_comment);
		type(d, R.id.comment_input, "不错");
		click(d, R.id.comment_send);
		// Once the comment is sent, the tip switches to the all-loaded text.
		waitFor(() -> text(d, R.id.no_comment_tip).equals("已加载全部"));
		AdapterView comments = d.findViewById(R.id.discount_comment_list);
		View comment = comments.getAdapter().getView(0, null, comments);
		// The commenter's number is shown with its middle four digits masked.
		assertEquals("138****0001 不错", text(comment, R.id.tx_commenter) + " " + text(comment, R.id.tx_comment));
	}

	@Test
	public void reportNeedsAReason() throws Exception {
		DiscountsDetail d = detail(publish("r", 10, 1));
		click(d, R.id.discount_report);
		// The popup is read from a private field by reflection.
		PopupWindow popup = ReflectionHelpers.getField(d, "reportPopup");
		waitFor(popup::isShowing);
		AdapterView grid = popup.getContentView().findViewById(R.id.report_grid);
		assertEquals(5, grid.getAdapter().getCount());
		View send = popup.getContentView().findViewById(R.id.report_send);
		send.performClick();
		assertEquals("温馨提示|请选择举报原因", dialogText());
		// Two reasons are selected. A view of item 2 built anew is also selected, so the choice
		// outlasts the view that was clicked.
		View first = grid.getAdapter().getView(0, null, grid), third = grid.getAdapter().getView(2, null, grid);
		first.performClick();
		third.performClick();
		assertTrue(first.isSelected() && third.isSelected());
		assertTrue(grid.getAdapter().getView(2, null, grid).isSelected());
		send.performClick();
		// With a reason chosen, sending closes the popup and shows the success toast.
		waitFor(() -> !popup.isShowing());
		assertEquals("举报成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rewardMovesFumiAndNeedsEnough() throws Exception {
		// All three records belong to PHONE, and the rewards come from OTHER.
		String id = publish("x", 10, 1), other = publish("y", 10, 1), third = publish("z", 10, 1);
		setPhone(OTHER);
		DiscountsDetail d = detail(id);
		click(d, R.id.discount_reward);
		// A reward is 10, and OTHER starts with 100.
		waitFor(() -> "确认打赏 10富米 ？|剩余 100 富米".equals(dialogText()));
		clickDialog(BUTTON_POSITIVE);
		assertEquals("10 (富米)", text(d, R.id.discount_award_total));
		PopupWindow popup = ReflectionHelpers.getField(d, "awardPopup");
		waitFor(popup::isShowing);
		assertEquals("secret", text(popup.getContentView(), R.id.hide_content));
		// After one second of main-looper time the popup with the hidden content has closed by
		// itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(popup.isShowing());
		// The reward has moved 10 from OTHER to PHONE: 100 - 10 = 90 and 100 + 10 = 110.
		assertEquals("90 110", call("findShMemberInfo", "", OTHER).get("cashAmount") + " "
				+ call("findShMemberInfo", "", PHONE).get("cashAmount"));
		// Nine more rewards of 10 spend the remaining 90, so the next reward finds too little.
		for (int i = 0; i < 9; i++) {
			call("addShAward", other, OTHER);
		}
		click(detail(third), R.id.discount_reward);
		waitFor(() -> "温馨提示|富米不足".equals(dialogText()));
	}

	static String marks(View row) {
		// These are visibility codes: 0 is VISIBLE, 4 is INVISIBLE and 8 is GONE.
		return row.findViewById(R.id.date).getVisibility() + " " + row.findViewById(R.id.soldoutForce).getVisibility();
	}

	@Test
	public void myReleasesAndRewards() throws Exception {
		String a = publish("a", 10, 1), b = publish("b", 11, 2);
		for (int i = 0; i < 3; i++) {
			// The three reports come from three different numbers.
			call("addShReport", b, "1370000000" + i);
		}
		MyDiscount my = launch(MyDiscount.class, new Intent().putExtra("comeFrom", "release"));
		ListView list = my.findViewById(R.id.mySellBuyLV);
		assertEquals("b a", rows(list, 2));
		// the day's first row shows the date; b, forced off by reports, the mark
		assertEquals("0 0 4 4", marks(row(list, 1)) + " " + marks(row(list, 2)));
		list.performItemClick(null, 2, 0);
		assertEquals(a, started(my).getStringExtra("goodsId"));
		// Row 1 is b. A long press followed by the positive button deletes it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		clickDialog(BUTTON_POSITIVE);
		assertEquals("a", rows(list, 1));
		publish("c", 12, 1);
		// Pulling reloads the list, which now has c on top.
		pull(list);
		assertEquals("c a", rows(list, 2));
		// another member's rewards
		setPhone(OTHER);
		// OTHER rewards record a, so a appears in OTHER's reward list.
		call("addShAward", a, OTHER);
		MyDiscount mine = launch(MyDiscount.class, new Intent().putExtra("comeFrom", "reward"));
		ListView rewards = mine.findViewById(R.id.mySellBuyLV);
		assertEquals("a", rows(rewards, 1));
		rewards.performItemClick(null, 1, 0);
		assertEquals(a, started(mine).getStringExtra("goodsId"));
		rewards.getOnItemLongClickListener().onItemLongClick(rewards, null, 1, 0);
		clickDialog(BUTTON_POSITIVE);
		// Waits until no data row remains.
		rows(rewards, 0);
		assertEquals("温馨提示|删除成功", dialogText());
		pull(rewards);
		// After a reload that finds nothing, the list is hidden and the empty tip and the go
		// button take its place.
		waitFor(() -> rewards.getVisibility() == View.GONE);
		assertEquals("施主！钱财乃身外之物，打赏点嘛", text(mine, R.id.no_release_tip));
		click(mine, R.id.btnGo);
		Intent tab = started(mine);
		assertEquals(MainActivity.class.getName() + " discount", tab.getComponent().getClassName() + " " + tab.getStringExtra("comeFrom"));
	}
}

/*
 * Shows one second-hand item: pictures in a pager that turns by itself, price and details, a
 * tappable phone number, collecting, comments and sharing. The owner also gets edit, sold-out and
 * delete buttons. onCreate fires the goods request in mode 101 together with the comment request,
 * and GoodsDetailResponseListener binds the results. For the pager, bindGoods fills imageViews and
 * dotViews and resets currentPage, then, when there is more than one picture, posts this Runnable
 * on switchHandler every 4000 ms. switchHandler must exist before bindViews and any bind, which
 * onCreate ensures.
 */
package com.talnorix.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnorix.android.R;
import com.talnorix.android.network.ImageDownloadTask;
import com.talnorix.android.network.PostRequestTask;
import com.talnorix.android.util.CommonUtils;
import com.talnorix.android.util.PhoneNumberHelper;
import com.talnorix.android.view.MyGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二手物品详情：图片、收藏、评论、联系卖家，发布者可修改、下架、删除，分享。
 * Every request goes through GoodsDetailResponseListener and is told apart by its action: 1 collect,
 * 2 sold out, 3 comments, 4 add comment, 5 goods (extra 101 show / 102 edit), 6 delete.
 */
public class GoodsDetail extends BaseActivity implements View.OnClickListener, Runnable {

	String goodsId;
	/**
	 * Set in bindGoods and shown as the phone link.
	 */
	String mobile;
	private String brief;
	/**
	 * The collect count from the server, shown with " 次".
	 */
	long collectNum;
	/**
	 * True when the server flags the item as the user's own or when its phoneNo matches this
	 * device's number.
	 */
	boolean isOwner;

	ViewPager viewPager;
	/**
	 * One ImageView per picture URL, in server order. Each one is a pager page.
	 */
	ArrayList imageViews = new ArrayList();
	/**
	 * Runs parallel to imageViews: the dot at index i stands for page i.
	 */
	ArrayList dotViews = new ArrayList();
	/**
	 * Index into both lists. run wraps it back to 0 after the last page.
	 */
	int currentPage = 0;
	private LinearLayout dotLayout;
	private GoodsImageSwitchHandler switchHandler;

	private TextView briefView, priceView, viewNumView, addressView, timeView, mobileView;
	TextView collectNumView;
	ImageView loveIcon;
	Button collectButton;
	private Button commentButton, sendButton, editButton, soldOutButton, deleteButton;
	private LinearLayout ownerLayout;
	private TextView shareButton;

	JSONArray comments;
	TextView noCommentView;
	private MyGridView commentList;
	LinearLayout commentInputLayout;
	EditText commentInput;

	/**
	 * Looks up the views and wires the click listeners. The share button is wired later by
	 * initShare.
	 */
	private void bindViews() {
		TextView titleView = (TextView) findViewById(R.id.home_title);
		titleView.setText("商品详情");
		ImageView backButton = (ImageView) findViewById(R.id.home_bt_back);
		backButton.setOnClickListener(this);
		shareButton = (TextView) findViewById(R.id.home_bt_share);

		viewPager = (ViewPager) findViewById(R.id.goods_pager);
		dotLayout = (LinearLayout) findViewById(R.id.goods_dots);

		briefView = (TextView) findViewById(R.id.brief);
		priceView = (TextView) findViewById(R.id.price);
		viewNumView = (TextView) findViewById(R.id.view_num);
		collectNumView = (TextView) findViewById(R.id.collect_num);
		loveIcon = (ImageView) findViewById(R.id.goods_love);
		addressView = (TextView) findViewById(R.id.address);
		timeView = (TextView) findViewById(R.id.goods_time);
		mobileView = (TextView) findViewById(R.id.mobile);

		collectButton = (Button) findViewById(R.id.goods_collect);
		collectButton.setOnClickListener(this);
		commentButton = (Button) findViewById(R.id.goods_comment);
		commentButton.setOnClickListener(this);

		ownerLayout = (LinearLayout) findViewById(R.id.goods_owner_bar);
		editButton = (Button) findViewById(R.id.goods_edit);
		editButton.setOnClickListener(this);
		soldOutButton = (Button) findViewById(R.id.goods_sold_out);
		soldOutButton.setOnClickListener(this);
		deleteButton = (Button) findViewById(R.id.goods_delete);
		deleteButton.setOnClickListener(this);

		noCommentView = (TextView) findViewById(R.id.no_comment_tip);
		commentList = (MyGridView) findViewById(R.id.goods_comment_list);
		commentInputLayout = (LinearLayout) findViewById(R.id.comment_input_layout);
		commentInput = (EditText) findViewById(R.id.comment_input);
		sendButton = (Button) findViewById(R.id.comment_send);
		sendButton.setOnClickListener(this);
	}

	/**
	 * Fetches the goods under action 5. mode 101 shows it here, 102 opens it in ReleaseGoods for
	 * editing.
	 */
	void loadGoods(int mode) {
		// The mode is passed as the third execute argument so that the response listener can tell
		// showing apart from editing.
		JSONObject object = new JSONObject();
		try {
			object.put("serviceFunction", "findShGood");
			object.put("id", goodsId);
			object.put("phoneNo", new PhoneNumberHelper(this).getPhoneNumber().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		PostRequestTask task = new PostRequestTask(this, 5, new GoodsDetailResponseListener(this));
		task.execute("secondhandService", object, mode);
	}

	/**
	 * Shows the goods returned by findShGood. imgUrls becomes one pager page and one dot each.
	 */
	void bindGoods(JSONObject goods, String[] imgUrls) throws JSONException {
		brief = goods.getString("brief");
		mobile = goods.getString("mobile");
		collectNum = goods.getLong("collectNum");

		briefView.setText(brief);
		// The price arrives as a long and is turned into text by formatYuan.
		priceView.setText("¥ " + CommonUtils.formatYuan(goods.getLong("price")));
		viewNumView.setText(goods.getLong("viewNum") + " 次");
		collectNumView.setText(collectNum + " 次");
		addressView.setText(goods.getString("address"));
		timeView.setText(goods.getString("startTime"));

		// The number after the full-width colon is the link; PhoneLinkSpan drops the colon.
		SpannableString phoneText = new SpannableString("联系电话：" + mobile);
		// "联系电话：" is five characters, so the span runs from index 5 to the end and covers exactly
		// the number. The span's own text keeps the colon in front, which PhoneLinkSpan drops.
		phoneText.setSpan(new PhoneLinkSpan(this, "：" + mobile), 5, phoneText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mobileView.setText(phoneText);
		mobileView.setMovementMethod(LinkMovementMethod.getInstance());

		// The collect button is only ever hidden here. A later bind with collected false leaves it
		// as it was.
		if (goods.getBoolean("collected")) {
			collectButton.setVisibility(View.GONE);
			loveIcon.setImageResource(R.drawable.itemdet_ic_love);
		}

		String myPhone = new PhoneNumberHelper(this).getPhoneNumber().toString();
		// The opt getters do not throw when a key is missing, so an absent owner flag or phoneNo
		// just fails this test.
		isOwner = goods.optBoolean("isOwner") || myPhone.equals(goods.optString("phoneNo"));
		if (isOwner) {
			ownerLayout.setVisibility(View.VISIBLE);
			// Only goods still on sale can be taken off.
			soldOutButton.setVisibility("NORMAL".equals(goods.getString("status")) ? View.VISIBLE : View.GONE);
		} else {
			ownerLayout.setVisibility(View.GONE);
		}

		// Removing the pending timer first keeps a second bind from leaving two timers running.
		switchHandler.removeCallbacks(this);
		imageViews.clear();
		dotViews.clear();
		dotLayout.removeAllViews();
		// The dot margin in pixels: 6 px at density 1.5.
		int margin = (int) (4 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < imgUrls.length; i++) {
			String url = imgUrls[i];
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(R.drawable.empty_photo);
			// Each picture is downloaded under the name after the last slash of its URL, with a
			// placeholder meanwhile.
			new ImageDownloadTask().execute(url, url.substring(url.lastIndexOf('/') + 1), imageView);
			imageViews.add(imageView);

			ImageView dot = new ImageView(this);
			// The first dot starts focused, to match currentPage 0.
			dot.setImageResource(i == 0 ? R.drawable.point_focused : R.drawable.point_normal);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			dotLayout.addView(dot, params);
			dotViews.add(dot);
		}
		// Reset to 0 so that rotation starts from the first page, in step with the focused dot.
		currentPage = 0;
		viewPager.setAdapter(new GoodsImagePagerAdapter(this));
		viewPager.setOnPageChangeListener(new GoodsImagePageListener(this));
		// With zero or one picture no timer is posted. This also keeps run's modulo away from an
		// empty list.
		if (imageViews.size() > 1) {
			switchHandler.postDelayed(this, 4000);
		}
	}

	/**
	 * Timed picture switch: moves currentPage on and lets GoodsImageSwitchHandler turn the pager.
	 */
	@Override
	public void run() {
		// With 3 pictures, currentPage goes 0, 1, 2, then back to 0.
		currentPage = (currentPage + 1) % imageViews.size();
		switchHandler.sendEmptyMessage(0);
		// Reposts itself, so rotation continues until removeCallbacks is called in bindGoods or
		// onDestroy.
		switchHandler.postDelayed(this, 4000);
	}

	/**
	 * The share button appears once the goods are shown; it shares the brief.
	 */
	void initShare() {
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(this);
	}

	/**
	 * Runs under action 1 with the item's id and this device's number.
	 */
	void addCollect() {
		JSONObject object = new JSONObject();
		try {
			object.put("serviceFunction", "addShCollect");
			object.put("goodsId", goodsId);
			object.put("phoneNo", new PhoneNumberHelper(this).getPhoneNumber().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		PostRequestTask task = new PostRequestTask(this, 1, new GoodsDetailResponseListener(this));
		task.execute("secondhandService", object, null);
	}

	/**
	 * Runs under action 2. Here the goods id is sent under "id".
	 */
	void markSoldOut() {
		JSONObject object = new JSONObject();
		try {
			object.put("serviceFunction", "shGoodSoldOut");
			object.put("id", goodsId);
			object.put("phoneNo", new PhoneNumberHelper(this).getPhoneNumber().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		PostRequestTask task = new PostRequestTask(this, 2, new GoodsDetailResponseListener(this));
		task.execute("secondhandService", object, null);
	}

	/**
	 * Runs under action 6 and sends the id it is given, not the goodsId field.
	 */
	void markUnvalid(String id) {
		JSONObject object = new JSONObject();
		try {
			object.put("serviceFunction", "shGoodUnvalid");
			object.put("id", id);
			object.put("phoneNo", new PhoneNumberHelper(this).getPhoneNumber().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		PostRequestTask task = new PostRequestTask(this, 6, new GoodsDetailResponseListener(this));
		task.execute("secondhandService", object, null);
	}

	/**
	 * Runs under action 3, with no loading dialog and no phone number.
	 */
	void loadComments() {
		JSONObject object = new JSONObject();
		try {
			object.put("serviceFunction", "findShCommentList");
			object.put("goodsId", goodsId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PostRequestTask task = new PostRequestTask(this, 3, new GoodsDetailResponseListener(this));
		task.execute("secondhandService", object, null);
	}

	void showComments() {
		GoodsCommentListAdapter adapter = new GoodsCommentListAdapter();
		adapter.goodsDetail = this;
		commentList.setAdapter(adapter);
	}

	/**
	 * Input is trimmed first, so text that is only spaces is rejected and nothing is sent.
	 */
	private void addComment() {
		String content = commentInput.getText().toString().trim();
		if (content.equals("")) {
			CommonUtils.showAlertDialog(this, "请输入评论内容");
			return;
		}
		JSONObject object = new JSONObject();
		try {
			object.put("serviceFunction", "addShComment");
			object.put("goodsId", goodsId);
			object.put("phoneNo", new PhoneNumberHelper(this).getPhoneNumber().toString());
			object.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		PostRequestTask task = new PostRequestTask(this, 4, new GoodsDetailResponseListener(this));
		task.execute("secondhandService", object, null);
	}

	@Override
	public void onClick(View clickedView) {
		// The sold-out and delete cases share one builder variable, and each case builds its own
		// dialog.
		AlertDialog.Builder builder;
		switch (clickedView.getId()) {
		case R.id.home_bt_back:
			finish();
			break;
		case R.id.home_bt_share:
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			send.putExtra(Intent.EXTRA_TEXT, brief);
			startActivity(Intent.createChooser(send, "分享到"));
			break;
		case R.id.goods_collect:
			addCollect();
			break;
		case R.id.goods_comment:
			commentInputLayout.setVisibility(View.VISIBLE);
			commentInput.requestFocus();
			break;
		case R.id.comment_send:
			addComment();
			break;
		case R.id.goods_edit:
			// Editing fetches the goods again in mode 102 rather than reusing what is on screen.
			loadGoods(102);
			break;
		case R.id.goods_sold_out:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.kind_tip);
			builder.setMessage("确定下架该商品吗？");
			// The request runs only if the user confirms. Cancel has no listener and just closes
			// the dialog.
			builder.setPositiveButton("确定", new GoodsDialogConfirmListener(this));
			builder.setNegativeButton("取消", null);
			builder.create();
			builder.show();
			break;
		case R.id.goods_delete:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.kind_tip);
			builder.setMessage("确定删除该商品吗？");
			// Delete confirms through a different listener class from sold out.
			builder.setPositiveButton("确定", new GoodsActionClickListener(this));
			builder.setNegativeButton("取消", null);
			builder.create();
			builder.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods_detail);
		// Created before bindViews and the goods request, because bindGoods calls removeCallbacks
		// and postDelayed on it.
		switchHandler = new GoodsImageSwitchHandler(this);
		bindViews();
		goodsId = getIntent().getStringExtra("goodsId");
		loadGoods(101);
		loadComments();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the picture rotation so that the Runnable does not fire after the activity is
		// gone.
		switchHandler.removeCallbacks(this);
	}
}

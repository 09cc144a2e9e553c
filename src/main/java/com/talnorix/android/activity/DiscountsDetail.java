/*
 * Shows one discount post and lets the member reward its publisher to unlock hidden content,
 * report it, comment on it, enlarge its pictures and share its brief. onCreate wires the views and
 * popups, then fires the detail and comment requests together. Each request method builds a JSON
 * body named by serviceFunction and posts it to "secondhandService" with PostRequestTask. State is
 * shared through package-private fields: bindDetail sets hiddenContent and awarded, which onClick
 * later reads, and helper classes such as CommentListAdapter and TagSelectAdapter reach back into
 * this activity. bindViews and initPopups must run before any response is bound or any popup is
 * shown or dismissed.
 */
package com.talnorix.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnorix.android.R;
import com.talnorix.android.network.ImageDownloadTask;
import com.talnorix.android.network.PostRequestTask;
import com.talnorix.android.util.CommonUtils;
import com.talnorix.android.util.PhoneNumberHelper;
import com.talnorix.android.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠详情：图片、评论、举报、打赏后看隐藏内容、链接、分享。
 * Every request goes through DiscountsResponseListener and is told apart by its action: 1 detail,
 * 2 award, 3 comments, 4 add comment, 5 report reasons, 6 award check, 7 report.
 */
public class DiscountsDetail extends BaseActivity implements View.OnClickListener {
	/**
	 * Web addresses in the brief; full-width text around them is not part of the link.
	 */
	private static final Pattern LINK_PATTERN = Pattern
			.compile("(https?://|www\\.)[A-Za-z0-9\\-._~:/?#@!$&'*+,;=%]*[A-Za-z0-9\\-_~/#=&%+]");

	/**
	 * Read from the "goodsId" intent extra in onCreate. The detail request sends it under the key
	 * "id"; the comment, award and report requests send it under "goodsId".
	 */
	String goodsId;
	/**
	 * Kept after bindDetail so the share intent can send it as its text.
	 */
	private String brief;
	/**
	 * Put into hideContentView each time the reward button is tapped after a reward.
	 */
	String hiddenContent;
	int awardTotal;
	/**
	 * Chooses what the reward button does: show the hidden content directly, or ask the server for
	 * the reward cost first.
	 */
	boolean awarded;
	/**
	 * Set by action 6: the member's fumi balance and the fumi one reward costs.
	 */
	String extraText;
	int extraCount;
	/**
	 * Starts as an empty array rather than null, so it has length 0 until bindDetail replaces it.
	 * The index each thumbnail carries in its tag is a position in this array.
	 */
	String[] imageUrls = new String[0];

	/**
	 * The award popup drops down from this bar.
	 */
	View backBar;
	private TextView shareButton;
	private TextView briefView, typeView, timeView, commentNumView;
	TextView rewardView;
	private LinearLayout thumbnailLayout;
	View bigImageLayout;
	ImageView bigImage;
	private Button rewardButton, reportButton, commentButton, sendButton;

	/**
	 * Never assigned in this class; its value comes from outside.
	 */
	JSONArray comments;
	TextView noCommentView;
	private MyGridView commentList;
	LinearLayout commentInputLayout;
	/**
	 * Lives in commentInputLayout, which is revealed only when the comment button is tapped.
	 */
	EditText commentEditText;

	/**
	 * The reasons ticked in the report popup; TagSelectAdapter creates and clears it.
	 */
	ArrayList selectedReportTypes;
	TagSelectAdapter reportAdapter;
	PopupWindow reportPopup;
	GridView reportGrid;
	private Button reportSendButton;

	PopupWindow awardPopup;
	TextView hideContentView;
	PopupDismissTask dismissTask;

	/**
	 * Looks each view up once and attaches this activity as the click listener. It must run after
	 * setContentView and before bindDetail, which writes into these views. The share button is
	 * looked up here but is not wired until setupShare.
	 */
	private void bindViews() {
		backBar = findViewById(R.id.discount_title_bar);
		TextView titleView = (TextView) findViewById(R.id.home_title);
		titleView.setText("优惠详情");
		ImageView backButton = (ImageView) findViewById(R.id.home_bt_back);
		backButton.setOnClickListener(this);
		shareButton = (TextView) findViewById(R.id.home_bt_share);

		briefView = (TextView) findViewById(R.id.discount_brief);
		thumbnailLayout = (LinearLayout) findViewById(R.id.discount_thumbnails);
		typeView = (TextView) findViewById(R.id.discount_type);
		timeView = (TextView) findViewById(R.id.discount_time);
		rewardView = (TextView) findViewById(R.id.discount_award_total);
		commentNumView = (TextView) findViewById(R.id.discount_comment_num);

		rewardButton = (Button) findViewById(R.id.discount_reward);
		rewardButton.setOnClickListener(this);
		reportButton = (Button) findViewById(R.id.discount_report);
		reportButton.setOnClickListener(this);
		commentButton = (Button) findViewById(R.id.discount_comment);
		commentButton.setOnClickListener(this);

		noCommentView = (TextView) findViewById(R.id.no_comment_tip);
		commentList = (MyGridView) findViewById(R.id.discount_comment_list);
		commentInputLayout = (LinearLayout) findViewById(R.id.comment_input_layout);
		commentEditText = (EditText) findViewById(R.id.comment_input);
		sendButton = (Button) findViewById(R.id.comment_send);
		sendButton.setOnClickListener(this);

		// A tap anywhere on the big picture closes it.
		bigImageLayout = findViewById(R.id.discount_big_image_layout);
		bigImageLayout.setOnClickListener(this);
		bigImage = (ImageView) findViewById(R.id.discount_big_image);
	}

	/**
	 * The report popup (reason tags and a send button) and the popup that shows the hidden content
	 * after a reward.
	 */
	private void initPopups() {
		// One inflater serves both popup layouts, which are inflated without a parent.
		LayoutInflater inflater = LayoutInflater.from(this);

		View reportView = inflater.inflate(R.layout.popup_discount_report, null);
		reportGrid = (GridView) reportView.findViewById(R.id.report_grid);
		// The adapter receives this activity in both arguments.
		reportAdapter = new TagSelectAdapter(this, this);
		reportGrid.setAdapter(reportAdapter);
		reportSendButton = (Button) reportView.findViewById(R.id.report_send);
		reportSendButton.setOnClickListener(this);
		// The fourth argument makes the report popup focusable, so it takes touches and keys while
		// it is open.
		reportPopup = new PopupWindow(reportView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside or the back key close it.
		reportPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		reportPopup.setOutsideTouchable(true);
		reportPopup.setOnDismissListener(new DiscountsDetailPopupDismissListener(this));

		// The whole award view clicks back to onClick, whose popup_award case dismisses the popup.
		// This works only if the layout's root carries that id.
		View awardView = inflater.inflate(R.layout.popup_discount_award, null);
		awardView.setOnClickListener(this);
		hideContentView = (TextView) awardView.findViewById(R.id.hide_content);
		// Not focusable, unlike the report popup. It closes on a tap on its own view or a touch
		// outside.
		awardPopup = new PopupWindow(awardView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		awardPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		awardPopup.setOutsideTouchable(true);
	}

	/**
	 * Fetches the discount under action 1.
	 */
	void loadDetail() {
		// If a put fails, the exception is printed and the request is still sent with whatever
		// keys were added.
		JSONObject object = new JSONObject();
		try {
			object.put("serviceFunction", "findShFavorable");
			object.put("id", goodsId);
			object.put("phoneNo", new PhoneNumberHelper(this).getPhoneNumber().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The check keeps the dialog from being shown twice when requests overlap.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		PostRequestTask task = new PostRequestTask(this, 1, new DiscountsResponseListener(this));
		// The third argument is unused here. GoodsDetail passes a mode in this position.
		task.execute("secondhandService", object, null);
	}

	/**
	 * Shows the discount returned by findShFavorable. imgUrls become the thumbnail row; each
	 * picture is cached under /sdcard/talnorix/images/ by the name after its last slash, where
	 * DiscountsDetailThumbnailListener reads it for the big picture.
	 */
	void bindDetail(JSONObject detail, String[] imgUrls) throws JSONException {
		// Each getX throws when its key is missing, and the exception leaves the method. Fields
		// assigned before that point keep their new values.
		brief = detail.getString("brief");
		hiddenContent = detail.getString("hiddenContent");
		awardTotal = detail.getInt("awardTotal");
		awarded = detail.getBoolean("awarded");
		imageUrls = imgUrls;

		briefView.setText(linkText(brief));
		briefView.setMovementMethod(LinkMovementMethod.getInstance());
		typeView.setText(detail.getString("typeName") + "  " + detail.getString("lineTypeName"));
		timeView.setText(detail.getString("startTime"));
		rewardView.setText(awardTotal + " (富米)");
		commentNumView.setText(detail.getInt("commentNum") + " 条评论");

		// Clearing first keeps a second bind from adding a second row of thumbnails.
		thumbnailLayout.removeAllViews();
		// Converts dp to pixels. At density 2.0, a thumbnail is 160 px square with 8 px side
		// margins.
		float density = getResources().getDisplayMetrics().density;
		int size = (int) (80 * density);
		int margin = (int) (4 * density);
		for (int i = 0; i < imgUrls.length; i++) {
			String url = imgUrls[i];
			String fileName = url.substring(url.lastIndexOf('/') + 1);
			ImageView thumbnail = new ImageView(this);
			thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The listener reads the index back from the tag.
			thumbnail.setTag(Integer.valueOf(i));
			thumbnail.setOnClickListener(new DiscountsDetailThumbnailListener(this));
			File cached = new File("/sdcard/talnorix/images/" + fileName);
			if (cached.exists()) {
				// A cached picture is decoded right away.
				thumbnail.setImageBitmap(loadBitmap(cached.getPath()));
			} else {
				thumbnail.setImageResource(R.drawable.empty_photo);
				// Otherwise a placeholder shows while the download task receives the URL, the
				// cache name and the view to fill.
				new ImageDownloadTask().execute(url, fileName, thumbnail);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(margin, 0, margin, 0);
			thumbnailLayout.addView(thumbnail, params);
		}
	}

	/**
	 * Makes every web address in the text clickable. LinkSpan drops the first character of its
	 * text, so the address goes in behind a space.
	 */
	private SpannableString linkText(String text) {
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = LINK_PATTERN.matcher(text);
		while (matcher.find()) {
			spannable.setSpan(new LinkSpan(this, " " + matcher.group()), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/**
	 * Decodes a cached picture; null when the file is not there (yet).
	 */
	Bitmap loadBitmap(String filePath) {
		return BitmapFactory.decodeFile(filePath);
	}

	/**
	 * The share button appears once the discount is shown; it shares the brief.
	 */
	void setupShare() {
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(this);
	}

	/**
	 * Runs under action 3. It shows no loading dialog and sends no phone number.
	 */
	void loadComments() {
		JSONObject object = new JSONObject();
		try {
			object.put("serviceFunction", "findShCommentList");
			object.put("goodsId", goodsId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PostRequestTask task = new PostRequestTask(this, 3, new DiscountsResponseListener(this));
		task.execute("secondhandService", object, null);
	}

	/**
	 * A new adapter is made on every call. detail is set before setAdapter so that getView can
	 * reach this activity.
	 */
	void showComments() {
		CommentListAdapter adapter = new CommentListAdapter();
		adapter.detail = this;
		commentList.setAdapter(adapter);
	}

	/**
	 * Input is trimmed first, so text that is only spaces is rejected with an alert and sends
	 * nothing.
	 */
	private void addComment() {
		String content = commentEditText.getText().toString().trim();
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
		PostRequestTask task = new PostRequestTask(this, 4, new DiscountsResponseListener(this));
		task.execute("secondhandService", object, null);
	}

	/**
	 * Fetches the report reasons under action 5; the listener fills reportAdapter and opens
	 * reportPopup.
	 */
	void loadReportTypes() {
		JSONObject object = new JSONObject();
		try {
			object.put("serviceFunction", "findShReportTypeList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		PostRequestTask task = new PostRequestTask(this, 5, new DiscountsResponseListener(this));
		task.execute("secondhandService", object, null);
	}

	/**
	 * Sends the ticked reasons, comma-joined, under action 7. Nothing is sent without a reason.
	 */
	void sendReport() {
		if (selectedReportTypes.size() == 0) {
			CommonUtils.showAlertDialog(this, "请选择举报原因");
			return;
		}
		// The ticked items are joined by their string form. For example, ticked reasons 2 and 5
		// give "2,5".
		StringBuilder reasons = new StringBuilder();
		for (int i = 0; i < selectedReportTypes.size(); i++) {
			if (i > 0) {
				reasons.append(",");
			}
			reasons.append(selectedReportTypes.get(i));
		}
		JSONObject object = new JSONObject();
		try {
			object.put("serviceFunction", "addShReport");
			object.put("goodsId", goodsId);
			object.put("phoneNo", new PhoneNumberHelper(this).getPhoneNumber().toString());
			object.put("reasons", reasons.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		PostRequestTask task = new PostRequestTask(this, 7, new DiscountsResponseListener(this));
		task.execute("secondhandService", object, null);
	}

	/**
	 * Asks the server what a reward costs under action 6; the listener then asks for confirmation.
	 */
	void checkAward() {
		JSONObject object = new JSONObject();
		try {
			object.put("serviceFunction", "findShAwardParam");
			object.put("goodsId", goodsId);
			object.put("phoneNo", new PhoneNumberHelper(this).getPhoneNumber().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		PostRequestTask task = new PostRequestTask(this, 6, new DiscountsResponseListener(this));
		task.execute("secondhandService", object, null);
	}

	/**
	 * Rewards the publisher with amount fumi under action 2 (called by RewardConfirmListener).
	 */
	void addAward(int amount) {
		JSONObject object = new JSONObject();
		try {
			object.put("serviceFunction", "addShAward");
			object.put("goodsId", goodsId);
			object.put("phoneNo", new PhoneNumberHelper(this).getPhoneNumber().toString());
			// The amount is sent as a JSON number, not as text.
			object.put("amount", amount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		PostRequestTask task = new PostRequestTask(this, 2, new DiscountsResponseListener(this));
		task.execute("secondhandService", object, null);
	}

	@Override
	public void onClick(View clickedView) {
		// One listener serves the activity's own views and the views inside both popups, told
		// apart by id.
		switch (clickedView.getId()) {
		case R.id.home_bt_back:
			finish();
			break;
		case R.id.home_bt_share:
			// Hands the brief to whichever app the user picks from the system chooser.
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			send.putExtra(Intent.EXTRA_TEXT, brief);
			startActivity(Intent.createChooser(send, "分享到"));
			break;
		case R.id.discount_reward:
			// Once rewarded, the hidden content is shown again without another reward.
			if (awarded) {
				hideContentView.setText(hiddenContent);
				awardPopup.showAsDropDown(backBar);
			} else {
				// A reward is never sent from here. checkAward asks for the cost first.
				checkAward();
			}
			break;
		case R.id.discount_report:
			// The report popup opens only after the reasons have loaded.
			loadReportTypes();
			break;
		case R.id.report_send:
			sendReport();
			break;
		case R.id.discount_comment:
			// This only reveals the input and focuses it. Sending is a separate tap.
			commentInputLayout.setVisibility(View.VISIBLE);
			commentEditText.requestFocus();
			break;
		case R.id.comment_send:
			addComment();
			break;
		case R.id.popup_award:
			awardPopup.dismiss();
			break;
		case R.id.discount_big_image_layout:
			bigImageLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_discounts_detail);
		bindViews();
		initPopups();
		// goodsId is read before the two requests below, which both send it.
		goodsId = getIntent().getStringExtra("goodsId");
		// The detail and comment requests run at the same time, and their responses may arrive in
		// either order.
		loadDetail();
		loadComments();
	}

	@Override
	protected void onDestroy() {
		// Popups still open would leak their windows.
		reportPopup.dismiss();
		awardPopup.dismiss();
		super.onDestroy();
	}
}

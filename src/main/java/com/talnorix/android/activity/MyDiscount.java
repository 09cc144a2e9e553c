/*
 * Shows one of two discount lists for the phone owner, chosen by the comeFrom extra: in "release"
 * mode onResume requests the owner's own discounts, and in "reward" mode the discounts they have
 * rewarded. Each request method builds a JSON body naming a serviceFunction, adds the phone number
 * or a record id, and runs a PostRequestTask on secondhandService with a DiscountListCallback.
 * parseAwards and parseMineAwards turn a returned array into the shared items list. onCreate must
 * set comeFrom and bind the views before onResume reads them.
 */
package com.talnorix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnorix.android.R;
import com.talnorix.android.model.DiscountInfo;
import com.talnorix.android.network.PostRequestTask;
import com.talnorix.android.util.PhoneNumberHelper;
import com.talnorix.android.view.widget.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我发布的优惠,打赏过的等
 */
public class MyDiscount extends BaseActivity implements View.OnClickListener {
	
	private TextView titleView, tipView;
	private ImageView backButton, actionButton;
	private Button goButton;
	boolean loaded;
	String comeFrom;
	PullToRefreshListView listView;
	DiscountAdapter adapter;
	DiscountListAdapter discountListAdapter;
	
	/**
	 * Rebuilt from scratch by each parse call; month, day and selected are filled only by
	 * parseMineAwards.
	 */
	ArrayList<DiscountInfo> items = new ArrayList<DiscountInfo>();
	/**
	 * Parallel to items while parseMineAwards runs: entry i is the two-digit month followed by the
	 * two-digit day of row i, four characters in all.
	 */
	private ArrayList<String> monthKeys = new ArrayList<String>();
	View emptyView = null;
	
	/**
	 * Unlike the other requests, this one does not show loadingDialog; onResume passes an empty
	 * page index for the first load.
	 */
	final void loadAwardPage(String pageIndex) {
		JSONObject object = new JSONObject();
		try {
			object.put("serviceFunction", "findShAwardFavorablePage");
			// If a put fails, the exception is only printed and the request is still sent with
			// whatever keys were already added.
			object.put("phoneNo", new PhoneNumberHelper(this).getPhoneNumber().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PostRequestTask task = new PostRequestTask(this, 5, new DiscountListCallback(this));
		task.execute("secondhandService", object, pageIndex);
	}
	
	private void bindViews(){
		titleView = (TextView) findViewById(R.id.home_title);
		backButton = (ImageView) findViewById(R.id.home_bt_back);
		backButton.setOnClickListener(this);
		tipView = (TextView) findViewById(R.id.no_release_tip);
		goButton = (Button) findViewById(R.id.btnGo);
		goButton.setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.mySellBuyLV);
		// The long-click listener is set once here for both modes, while the item-click listener
		// is chosen per mode in onResume.
		listView.setOnItemLongClickListener(new DiscountItemLongClickListener(this));
		listView.setOnRefreshListener(new DiscountRefreshListener(this));
	}
	
	/**
	 * position travels as the task's third argument in place of a page index. The dialog is shown
	 * only if it is not already up, so overlapping requests share one dialog.
	 */
	public void hideAward(String recordId, int position) {
		JSONObject object = new JSONObject();
		try {
			object.put("serviceFunction", "hideShAward");
			object.put("id", recordId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		PostRequestTask task = new PostRequestTask(this, 3, new DiscountListCallback(this));
		task.execute("secondhandService", object, position);	
	}
	
	/**
	 * Fills one DiscountInfo per row, thumbnailAddr going to thumbnailUrl. A missing key throws
	 * JSONException after items was already cleared.
	 */
	public void parseAwards(JSONArray array) throws JSONException {
		items.clear();		
		for (int index = 0; index < array.length(); index++) {
			JSONObject item = array.getJSONObject(index);
			DiscountInfo info = new DiscountInfo();
			info.setId(item.getString("id"));
			info.setGoodsId(item.getString("goodsId"));
			info.setThumbnailUrl(item.getString("thumbnailAddr"));
			info.setBrief(item.getString("brief"));
			info.setStatus(item.getString("status"));
			
			// awardTotal and commentNum are read with getInt, so a value that is not numeric
			// throws JSONException.
			info.setAwardTotal(item.getInt("awardTotal"));
			info.setCommentNum(item.getInt("commentNum"));
			items.add(info);
		}
	}

	public void loadMineAwards(String pageIndex){
		JSONObject object = new JSONObject();
		try {
			object.put("serviceFunction", "findShMineFavorablePage");
			object.put("phoneNo", new PhoneNumberHelper(this).getPhoneNumber().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		PostRequestTask task = new PostRequestTask(this, 1, new DiscountListCallback(this));
		task.execute("secondhandService", object, pageIndex);
	}
	
	public void unvalidateGood(String goodId, int position) {
		JSONObject object = new JSONObject();
		try {
			object.put("serviceFunction", "shGoodUnvalid");
			object.put("id", goodId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		PostRequestTask task = new PostRequestTask(this, 4, new DiscountListCallback(this));
		task.execute("secondhandService", object, position);	
	}
	
	/**
	 * Besides filling items, it records each row's month and day from startTime and sets selected
	 * to mark where groups start. An empty array makes monthKeys.get(0) throw
	 * IndexOutOfBoundsException after both lists were cleared.
	 */
	public void parseMineAwards(JSONArray array)
			throws JSONException {
		items.clear();
		monthKeys.clear();
		for (int index = 0; index < array.length(); index++) {
			JSONObject item = array.getJSONObject(index);
			DiscountInfo info = new DiscountInfo();
			info.setId(item.getString("id"));
			info.setThumbnailUrl(item.getString("thumbnailAddr"));
			info.setBrief(item.getString("brief"));
			info.setStatus(item.getString("status"));
			info.setAwardTotal(item.getInt("awardTotal"));
			info.setCommentNum(item.getInt("commentNum"));
			// startTime must be shaped like yyyy-MM-dd: characters 5–6 give the month and 8–9 the
			// day. A string shorter than ten characters throws StringIndexOutOfBoundsException.
			String date = item.getString("startTime");
			String theMonth = date.substring(5,7);
			String theDay = date.substring(8, 10);
			// month carries the two-digit month and day the two-digit day, each with any leading
			// zero kept.
			info.month = theMonth;
			info.day = theDay;
			monthKeys.add(theMonth+theDay);
			items.add(info);
		}
		// A row starts a new group only when its key differs from the row just before it. Keys X,
		// X, Y, X give true, false, true, true, and the key carries no year.
		String previousKey = monthKeys.get(0);
		items.get(0).selected = true;
		for(int i=1; i<monthKeys.size(); i++){
			String key = monthKeys.get(i);
			if(previousKey.equals(key)){
				items.get(i).selected = false;
			}else{
				items.get(i).selected = true;
				previousKey = key;
			}
			Log.i("随手淘","i"+i+"|"+items.get(i).selected);
		}
	}
	
	/**
	 * Parses the two-digit month string, so "07" becomes 7 and yields 七月. Values outside 1–12
	 * return an empty string, and text that is not a number throws NumberFormatException.
	 */
	String monthName(String month){
		String theMonth = "";
		switch(Integer.parseInt(month)){
		case 1 :
			theMonth = "一月";
			break;
		case 2 :
			theMonth = "二月";
			break;
		case 3 :
			theMonth = "三月";
			break;
		case 4:
			theMonth = "四月";
			break;
		case 5:
			theMonth = "五月";
			break;
		case 6:
			theMonth = "六月";
			break;
		case 7:
			theMonth = "七月";
			break;
		case 8:
			theMonth = "八月";
			break;
		case 9:
			theMonth = "九月";
			break;
		case 10:
			theMonth = "十月";
			break;
		case 11:
			theMonth = "十一月";
			break;
		case 12:
			theMonth = "十二月";
			break;
		default:
			break;
		}
		return theMonth;
	}

	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case R.id.home_bt_back:
			finish();
			break;
		// In both branches the activity finishes, which removes it from the back stack.
		case R.id.home_bt_action:
			if("release".equals(comeFrom)){
				Intent goRelease = new Intent(this, ReleaseDiscounts.class);
				startActivity(goRelease);
			}
			finish();
			break;
		case R.id.btnGo:
			if("release".equals(comeFrom)){
				Intent goRelease = new Intent(this, ReleaseDiscounts.class);
				startActivity(goRelease);
			}else{
				// Outside release mode, it opens MainActivity with comeFrom set to "discount".
				Intent intent2discount = new Intent(this, MainActivity.class);
				intent2discount.putExtra("comeFrom", "discount");
				startActivity(intent2discount);
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mysellbuy);
		bindViews();
		// getExtras() must be non-null here. Any value other than release or reward leaves
		// onResume loading nothing and setting no item-click listener.
		comeFrom = getIntent().getExtras().getString("comeFrom");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		new DiscountImageCleanTask(this).execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so each return to the activity reloads the first page.
		if("release".equals(comeFrom)){
			// The action button gets its click listener only in this branch.
			actionButton = (ImageView) findViewById(R.id.home_bt_action);
			actionButton.setImageResource(R.drawable.bt_title_addition);
			actionButton.setOnClickListener(this);
			loadMineAwards("");//加载自己发起的优惠信息
			
			titleView.setText("优惠-我发布的");
			tipView.setText("亲！有好东西要积极分享哦");
			goButton.setText("现在发布");
			listView.setOnItemClickListener(new ReleaseItemClickListener(this));
		}else if("reward".equals(comeFrom)){
			loadAwardPage("");//加载自己打赏过的优惠信息
			
			titleView.setText("优惠-我打赏过的");
			tipView.setText("施主！钱财乃身外之物，打赏点嘛");
			goButton.setText("去打赏");
			listView.setOnItemClickListener(new RewardItemClickListener(this));
		}
	}
	
}

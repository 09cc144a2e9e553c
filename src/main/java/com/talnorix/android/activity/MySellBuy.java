/*
 * Shows either the owner's own second-hand goods (comeFrom "release") or their collected goods
 * (comeFrom "favor"), loading the list in onResume. Each request method builds a JSON body naming
 * a serviceFunction and runs a PostRequestTask on secondhandService with a SellBuyResponseHandler.
 * The third argument is a page index, a list position or null. parseGoods and parseMineGoods
 * rebuild the shared items list from a returned array. onCreate binds views, reads comeFrom and
 * fixes the item-click listener; onResume picks the long-click listener by mode.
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
import com.talnorix.android.model.GoodsInfo;
import com.talnorix.android.network.PostRequestTask;
import com.talnorix.android.util.PhoneNumberHelper;
import com.talnorix.android.view.widget.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我发布的二手物品和收藏的物品
 */
public class MySellBuy extends BaseActivity implements View.OnClickListener{
	
	private TextView titleView, tipView;
	private ImageView backButton, actionButton;
	private Button goButton;
	boolean loaded;
	String comeFrom;
	PullToRefreshListView listView;
	FavorAdapter adapter;
	LaunchAdapter launchAdapter;
	/**
	 * Cleared and refilled by whichever parse method runs last; only parseMineGoods sets month,
	 * day and selected.
	 */
	ArrayList<GoodsInfo> items = new ArrayList<GoodsInfo>();
	/**
	 * While parseMineGoods runs, entry i is the month-plus-day key of items row i.
	 */
	private ArrayList<String> monthKeys = new ArrayList<String>();
	View emptyView = null;
	
	/**
	 * Requests one good by id with showType true. null stands in the third argument, since there
	 * is neither a page nor a position.
	 */
	final void loadGoodDetail(String secondHandId) {
		JSONObject object = new JSONObject();
		try {
			object.put("serviceFunction", "findShGood");
			object.put("id", secondHandId);
			// A failed put is only printed, and the request still goes out with the keys added so
			// far.
			object.put("phoneNo", new PhoneNumberHelper(this).getPhoneNumber().toString());
			object.put("showType", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		PostRequestTask task = new PostRequestTask(this, 5, new SellBuyResponseHandler(this));
		task.execute("secondhandService", object, null);
	}
	
	/**
	 * Unlike loadMineGoods, this does not show loadingDialog before the request starts.
	 */
	final void loadCollectList(String pageIndex) {
		JSONObject object = new JSONObject();
		try {
			object.put("serviceFunction", "findShCollectList");
			object.put("phoneNo", new PhoneNumberHelper(this).getPhoneNumber().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PostRequestTask task = new PostRequestTask(this, 6, new SellBuyResponseHandler(this));
		task.execute("secondhandService", object, pageIndex);
	}
	
	/**
	 * Sets no item-click or long-click listener; onCreate and onResume add those once bindViews
	 * has assigned listView.
	 */
	private void bindViews(){
		titleView = (TextView) findViewById(R.id.home_title);
		
		goButton = (Button) findViewById(R.id.btnGo);
		goButton.setOnClickListener(this);
		
		backButton = (ImageView) findViewById(R.id.home_bt_back);
		backButton.setOnClickListener(this);
		tipView = (TextView) findViewById(R.id.no_release_tip);
		
		listView = (PullToRefreshListView) findViewById(R.id.mySellBuyLV);
		listView.setOnRefreshListener(new SellBuyRefreshListener(this));
	}

	/**
	 * position is passed as the task's third argument. Request code 7 and the shared handler carry
	 * the reply.
	 */
	public void putAwayGood(String goodId, int position) {
		JSONObject object = new JSONObject();
		try {
			object.put("serviceFunction", "shGoodPutAway");
			object.put("id", goodId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		PostRequestTask task = new PostRequestTask(this, 7, new SellBuyResponseHandler(this));
		task.execute("secondhandService", object, position);
	}
	
	/**
	 * Fills one GoodsInfo per collected row: the row's id is the collect id, status the sale
	 * status, and price is read as long. A missing key throws JSONException after items was cleared.
	 */
	public void parseGoods(JSONArray array) throws JSONException {
		items.clear();		
		for (int index = 0; index < array.length(); index++) {
			JSONObject item = array.getJSONObject(index);
			GoodsInfo info = new GoodsInfo();
			info.setGoodsId(item.getString("goodsId"));
			info.setThumbnailAddr(item.getString("thumbnailAddr"));
			info.setBrief(item.getString("brief"));
			// price is read with getLong, so a price that is not numeric throws JSONException and
			// stops the whole parse.
			info.setPrice(item.getLong("price"));	
			info.setDisHours(item.getString("disHours"));	
			info.setCollectId(item.getString("id"));
			info.setSaleStatus(item.getString("status"));					
			items.add(info);
		}
	}
	
	public void loadMineGoods(String pageIndex){
		JSONObject object = new JSONObject();
		try {
			object.put("serviceFunction", "findMineShGoodsList");
			object.put("phoneNo", new PhoneNumberHelper(this).getPhoneNumber().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		PostRequestTask task = new PostRequestTask(this, 1, new SellBuyResponseHandler(this));
		task.execute("secondhandService", object, pageIndex);
	}
	
	/**
	 * Takes the collect id that parseGoods stores from the row's "id", not the goods id.
	 */
	public void deleteCollect(String collectId, int position) {
		JSONObject object = new JSONObject();
		try {
			object.put("serviceFunction", "delShCollect");
			object.put("id", collectId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		PostRequestTask task = new PostRequestTask(this, 3, new SellBuyResponseHandler(this));
		task.execute("secondhandService", object, position);
	}
	
	/**
	 * Differs from parseGoods: the goods id comes from id rather than goodsId, viewNum is kept, and
	 * the collect id stays unset. An empty array makes monthKeys.get(0) throw IndexOutOfBoundsException.
	 */
	public void parseMineGoods(JSONArray array) throws JSONException {
		items.clear();
		monthKeys.clear();
		for (int index = 0; index < array.length(); index++) {
			JSONObject item = array.getJSONObject(index);
			GoodsInfo info = new GoodsInfo();
			info.setGoodsId(item.getString("id"));
			info.setThumbnailAddr(item.getString("thumbnailAddr"));
			info.setBrief(item.getString("brief"));
			info.setViewNum(item.getLong("viewNum"));
			info.setDisHours(item.getString("disHours"));	
			info.setSaleStatus(item.getString("status"));
			
			// startTime must look like yyyy-MM-dd: substring(5,7) takes the month and
			// substring(8,10) the day. Anything shorter than ten characters throws
			// StringIndexOutOfBoundsException.
			String date = item.getString("startTime");
			String theMonth = date.substring(5,7);
			String theDay = date.substring(8, 10);
			// month carries the two-digit month and day the two-digit day.
			info.month = theMonth;
			info.day = theDay;
			monthKeys.add(theMonth+theDay);
			// This logs selected before the run pass below assigns it, so it prints whatever value
			// a new GoodsInfo starts with.
			Log.i("随手淘",String.valueOf(info.selected));
			items.add(info);
		}
		
		// selected marks the first item of each run of equal month-plus-day keys: A, A, B gives
		// true, false, true. Only neighbours are compared, and the key has no year.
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
	 * "03" parses to 3 and returns 三月. A number outside 1–12 returns an empty string, and text
	 * that is not a number throws NumberFormatException.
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

	/**
	 * Uses the same serviceFunction and request code 4 as the discount screen, but with this
	 * screen's handler.
	 */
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
		PostRequestTask task = new PostRequestTask(this, 4, new SellBuyResponseHandler(this));
		task.execute("secondhandService", object, position);	
	}
	
	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case R.id.home_bt_back:
			finish();
			break;
		// The listener for this button is attached only in onResume's release branch.
		case R.id.home_bt_action:
			if("release".equals(comeFrom)){
				Intent goRelease = new Intent(this, ReleaseGoods.class);
				startActivity(goRelease);
			}
			finish();
			break;
		case R.id.btnGo:
			if("release".equals(comeFrom)){
				Intent goRelease = new Intent(this, ReleaseGoods.class);
				startActivity(goRelease);
			}else{
				// Unlike the discount screen, MainActivity is opened here without a comeFrom
				// extra.
				Intent goMain = new Intent(this, MainActivity.class);
				startActivity(goMain);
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
		// Throws if the launching Intent carries no extras. A comeFrom other than release or favor
		// makes onResume load nothing.
		comeFrom = getIntent().getExtras().getString("comeFrom");
		// One item-click listener serves both modes, unlike the discount screen, which picks one
		// per mode.
		listView.setOnItemClickListener(new SellBuyItemClickListener(this));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The image clean task starts after super.onDestroy has returned.
		new SellBuyImageCleanTask(this).execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the screen fetches the first page again.
		if("release".equals(comeFrom)){
			actionButton = (ImageView) findViewById(R.id.home_bt_action);
			actionButton.setImageResource(R.drawable.bt_title_addition);
			actionButton.setOnClickListener(this);
			loadMineGoods("");
			
			titleView.setText("交易-我发起的");
			tipView.setText("亲！还没有信息哦");
			goButton.setText("现在发布");
			// Release mode uses SellBuyLongClickListener, while favor mode uses
			// SellBuyItemLongClickListener, so long presses act differently per list.
			listView.setOnItemLongClickListener(new SellBuyLongClickListener(this));
		}else if("favor".equals(comeFrom)){
			loadCollectList("");
			
			titleView.setText("交易-我的收藏");
			tipView.setText("亲！还没有收藏信息哦");
			goButton.setText("去看看");
			listView.setOnItemLongClickListener(new SellBuyItemLongClickListener(this));
		}
	}
	
}

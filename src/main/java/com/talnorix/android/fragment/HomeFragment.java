/*
 * Drives the home screen, which switches between a waterfall list of hot goods and a
 * pull-to-refresh list of nearby goods, both filtered by selectedTypeId when it is not empty.
 * onActivityCreated sets appContext, wires views and listener objects, starts location, then sends
 * the first requests, in that order. Hot pages come from GoodsListTask using hotPage; nearby pages
 * come from PostRequestTask using nearPage and the stored coordinates. The listener classes in
 * this package hold the fragment and read or change its package-private fields. Category buttons
 * are styled from parallel arrays indexed by category id minus one.
 */
package com.talnorix.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.talnorix.android.R;
import com.talnorix.android.activity.MainActivity;
import com.talnorix.android.activity.ReleaseGoods;
import com.talnorix.android.model.GoodsInfo;
import com.talnorix.android.network.PostRequestTask;
import com.talnorix.android.util.CommonUtils;
import com.talnorix.android.util.DensityUtil;
import com.talnorix.android.util.PhoneNumberHelper;
import com.talnorix.android.util.image.ImageLoader;
import com.talnorix.android.view.waterfallsflow.XListViewListener;
import com.talnorix.android.view.waterfallsflow.XListView;
import com.talnorix.android.view.widget.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页Fragment，显示商品列表信息
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,
		XListViewListener {
	/**
	 * Static, so it is shared by every HomeFragment instance and outlives any single fragment.
	 */
	static String todayAddCount = "";
	/**
	 * Not used for paging: the nearby list pages with nearPage, which is compared with totalPages
	 * when the list is scrolled to its end.
	 */
	int pageIndex = 1;
	XListView hotListView = null; // 最热列表
	IndexGoodsAdapter hotAdapter = null;

	/**
	 * Raw list handed to HomeCategoryAdapter; its size decides whether the category button calls
	 * loadCategories.
	 */
	ArrayList categories = new ArrayList();
	private RelativeLayout menuLayout; // 分类菜单
	private ImageView classifyButton; // 分类按钮
	private ImageView entryButton; // 入口
	ImageView gotoTopButton; // 回到顶部
	private TextView titleText; // 标题
	Context appContext;
	private RelativeLayout hotListLayout; // 热门商品按钮
	private RelativeLayout nearListLayout; // 附近商品按钮
	/**
	 * Page number of the hot list, starting at 1; reset to 1 on initial load and refresh, and
	 * increased by onLoadMore.
	 */
	private int hotPage = 1;
	/**
	 * Created in onActivityCreated with load style 2; loadHotGoods checks its status before
	 * building a new task.
	 */
	private GoodsListTask hotTask = null;
	String todayMonth = "";
	String todayDay = "";
	/**
	 * Category filter sent as typeId by every goods request; empty means no filter, and onDestroy
	 * clears it.
	 */
	String selectedTypeId = "";
	/**
	 * Filled by parseNearGoods, which only appends, so an empty list means nothing has loaded yet
	 * and the nearby tab then triggers a first load.
	 */
	ArrayList nearGoods = new ArrayList();
	/**
	 * Start at 0 and are sent unchanged as latitude and longitude by loadNearGoods.
	 */
	double latitude = 0;
	double longitude = 0;
	PullToRefreshListView nearListView;
	public LocationClient locationClient = null;
	/**
	 * Built with this fragment at field initialization; registered in startLocation and
	 * unregistered in onDestroy.
	 */
	public BDLocationListener locationListener = new LocationListener(this);
	int totalPages = 0;
	View footerView = null;
	/**
	 * Page number of the nearby list, starting at 1; PullRefreshListener sets it back to 1.
	 */
	int nearPage = 1;
	ProgressBar footerProgress;
	TextView footerText;
	ImageLoader imageLoader;
	NearbyGoodsAdapter nearAdapter;
	boolean isHotTab = true; // 热门tab
	private boolean isNearTab = false; // 附近tab
	HomeCategoryAdapter categoryAdapter;
	int pendingCount = 0;
	/**
	 * Read by GoodsItemClickListener, which indexes it with the clicked list position minus one.
	 */
	LinkedList goodsList; // 热门列表中的商品
	MainActivity mainActivity;
	LinearLayout hintLayer;
	private ImageView hotIcon;
	private ImageView nearIcon;
	private TextView hotText;
	private TextView nearText;
	/**
	 * Six entries in the order free, life, book, digital, job, all; categoryOnIcons,
	 * categoryBackgrounds and categoryColors keep the same order, so one index picks matching
	 * values.
	 */
	private int[] categoryOffIcons = { R.drawable.ic_category_free_off,
			R.drawable.ic_category_life_off, R.drawable.ic_category_book_off,
			R.drawable.ic_category_digital_off,
			R.drawable.ic_category_job_off, R.drawable.ic_category_all_off };
	private int[] categoryOnIcons = { R.drawable.ic_category_free_on,
			R.drawable.ic_category_life_on, R.drawable.ic_category_book_on,
			R.drawable.ic_category_digital_on, R.drawable.ic_category_job_on,
			R.drawable.ic_category_all_on };
	private int[] categoryBackgrounds = { R.drawable.bg_categoryfree_on,
			R.drawable.bg_categorylife_on, R.drawable.bg_categorybook_on,
			R.drawable.bg_categorydigital_on, R.drawable.bg_categoryjob_on,
			R.drawable.bg_categoryall_on };
	private String[] categoryColors = { "#D07CF3", "#F77A4F", "#FD9800",
			"#FA6567", "#2DABDA", "#C066A6" };
	/**
	 * Ids 1 to 6; as final ints with initializers they are compile-time constants, which lets
	 * highlightCategory use them as case labels.
	 */
	private final int categoryFree = 1;
	private final int categoryLife = 2;
	private final int categoryBook = 3;
	private final int categoryDigital = 4;
	private final int categoryJob = 5;
	private final int categoryAll = 6;
	String lastSelectedTypeId = ""; // 上次选中的分类

	/**
	 * 安装控件，然后加载最新的商品数据
	 */

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set before setupViews, which passes it to the adapters, the image loader and the footer
		// inflation.
		appContext = getActivity().getApplication();
		hotTask = new GoodsListTask(this, getActivity()
				.getApplicationContext(), 2);
		// Must be assigned before setupViews, which hands this same list to HomeCategoryAdapter.
		categories = new ArrayList();
		// Views must exist before loadInitialData, which uses hotListView, hotAdapter and
		// imageLoader.
		setupViews();
		startLocation();
		loadInitialData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View rootView = inflater
				.inflate(R.layout.fragment_index, container, false);
		return rootView;
	}

	private void setupViews() {
		// Looked up in the activity's layout, not in this fragment's view.
		menuLayout = (RelativeLayout) getActivity().findViewById(
				R.id.relayout_menu);
		classifyButton = (ImageView) getView().findViewById(
				R.id.home_bt_classify);
		classifyButton.setOnClickListener(this);
		entryButton = (ImageView) getView().findViewById(R.id.home_bt_entry);
		entryButton.setOnClickListener(this);
		gotoTopButton = (ImageView) getView().findViewById(R.id.img_goto_top);
		gotoTopButton.setOnClickListener(this);
		hotIcon = (ImageView) getView().findViewById(R.id.iv_hotlist);
		nearIcon = (ImageView) getView().findViewById(R.id.iv_nearlist);
		hotText = (TextView) getView().findViewById(R.id.tv_hotlist);
		nearText = (TextView) getView().findViewById(R.id.tv_nearlist);
		titleText = (TextView) getView().findViewById(R.id.home_title);
		titleText.setText("随手淘");
		hotListLayout = (RelativeLayout) getView().findViewById(
				R.id.relayout_hotlist);
		hotListLayout.setOnClickListener(this);
		nearListLayout = (RelativeLayout) getView().findViewById(
				R.id.relayout_nearlist);
		nearListLayout.setOnClickListener(this);

		hotListView = (XListView) getView().findViewById(R.id.xlistview);
		hotListView.setSelector(R.drawable.item_bg);
		hotListView.setPullLoadEnable(true);
		hotListView.setXListViewListener(this);
		hotListView.setOnItemClickListener(new GoodsItemClickListener(this)); // 商品列表项目单击事件
		hotListView.setOnScrollListener(new WaterfallScrollListener(this));
		// Created here but attached to hotListView only in loadInitialData.
		hotAdapter = new IndexGoodsAdapter(this, appContext, hotListView);

		imageLoader = new ImageLoader(appContext, 240);
		imageLoader.setLoadingImage(R.drawable.empty_photo);
		nearListView = (PullToRefreshListView) getView().findViewById(
				R.id.pulllistview_nearby);
		// Inflated with no parent, then added as the nearby list's footer below, with its progress
		// bar hidden at first.
		footerView = LayoutInflater.from(appContext).inflate(
				R.layout.list_footer, null);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.progressBar1);
		footerProgress.setVisibility(View.GONE);
		footerText = (TextView) footerView.findViewById(R.id.textView1);
		nearListView.addFooterView(footerView);
		nearListView.setFooterDividersEnabled(false);
		nearListView
				.setOnItemClickListener(new NearbyGoodsItemClickListener(this));
		nearListView.setOnRefreshListener(new PullRefreshListener(this)); // 设置下拉进行监听事件
		nearListView.setOnScrollListener(new NearbyLoadMoreScrollListener(this)); // 触摸listview,活动要滚动时的事件
		nearAdapter = new NearbyGoodsAdapter(this);
		nearListView.setAdapter(nearAdapter);
		// Shares the same categories list object assigned in onActivityCreated.
		categoryAdapter = new HomeCategoryAdapter(this, appContext, categories);
		mainActivity = (MainActivity) getActivity();
		hintLayer = (LinearLayout) getView().findViewById(R.id.hint_layer);
	}

	/**
	 * 显示分类信息
	 */

	private void showCategories() {
		// The adapter is handed to MainActivity before the menu is shown.
		mainActivity.setCategoryAdapter(categoryAdapter);
		mainActivity.showCategoryMenu(); // 显示分类列表
	}

	/**
	 * 定位
	 */

	private void startLocation() {
		// 定位初始化
		locationClient = new LocationClient(appContext);
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy); // 设置定位模式
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向
		locationClient.setLocOption(option);
		locationClient.start();
		// requestLocation is called only when the client reports it has started; otherwise just a
		// debug message is logged.
		if (locationClient != null && locationClient.isStarted())
			locationClient.requestLocation();
		else
			Log.d("LocSDK3", "locClient is null or not started");
	}

	/**
	 * 加载产品类别
	 */

	public void loadCategories() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("serviceFunction", "findShGoodsTypeList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The code 4 differs from the 3 and 5 used by loadMyGoods and loadNearGoods; all three
		// post to secondhandService with a new HomeResponseHandler for this fragment.
		new PostRequestTask(appContext, 4, new HomeResponseHandler(this))
				.execute("secondhandService", jo, null);
	}

	/**
	 * 显示我提交的商品信息
	 * 
	 * @param typeId
	 *            分类id，为空时不按分类筛选
	 */
	public void loadMyGoods(String typeId) {
		JSONObject jo = new JSONObject();
		PhoneNumberHelper phoneNumberHelper = new PhoneNumberHelper(appContext);
		try {
			jo.put("serviceFunction", "findMineShGoodsInfo");
			jo.put("phoneNo", phoneNumberHelper.getPhoneNumber().toString());
			// An empty typeId leaves it out, so the server does not filter by category.
			if (!"".equals(typeId)) {
				jo.put("typeId", typeId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new PostRequestTask(appContext, 3, new HomeResponseHandler(this))
				.execute("secondhandService", jo, null);
	}

	/**
	 * 显示附近商品信息
	 * 
	 * @param loadMode
	 *            loading_more, first_loading, pull_to_refresh
	 * @param pageIndex
	 *            页码，从1开始
	 * @param typeId
	 *            分类id，为空时不按分类筛选
	 */
	public void loadNearGoods(String loadMode, int pageIndex, String typeId) {
		// When offline during a pull to refresh, the refresh indicator is ended at once; the
		// request below is still built and sent.
		if (!CommonUtils.checkNetwork(appContext)
				&& loadMode.equals("pull_to_refresh"))
			nearListView.onRefreshComplete();
		JSONObject jo = new JSONObject();
		try {
			jo.put("serviceFunction", "findShGoodsNearbyPage");
			jo.put("latitude", latitude);
			jo.put("longitude", longitude);
			jo.put("limit", 10);
			// Ten goods per page: page 1 asks from start 0, page 3 from start 20.
			jo.put("start", (pageIndex - 1) * 10);
			if (!"".equals(typeId)) {
				jo.put("typeId", typeId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// loadMode travels with the request as the third argument, where the other two posts pass
		// null.
		new PostRequestTask(appContext, 5, new HomeResponseHandler(this))
				.execute("secondhandService", jo, loadMode);
	}

	/**
	 * 重置分类按钮(之前选中的设为未选中状态)
	 */
	public void resetCategoryButtons(final ArrayList categoryList) {
		// The raw list is cast to Button, so every element must be a Button or a
		// ClassCastException stops the loop midway.
		for (Button button : (ArrayList<Button>) categoryList) {
			button.setBackgroundResource(R.drawable.bg_category_off);
			button.setTextColor(Color.WHITE);
		}
	}

	/**
	 * 把返回的附近商品加入列表
	 */
	public void parseNearGoods(JSONArray array) throws JSONException {
		// Appends to nearGoods without clearing it; a missing key makes getString or getLong throw
		// JSONException to the caller, leaving earlier items of the array already added.
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			GoodsInfo goods = new GoodsInfo();
			goods.setGoodsId(jsonObject.getString("id"));
			goods.setBrief(jsonObject.getString("brief"));
			goods.distance = jsonObject.getString("distanceStr");
			goods.setPrice(jsonObject.getLong("price"));
			goods.setThumbnailAddr(jsonObject.getString("thumbnailAddr"));
			nearGoods.add(goods);
		}
	}

	public void highlightCategory(int cid, Button button) {
		// Category id n uses index n-1 in the style arrays: id 3 gives categoryBackgrounds[2],
		// color "#FD9800" and the third on-icon. An id outside 1 to 6 leaves the button unchanged.
		switch (cid) {
		case categoryFree:
			button.setBackgroundResource(categoryBackgrounds[0]);
			button.setTextColor(Color.parseColor(categoryColors[0]));
			setCategoryOnIcon(button, 0);
			break;
		case categoryLife:
			button.setBackgroundResource(categoryBackgrounds[1]);
			button.setTextColor(Color.parseColor(categoryColors[1]));
			setCategoryOnIcon(button, 1);
			break;
		case categoryBook:
			button.setBackgroundResource(categoryBackgrounds[2]);
			button.setTextColor(Color.parseColor(categoryColors[2]));
			setCategoryOnIcon(button, 2);
			break;
		case categoryDigital:
			button.setBackgroundResource(categoryBackgrounds[3]);
			button.setTextColor(Color.parseColor(categoryColors[3]));
			setCategoryOnIcon(button, 3);
			break;
		case categoryJob:
			button.setBackgroundResource(categoryBackgrounds[4]);
			button.setTextColor(Color.parseColor(categoryColors[4]));
			setCategoryOnIcon(button, 4);
			break;
		case categoryAll:
			button.setBackgroundResource(categoryBackgrounds[5]);
			button.setTextColor(Color.parseColor(categoryColors[5]));
			setCategoryOnIcon(button, 5);
		}
	}

	public void loadHotGoods(int pageIndex, int loadStyle, String typeId) {
		if (hotTask.getStatus() != AsyncTask.Status.RUNNING) {
			GoodsListTask task = new GoodsListTask(this, appContext, loadStyle);
			String url = getString(R.string.url)
					+ "/preprocess/mobile/mobileService";
			int pageSize = 10; // 显示多少行
			JSONObject jo = new JSONObject();
			try {
				jo.put("serviceFunction", "findShGoodsList");
				if (!typeId.equals(""))
					jo.put("typeId", typeId);
				jo.put("limit", pageSize);
				// start skips earlier pages: pageIndex 2 with pageSize 10 sends start 10.
				jo.put("start", (pageIndex - 1) * pageSize);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Each call runs a new GoodsListTask; loadStyle 1 comes from initial load and refresh,
			// 2 from onLoadMore.
			task.execute(url, "secondhandService", jo);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 停止定位, so the client neither keeps updating nor holds this fragment's listener.
		locationClient.unRegisterLocationListener(locationListener);
		locationClient.stop();
		selectedTypeId = ""; // 重新进入是显示全部
		// Fixed path on external storage; deleteRecursively is handed the directory itself.
		File dir = new File("/sdcard/talnorix/images");
		deleteRecursively(dir); // 删除图片缓存文件
	}

	void deleteRecursively(File file) {
		// A directory is deleted only when its listing is null or empty; for a non-empty one each
		// entry is deleted recursively but the directory itself is left in place.
		if (file.isDirectory()) {
			File[] files = file.listFiles(); // 遍历目录下的所有文件并删除
			if (files != null && files.length != 0)
				for (int i = 0; i < files.length; i++) {
					deleteRecursively(files[i]); // 使用递归删除
				}
			else
				file.delete();
		} else
			file.delete();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 按钮单击事件处理
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case (R.id.relayout_hotlist):
			// The flag check makes a tap on the already selected tab do nothing; switching to hot
			// reloads its first page through onRefresh before the flags change.
			if (!isHotTab) {
				hotIcon.setImageResource(R.drawable.ic_home_hot_select);
				hotText.setTextColor(getResources().getColor(R.color.orange));
				nearIcon.setImageResource(R.drawable.ic_home_near_unselect);
				nearText.setTextColor(getResources().getColor(
						R.color.deep_gray));
				hotListLayout.setBackgroundResource(R.drawable.bt_home_left);
				nearListLayout.setBackgroundResource(R.drawable.bt_home_right);
				hotListView.setVisibility(View.VISIBLE);
				nearListView.setVisibility(View.GONE);
				onRefresh();
				isHotTab = true;
				isNearTab = false;
			}
			break;

		case (R.id.relayout_nearlist):
			if (!isNearTab) {

				// The nearby list loads only while still empty, using the current nearPage and
				// category; later switches reuse what was loaded.
				if (nearGoods.size() == 0)
					loadNearGoods("first_loading", nearPage, selectedTypeId);
				nearIcon.setImageResource(R.drawable.ic_home_near_select);
				nearText.setTextColor(getResources().getColor(R.color.orange));
				hotIcon.setImageResource(R.drawable.ic_home_hot_unselect);
				hotText.setTextColor(getResources().getColor(
						R.color.deep_gray));
				nearListLayout.setBackgroundResource(R.drawable.bt_home_left);
				hotListLayout.setBackgroundResource(R.drawable.bt_home_right);
				hotListView.setVisibility(View.GONE);
				nearListView.setVisibility(View.VISIBLE);
				isHotTab = false;
				isNearTab = true;

			}
			break;

		case R.id.home_bt_classify:
			// Categories are requested only while the list is empty; the menu opens right away,
			// before the asynchronous response arrives.
			if (categories.size() == 0)
				loadCategories();
			showCategories();
			break;

		case R.id.img_goto_top:
			// Jumps the hot list to its first row; WaterfallScrollListener shows and hides this
			// button.
			hotListView.setSelection(0);
			break;

		case R.id.home_bt_entry:
			intent.setClass(getActivity().getApplicationContext(),
					ReleaseGoods.class);
			startActivity(intent);
			break;
		}
	}

	void setCategoryOnIcon(Button button, int position) {
		// position must be 0 to 5, in the on-icon order.
		Drawable dr = getResources().getDrawable(
				categoryOnIcons[position]);
		// setCompoundDrawables draws with the bounds as given, so they are first set to a 38 dp
		// square converted to pixels.
		dr.setBounds(0, 0, DensityUtil.dip2px(getActivity(), 38),
				DensityUtil.dip2px(getActivity(), 38));
		button.setCompoundDrawables(null, dr, null, null);
	}

	public void setCategoryOffIcon(Button button, int position) {
		Drawable dr = getResources().getDrawable(
				categoryOffIcons[position]);
		// Same 38 dp sizing as setCategoryOnIcon, with icons from categoryOffIcons.
		dr.setBounds(0, 0, DensityUtil.dip2px(getActivity(), 38),
				DensityUtil.dip2px(getActivity(), 38));
		button.setCompoundDrawables(null, dr, null, null);
	}

	/**
	 * 显示初始信息，我的商品和商品分类
	 */

	public void loadInitialData() {
		// Sends the my-goods and category posts, then attaches hotAdapter and requests hot page 1
		// with load style 1.
		loadMyGoods(selectedTypeId);
		loadCategories();
		imageLoader.setPaused(false);
		hotListView.setAdapter(hotAdapter);
		hotPage = 1;
		loadHotGoods(hotPage, 1, selectedTypeId);
	}

	/**
	 * 刷新热门商品列表
	 */

	@Override
	public void onRefresh() {
		loadMyGoods(selectedTypeId);
		hotPage = 1;
		// A fresh adapter replaces the old one, so earlier rows are dropped before page 1 is
		// fetched again.
		hotAdapter = new IndexGoodsAdapter(this, appContext, hotListView);
		hotListView.setAdapter(hotAdapter);
		loadHotGoods(hotPage, 1, selectedTypeId);
	}

	@Override
	public void onLoadMore() {
		// The page number moves ahead before the request: the first load-more after page 1 asks
		// for page 2, start 10.
		hotPage++; // 上拉加载下一页
		loadHotGoods(hotPage, 2, selectedTypeId);
		Log.i("随手淘", hotPage + "");
	}
}

/*
 * Shows a paged list of discounts under three tabs (all, online, offline) and a category filter.
 * It holds the state that its adapters and listeners read and change: page, totalPages, the tab
 * flags, currentTypeId, selectedTypeId, discountList and typeList. Every load builds a JSON
 * request naming a service function and sends it through PostRequestTask with an action code (1
 * categories, 2 a discount page, 10 member registration) and a loading state;
 * DiscountResponseListener applies the reply. A page request asks for 10 rows starting at (page -
 * 1) * 10, so callers set page before loading.
 */
package com.talnorix.android.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnorix.android.R;
import com.talnorix.android.activity.MainActivity;
import com.talnorix.android.model.DiscountInfo;
import com.talnorix.android.network.PostRequestTask;
import com.talnorix.android.util.CommonUtils;
import com.talnorix.android.util.DensityUtil;
import com.talnorix.android.util.PhoneNumberHelper;
import com.talnorix.android.util.SharedPrefs;
import com.talnorix.android.view.widget.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * the fragment showing the list of discounts.
 *
 */
public class DiscountFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * title text
	 */
	private TextView titleText;

	/**
	 * entry button
	 */
	private ImageView entryButton;
	/**
	 * classify button
	 */
	private ImageView classifyButton;
	/**
	 * text of the tab to choose all
	 */
	private TextView allText;
	/**
	 * text of the tab to choose online
	 */
	private TextView onlineText;
	/**
	 * text of the tab to choose offline
	 */
	private TextView offlineText;

	/**
	 * list view to show data
	 */
	PullToRefreshListView listView;

	/**
	 * ArrayList to store data
	 */
	ArrayList discountList = new ArrayList();

	/**
	 * adapter for the discount list
	 */
	DiscountAdapter discountAdapter = new DiscountAdapter(this);

	/**
	 * the number of page it has
	 */
	int totalPages = 0;

	/**
	 * footer view of listview
	 */
	View footerView = null;
	/**
	 * footer text
	 */
	TextView footerText;
	/**
	 * footer view progressbar
	 */
	ProgressBar footerProgress;

	/**
	 * Hint shown when a discount reply reports zero pages, and hidden again when a later reply has
	 * pages.
	 */
	LinearLayout hintLayer;

	/**
	 * current page number
	 */
	int page = 1;

	/**
	 * the discount type id used for requests
	 */
	String currentTypeId = "";

	/**
	 * Category entries (id and name) filled by the category reply; passed as-is to
	 * CategoryAdapter, so both work on the same list.
	 */
	ArrayList typeList = new ArrayList();

	/**
	 * adapter for the category menu
	 */
	CategoryAdapter categoryAdapter;

	/**
	 * the flag to show if it is in view all or not
	 */
	boolean allSelected = true;

	/**
	 * the flag to show if it is in view offline or not
	 */
	boolean offlineSelected = false;

	/**
	 * the flag to show if it is in view online or not
	 */
	private boolean onlineSelected = false;

	/**
	 * Set in initViews by casting the hosting activity, which must therefore be a MainActivity.
	 */
	MainActivity mainActivity;

	private RelativeLayout menuLayout;

	/**
	 * all button
	 */
	private RelativeLayout allLayout;
	/**
	 * online button
	 */
	private RelativeLayout onlineLayout;
	/**
	 * offline button
	 */
	private RelativeLayout offlineLayout;
	/**
	 * drawable array contains unselected state icon reference
	 */
	private int[] offIconRes = new int[] {
			R.drawable.ic_category_life_off, R.drawable.ic_category_food_off,
			R.drawable.ic_category_digital_off,
			R.drawable.ic_category_other_off, R.drawable.ic_category_all_off };
	/**
	 * drawable array contains selected state icon reference
	 */
	private int[] onIconRes = new int[] { R.drawable.ic_category_life_on,
			R.drawable.ic_category_food_on, R.drawable.ic_category_digital_on,
			R.drawable.ic_category_other_on, R.drawable.ic_category_all_on };
	/**
	 * drawable array contains selected state background reference
	 */
	private int[] onBackgroundRes = new int[] {
			R.drawable.bg_categorylife_on, R.drawable.bg_categoryfood_on,
			R.drawable.bg_categorydigital_on, R.drawable.bg_categoryother_on,
			R.drawable.bg_categoryall_on };

	/**
	 * Parallel to onBackgroundRes and the icon arrays: index 0 to 4 matches codes 10 to 14 in
	 * applyCategoryStyle.
	 */
	private String[] categoryTextColors = new String[] { "#F77A4F", "#F971AE",
			"#FA6567", "#7FC750", "#C066A6" };

	/**
	 * Type ids compared against the parsed button tag in applyCategoryStyle; as constant variables
	 * they can serve as case labels there.
	 */
	private final int categoryLifeCode = 10;
	private final int categoryFoodCode = 11;
	private final int categoryDigitalCode = 12;
	private final int categoryOtherCode = 13;
	private final int categoryAllCode = 14;

	/***
	 * context
	 */
	Context appContext;

	/**
	 * The view that are created in this fragment
	 * 
	 * @param inflater
	 *            inflate class
	 * @param container
	 *            parent view
	 * @param savedInstanceState
	 *            state
	 * @return view created
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_discount, container, false);
	}

	/**
	 * Do some initialization work related with activity
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = getActivity().getApplicationContext();

		// initViews comes before loadInitialData because the replies and the offline-refresh path
		// use listView, the footer and categoryAdapter that initViews sets up.
		initViews();

		loadInitialData();

		// Registration is sent on every creation until a successful reply to action 10 stores
		// isRegUser as true.
		boolean isRegisted = SharedPrefs.getBoolean(getActivity(), "isRegUser", false);
		if (!isRegisted) {
			registerMember();
		}
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	/**
	 * Looks up the tab, title and menu views and wires their click listeners. It then prepares the
	 * list: a footer holding a hidden progress bar and a status text, plus item-click,
	 * pull-to-refresh and scroll listeners. The list adapter is not set here; the first page reply
	 * sets it.
	 */
	private void initViews() {
		menuLayout = (RelativeLayout) getActivity().findViewById(R.id.relayout_menu);
		allLayout = (RelativeLayout) getView().findViewById(R.id.relayout_all);
		allLayout.setOnClickListener(this);
		onlineLayout = (RelativeLayout) getView().findViewById(R.id.relayout_online);
		onlineLayout.setOnClickListener(this);
		offlineLayout = (RelativeLayout) getView().findViewById(
				R.id.relayout_offline);
		offlineLayout.setOnClickListener(this);
		allText = (TextView) getView().findViewById(R.id.tv_all);
		onlineText = (TextView) getView().findViewById(R.id.tv_online);
		offlineText = (TextView) getView().findViewById(R.id.tv_offline);

		classifyButton = (ImageView) getView().findViewById(R.id.home_bt_classify);
		classifyButton.setOnClickListener(this);

		entryButton = (ImageView) getView().findViewById(R.id.home_bt_entry);
		entryButton.setOnClickListener(this);
		titleText = (TextView) getView().findViewById(R.id.home_title);
		titleText.setText("优惠情报");

		// initialize the full list view
		listView = (PullToRefreshListView) getView().findViewById(R.id.listview);
		footerView = LayoutInflater.from(appContext).inflate(
				R.layout.list_footer, null);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.progressBar1);
		footerProgress.setVisibility(View.GONE);
		footerText = (TextView) footerView.findViewById(R.id.textView1);
		// The footer is added before any adapter is set, which older ListView versions require.
		listView.addFooterView(footerView);
		listView.setFooterDividersEnabled(false);

		listView.setOnItemClickListener(new DiscountItemClickListener(this));
		listView.setOnRefreshListener(new PullRefreshHandler(this));
		listView.setOnScrollListener(new LoadMoreScrollListener(this));

		// Built over typeList, which may still be empty; the category reply fills it and notifies
		// this adapter.
		categoryAdapter = new CategoryAdapter(this, appContext, typeList);

		mainActivity = (MainActivity) this.getActivity();

		hintLayer = (LinearLayout) getView().findViewById(R.id.hint_layer);
	}

	/**
	 * Each tab branch runs only if that tab is not already active. It highlights the tab, resets
	 * page to 1 and reloads with the current category as a pull-to-refresh, so the reply replaces
	 * the list; it then sets exactly one of the three flags. The classify button requests
	 * categories again if none have arrived, then opens the menu.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relayout_all:
			if (!allSelected) {
				allText.setTextColor(getResources().getColor(R.color.orange));
				offlineText.setTextColor(getResources().getColor(R.color.deep_gray));
				onlineText.setTextColor(getResources().getColor(R.color.deep_gray));
				allLayout.setBackgroundResource(R.drawable.bt_home_left);
				onlineLayout.setBackgroundResource(R.drawable.bt_home_right);
				offlineLayout.setBackgroundResource(R.drawable.bt_home_right);

				page = 1;
				loadAllDiscounts("pull_to_refresh", currentTypeId);

				allSelected = true;
				onlineSelected = false;
				offlineSelected = false;
			}
			break;
		case R.id.relayout_offline:
			if (!offlineSelected) {
				offlineText.setTextColor(getResources().getColor(R.color.orange));
				offlineLayout.setBackgroundResource(R.drawable.bt_home_left);

				allText.setTextColor(getResources().getColor(R.color.deep_gray));
				allLayout.setBackgroundResource(R.drawable.bt_home_right);
				onlineText.setTextColor(getResources().getColor(R.color.deep_gray));
				onlineLayout.setBackgroundResource(R.drawable.bt_home_right);

				page = 1;
				loadOfflineDiscounts("pull_to_refresh", currentTypeId);

				offlineSelected = true;
				onlineSelected = false;
				allSelected = false;
			}
			break;
		case R.id.relayout_online:
			if (!onlineSelected) {
				onlineText.setTextColor(getResources().getColor(R.color.orange));
				onlineLayout.setBackgroundResource(R.drawable.bt_home_left);

				allText.setTextColor(getResources().getColor(R.color.deep_gray));
				allLayout.setBackgroundResource(R.drawable.bt_home_right);
				offlineText.setTextColor(getResources().getColor(R.color.deep_gray));
				offlineLayout.setBackgroundResource(R.drawable.bt_home_right);

				page = 1;
				loadOnlineDiscounts("pull_to_refresh", currentTypeId);

				onlineSelected = true;
				offlineSelected = false;
				allSelected = false;
			}
			break;
		case R.id.home_bt_classify:
			if (typeList.size() == 0) {
				loadCategories();
			}
			// The menu opens at once; if categories were just requested, it stays empty until
			// their reply notifies the adapter.
			showCategoryMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * shows the category menu
	 */
	private void showCategoryMenu() {
		// The activity is handed this fragment's adapter each time before the menu is shown.
		mainActivity.setCategoryAdapter(categoryAdapter);
		mainActivity.showCategoryMenu();

	}

	/**
	 * to load initial data from server
	 */
	public void loadInitialData() {
		// first_loading tells the reply handler to attach discountAdapter to the list.
		loadAllDiscounts("first_loading", currentTypeId);
		loadCategories();
	}

	/**
	 * 商品标签列表
	 */
	public void loadCategories() {

		JSONObject param = new JSONObject();

		try {
			param.put("serviceFunction", "findShFavorableTypeList");

		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		// Action 1 with no loading state; the reply replaces typeList.
		new PostRequestTask(appContext, 1, new DiscountResponseListener(this))
				.execute("secondhandService", param, null);

	}

	/**
	 * 查询优惠信息分页
	 * 
	 * @param loading_state
	 * @param typeId
	 */
	public void loadAllDiscounts(String loading_state, String typeId) {
		// Without network, a pull-to-refresh header is closed at once; the request is still sent.
		if (!CommonUtils.checkNetwork(appContext)
				&& loading_state.equals("pull_to_refresh")) {
			listView.onRefreshComplete();
		}

		String serviceFunction = "findShFavorablePage";

		JSONObject param = new JSONObject();
		try {
			param.put("serviceFunction", serviceFunction);
			param.put("limit", 10);
			// Offset of the first row: page 3 gives start 20.
			param.put("start", (page - 1) * 10);
			// An empty typeId means no category filter, so typeIdList is left out.
			if (!"".equals(typeId)) {
				param.put("typeIdList", typeId);
			}

		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		// Action 2: the reply fills discountList according to loading_state.
		new PostRequestTask(appContext, 2, new DiscountResponseListener(this))
				.execute("secondhandService", param, loading_state);
	}

	/**
	 * 线上优惠分页
	 * 
	 * @param loading_state
	 * @param typeId
	 */
	public void loadOnlineDiscounts(String loading_state, String typeId) {
		if (!CommonUtils.checkNetwork(appContext)
				&& loading_state.equals("pull_to_refresh")) {
			listView.onRefreshComplete();
		}

		// Same request as loadAllDiscounts except for this service function.
		String serviceFunction = "findShFavorableOnlinePage";

		JSONObject param = new JSONObject();
		try {
			param.put("serviceFunction", serviceFunction);
			param.put("limit", 10);
			param.put("start", (page - 1) * 10);
			if (!"".equals(typeId)) {
				param.put("typeIdList", typeId);
			}

		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		new PostRequestTask(appContext, 2, new DiscountResponseListener(this))
				.execute("secondhandService", param, loading_state);
	}

	/**
	 * 线下优惠分页
	 * 
	 * @param loading_state
	 * @param typeId
	 */
	public void loadOfflineDiscounts(String loading_state, String typeId) {
		if (!CommonUtils.checkNetwork(appContext)
				&& loading_state.equals("pull_to_refresh")) {
			listView.onRefreshComplete();
		}

		// Differs from the other two page loads only in this service function.
		String serviceFunction = "findShFavorableOfflinePage";

		JSONObject param = new JSONObject();
		try {
			param.put("serviceFunction", serviceFunction);
			param.put("limit", 10);
			param.put("start", (page - 1) * 10);
			if (!"".equals(typeId)) {
				param.put("typeIdList", typeId);
			}

		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		new PostRequestTask(appContext, 2, new DiscountResponseListener(this))
				.execute("secondhandService", param, loading_state);
	}

	/**
	 * Adds one DiscountInfo per row without clearing discountList. A missing key throws
	 * partway and keeps the rows already added.
	 */
	public void appendDiscounts(JSONArray content) throws JSONException {
		for (int i = 0; i < content.length(); i++) {
			JSONObject f = content.getJSONObject(i);

			DiscountInfo discount = new DiscountInfo();
			discount.setId(f.getString("id"));
			discount.setBrief(f.getString("brief"));
			discount.setCommentNum(f.getInt("commentNum"));
			discount.setAwardTotal(f.getInt("awardTotal"));
			discount.setThumbnailUrl(f.getString("thumbnailAddr"));

			discountList.add(discount);
		}
	}

	/**
	 * the type id whose category button is shown as selected
	 */
	String selectedTypeId = "";

	/**
	 * @param button
	 * @param id
	 */
	void setSelectedIcon(Button button, int id) {

		// setCompoundDrawables uses the drawable's own bounds, so they are set to 38 dp square
		// first; id must be 0 to 4 to index onIconRes.
		Drawable d = getResources().getDrawable(onIconRes[id]);
		d.setBounds(0, 0, DensityUtil.dip2px(getActivity(), 38),
				DensityUtil.dip2px(getActivity(), 38));
		button.setCompoundDrawables(null, d, null, null);
	}

	/**
	 * @param button
	 * @param id
	 */
	public void setUnselectedIcon(Button button, int id) {

		// Same sizing as setSelectedIcon; callers pass the category position, so only positions 0
		// to 4 have an icon.
		Drawable d = getResources().getDrawable(offIconRes[id]);
		d.setBounds(0, 0, DensityUtil.dip2px(getActivity(), 38),
				DensityUtil.dip2px(getActivity(), 38));
		button.setCompoundDrawables(null, d, null, null);
	}

	/**
	 * registers this user as a member
	 */
	private void registerMember() {

		JSONObject param = new JSONObject();

		try {
			param.put("serviceFunction", "addShMember");
			// If a JSONException is thrown here, it is printed and the request is still sent with
			// whatever fields were already put.
			param.put("phoneNo",
					new PhoneNumberHelper(getActivity()).getPhoneNumber().toString());

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Action 10; a successful reply stores isRegUser so later creations skip this call.
		new PostRequestTask(getActivity(), 10, new DiscountResponseListener(
				this)).execute("secondhandService", param, null);
	}

	/**
	 * Maps a category id to its selected style: 10 to 14 pick index 0 to 4 of the background, text
	 * colour and icon arrays, e.g. 12 uses onBackgroundRes[2], categoryTextColors[2] and
	 * onIconRes[2]. Any other id leaves the button unchanged.
	 */
	public void applyCategoryStyle(int key, Button b) {
		switch (key) {
		case categoryLifeCode:
			b.setBackgroundResource(onBackgroundRes[0]);
			b.setTextColor(Color.parseColor(categoryTextColors[0]));
			setSelectedIcon(b, 0);
			break;
		case categoryFoodCode:
			b.setBackgroundResource(onBackgroundRes[1]);
			b.setTextColor(Color.parseColor(categoryTextColors[1]));
			setSelectedIcon(b, 1);
			break;
		case categoryDigitalCode:
			b.setBackgroundResource(onBackgroundRes[2]);
			b.setTextColor(Color.parseColor(categoryTextColors[2]));
			setSelectedIcon(b, 2);
			break;
		case categoryOtherCode:
			b.setBackgroundResource(onBackgroundRes[3]);
			b.setTextColor(Color.parseColor(categoryTextColors[3]));
			setSelectedIcon(b, 3);
			break;
		case categoryAllCode:
			b.setBackgroundResource(onBackgroundRes[4]);
			b.setTextColor(Color.parseColor(categoryTextColors[4]));
			setSelectedIcon(b, 4);
			break;
		}
	}

	/**
	 * Restores the background and white text on each button but leaves their icons as they are;
	 * the list must hold only Buttons, since the unchecked cast does not check its elements.
	 */
	public void resetCategoryButtons(ArrayList buttons) {
		for (Button v : (ArrayList<Button>) buttons) {
			v.setBackgroundResource(R.drawable.bg_category_off);
			v.setTextColor(Color.WHITE);
		}
	}
}

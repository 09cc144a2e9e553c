/*
 * Hosts four tab fragments in main_content and two overlay menus shown by visibility. A fragment
 * is created the first time its tab is selected and kept in fragments by tab index. After that it
 * is only hidden or shown, so each tab keeps its state while another is visible, and
 * currentFragment tracks the visible one. Every tab change and every opening of the publish menu
 * closes the category menu first. Fragments fill the category grid through setCategoryAdapter and
 * open it with showCategoryMenu. Task completions are forwarded to the My tab.
 */
package com.talnorix.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnorix.android.R;
import com.talnorix.android.fragment.DiscountFragment;
import com.talnorix.android.fragment.HomeFragment;
import com.talnorix.android.fragment.MoreFragment;
import com.talnorix.android.fragment.MyFragment;

/**
 * 主界面：首页、优惠、我的、更多四个标签，发布菜单和分类菜单
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, TaskCallback {
	/**
	 * Tags of the two publish choices; ReleaseChoiceListener compares a clicked view's tag with
	 * them.
	 */
	public String[] publishTypeTags = { "goods", "discount" };

	/**
	 * The category grid inside relayout_menu; the fragments hand it their adapter.
	 */
	public GridView categoryGrid;

	private RelativeLayout menuLayout; // 分类菜单
	private RelativeLayout publishLayout; // 发布菜单

	/**
	 * Both arrays are indexed by the TAB_ constants, so those must stay 0 to 3. A null slot in
	 * fragments means that tab's fragment hasn't been created yet.
	 */
	private TextView[] tabViews = new TextView[4];
	private Fragment[] fragments = new Fragment[4];
	/**
	 * The fragment shown last; it is null only before the first selectTab.
	 */
	private Fragment currentFragment;

	private static final int TAB_HOME = 0;
	private static final int TAB_DISCOUNT = 1;
	private static final int TAB_MY = 2;
	private static final int TAB_MORE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		tabViews[TAB_HOME] = (TextView) findViewById(R.id.tab_home);
		tabViews[TAB_DISCOUNT] = (TextView) findViewById(R.id.tab_discount);
		tabViews[TAB_MY] = (TextView) findViewById(R.id.tab_my);
		tabViews[TAB_MORE] = (TextView) findViewById(R.id.tab_more);
		// All four tabs share this activity as listener, and onClick tells them apart by view id.
		for (TextView tab : tabViews) {
			tab.setOnClickListener(this);
		}
		findViewById(R.id.tab_publish).setOnClickListener(this);

		// 发布菜单：商品或优惠
		publishLayout = (RelativeLayout) findViewById(R.id.relayout_publish);
		publishLayout.setOnTouchListener(new TouchConsumeListener(this));
		View goodsChoice = findViewById(R.id.publish_goods);
		// The tags come from publishTypeTags, so ReleaseChoiceListener can match the clicked view
		// against the same array.
		goodsChoice.setTag(publishTypeTags[0]);
		goodsChoice.setOnClickListener(new ReleaseChoiceListener(this));
		View discountChoice = findViewById(R.id.publish_discount);
		discountChoice.setTag(publishTypeTags[1]);
		discountChoice.setOnClickListener(new ReleaseChoiceListener(this));

		// 分类菜单：触摸背景时收起
		menuLayout = (RelativeLayout) findViewById(R.id.relayout_menu);
		menuLayout.setOnTouchListener(new HideOnTouchListener(this));
		// Clicks on the menu background reach onClick, whose relayout_menu case closes the menu.
		menuLayout.setOnClickListener(this);
		categoryGrid = (GridView) findViewById(R.id.categoryGrid);

		// MyDiscount opens the discount tab with comeFrom "discount".
		if ("discount".equals(getIntent().getStringExtra("comeFrom"))) {
			selectTab(TAB_DISCOUNT);
		} else {
			selectTab(TAB_HOME);
		}
	}

	/**
	 * Shows the fragment of the tab, creating it on first use, and hides the one shown before.
	 */
	private void selectTab(int index) {
		hideCategoryMenu();
		Fragment fragment = fragments[index];
		// Tapping the visible tab again ends here, after the category menu has closed. The first
		// call always passes, since its slot is still null.
		if (fragment != null && fragment == currentFragment) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Hiding the old fragment in the same transaction keeps exactly one tab visible.
		if (currentFragment != null) {
			transaction.hide(currentFragment);
		}
		if (fragment == null) {
			switch (index) {
			case TAB_DISCOUNT:
				fragment = new DiscountFragment();
				break;
			case TAB_MY:
				fragment = new MyFragment();
				break;
			case TAB_MORE:
				fragment = new MoreFragment();
				break;
			// Reached for TAB_HOME; an index outside 0..3 would already have thrown when fragments
			// was read.
			default:
				fragment = new HomeFragment();
				break;
			}
			fragments[index] = fragment;
			// Each fragment is added once and afterwards only shown or hidden, so its views and
			// state survive tab switches.
			transaction.add(R.id.main_content, fragment);
		} else {
			transaction.show(fragment);
		}
		transaction.commit();
		// Set right after commit, which runs the transaction later, so a quick second selectTab
		// already sees the new current fragment.
		currentFragment = fragment;

		for (int i = 0; i < tabViews.length; i++) {
			// Only the selected tab is orange. For example, index 2 colours My orange and the
			// other three deep_gray.
			tabViews[i].setTextColor(getResources().getColor(
					i == index ? R.color.orange : R.color.deep_gray));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_home:
			selectTab(TAB_HOME);
			break;
		case R.id.tab_discount:
			selectTab(TAB_DISCOUNT);
			break;
		case R.id.tab_my:
			selectTab(TAB_MY);
			break;
		case R.id.tab_more:
			selectTab(TAB_MORE);
			break;
		case R.id.tab_publish:
			showPublishMenu();
			break;
		case R.id.relayout_menu:
			hideCategoryMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示发布菜单
	 */
	private void showPublishMenu() {
		hideCategoryMenu();
		publishLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏发布菜单
	 */
	public void hidePublishMenu() {
		publishLayout.setVisibility(View.GONE);
	}

	/**
	 * 设置分类菜单的适配器
	 */
	public void setCategoryAdapter(ListAdapter adapter) {
		categoryGrid.setAdapter(adapter);
	}

	/**
	 * 显示分类菜单
	 */
	public void showCategoryMenu() {
		// Both views are set because hideCategoryMenu hides only menuLayout and leaves the grid's
		// visibility as it was.
		categoryGrid.setVisibility(View.VISIBLE);
		menuLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏分类菜单
	 */
	public void hideCategoryMenu() {
		menuLayout.setVisibility(View.GONE);
	}

	/**
	 * A finished task refreshes the My tab's account figures.
	 */
	@Override
	public void onComplete() {
		// The cast holds because only a MyFragment is ever stored at TAB_MY. The slot stays null
		// until the My tab has been opened once, and until then nothing is refreshed.
		MyFragment myFragment = (MyFragment) fragments[TAB_MY];
		if (myFragment != null) {
			myFragment.onComplete();
		}
	}
}

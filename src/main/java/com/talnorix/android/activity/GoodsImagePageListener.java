/*
 * Keeps the dot indicator under the goods image pager in step with the selected page and records
 * that page on GoodsDetail as currentPage.
 */
package com.talnorix.android.activity;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.widget.ImageView;

import com.talnorix.android.R;

class GoodsImagePageListener implements OnPageChangeListener {
	final GoodsDetail goodsDetail;

	/**
	 * Index of the dot now highlighted; it starts at 0, so the first dot is treated as focused
	 * before any page change.
	 */
	private int currentPosition;

	GoodsImagePageListener(GoodsDetail goodsDetail)
	{
		this.goodsDetail = goodsDetail;
		this.currentPosition = 0;
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	@Override
	public void onPageSelected(int position) {
		// The old dot is reset before the new one is focused, so reselecting the same page leaves
		// it focused; dotViews needs an entry for every page index.
		this.goodsDetail.currentPage = position;
		((ImageView)this.goodsDetail.dotViews.get(this.currentPosition)).setImageResource(R.drawable.point_normal);
		((ImageView)this.goodsDetail.dotViews.get(position)).setImageResource(R.drawable.point_focused);
		this.currentPosition = position;
	}
	@Override
	public void onPageScrollStateChanged(int state) {}
	
}

/*
 * Supplies the pages of the goods image ViewPager straight from GoodsDetail.imageViews, using each
 * view itself as its page key.
 */
package com.talnorix.android.activity;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

class GoodsImagePagerAdapter extends PagerAdapter {

	final GoodsDetail goodsDetail;

	GoodsImagePagerAdapter(GoodsDetail goodsDetail)
	{
		this.goodsDetail = goodsDetail;
	}
	
	@Override
	public int getCount() {
		return goodsDetail.imageViews.size();
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the same view it adds.
		return view == object;
	}
	/**
	 * Removes the page view from the pager when it leaves the kept range; it stays in imageViews,
	 * so it can be added again later.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}

	@Override
	public void finishUpdate(View container) {}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView((View)goodsDetail.imageViews.get(position));
		return goodsDetail.imageViews.get(position);
	}
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public void startUpdate(View container) {
	}

}

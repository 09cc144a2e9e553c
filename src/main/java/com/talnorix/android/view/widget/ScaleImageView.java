/*
 * Measures an ImageView so that its height follows the ratio given by setImageWidth and
 * setImageHeight, and measures it as a plain ImageView while either value is zero or negative.
 * Each setter requests a new layout only when the value actually changes.
 */
package com.talnorix.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that keeps the aspect ratio of the given image width and height; 0 measures plainly.
 */
public class ScaleImageView extends ImageView {

	private int imageWidth;
	private int imageHeight;

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageWidth(int w) {
		if (imageWidth != w) {
			imageWidth = w;
			requestLayout();
		}
	}

	public void setImageHeight(int h) {
		if (imageHeight != h) {
			imageHeight = h;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (imageWidth <= 0 || imageHeight <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width;
		// With no width limit from the parent, the plain measure picks the width first, and the
		// ratio then derives the height from it.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			width = getMeasuredWidth();
		} else {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		// The height is computed in integer math and truncates: a width of 300 for a 640x480 image
		// gives 300*480/640 = 225.
		setMeasuredDimension(width, width * imageHeight / imageWidth);
	}
}

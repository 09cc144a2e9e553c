/*
 * Converts dp to pixels with the density of the context's display.
 */
package com.talnorix.android.util;

import android.content.Context;

/**
 * 随手淘-尺寸转换
 */
public class DensityUtil {
	/**
	 * dp to pixels for the screen density, rounded, e.g. 48 dp gives 96 px at density 2.0.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive results to nearest, e.g. 10.5 dp at density
		// 1.5 gives 16.25, so 16.
		return (int) (dpValue * scale + 0.5f);
	}
}

/*
 * Reads the screen size and converts dp to pixels, both from the resources' display metrics.
 */
package com.renvarel.piaoshu.common.util;

import android.content.Context;

public class ScreenUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel, so 15dp at density 1.5 gives
		// 22.5 + 0.5 and becomes 23px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

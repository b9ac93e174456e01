/*
 * Colors a rank label by whether any rank text exists.
 */
package com.renvarel.piaoshu.chatmain.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.renvarel.piaoshu.R;

public class UserUtils {

	/**
	 * 设置用户头衔的文字颜色：有头衔为蓝色，没有为灰色
	 */
	public static void setUserRankTextColor(Context context, String rank, TextView textView) {
		// Null and "" both count as no rank and get gray; any other text, even a single space,
		// gets blue.
		textView.setTextColor(ContextCompat.getColor(context,
				rank == null || rank.length() == 0 ? R.color.gray_pressed : R.color.blue));
	}
}

/*
 * Two independent helpers: one builds a 20-character serial number and the other renders a View
 * into a Bitmap.
 */
package com.renvarel.piaoshu.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.Random;

public class Util {

	/**
	 * 生成流水号：用户号后接时间与随机数，取20位
	 */
	public static String get20RandomDigital(String userNo) {
		StringBuilder sn = new StringBuilder(userNo == null ? "" : userNo);
		sn.append(System.currentTimeMillis());
		Random random = new Random();
		while (sn.length() < 20) {
			sn.append(random.nextInt(10));
		}
		// Keeps the last 20 characters. A 5-character userNo plus 13 millisecond digits gets 2
		// random digits, while a 10-character userNo gives 23 characters and loses its first 3.
		return sn.substring(sn.length() - 20);
	}

	/**
	 * 把View绘制成Bitmap
	 */
	public static Bitmap loadBitmapFromView(View view) {
		int width = view.getWidth() > 0 ? view.getWidth() : view.getMeasuredWidth();
		int height = view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
		// Uses the measured size for views not yet laid out, and clamps both sides to 1 because
		// Bitmap.createBitmap rejects zero sizes.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
}

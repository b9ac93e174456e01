/*
 * ProgressBar built only with the platform horizontal style attribute, so it draws a bar instead
 * of a spinner; it offers only the constructor taking attributes.
 */
package com.renvarel.piaoshu.updateapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 下载进度条
 */
public class HorizontalProgressBar extends ProgressBar {

	public HorizontalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}

/*
 * Adds no behaviour of its own; the three constructors only forward to bookdrift.view.MyListView,
 * giving the same list under a daysentence package name.
 */
package com.renvarel.piaoshu.daysentence.view;

import android.content.Context;
import android.util.AttributeSet;

import com.renvarel.piaoshu.bookdrift.view.MyListView;

/**
 * 每日一题评论列表：显示全部行，嵌在 DailyScrollView 中（同 bookdrift.view.MyListView）
 */
public class myListView extends MyListView {

	public myListView(Context context) {
		super(context);
	}

	public myListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public myListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

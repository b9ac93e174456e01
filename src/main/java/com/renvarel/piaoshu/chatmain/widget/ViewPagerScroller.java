/*
 * Replaces every scroll duration with one fixed value, 2000 ms unless changed, so scrolls started
 * through either startScroll overload take the same time.
 */
package com.renvarel.piaoshu.chatmain.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * ViewPager的Scroller，用固定时长翻页（通过反射设给ViewPager的mScroller）
 */
public class ViewPagerScroller extends Scroller {

	/**
	 * In milliseconds, the unit Scroller.startScroll takes.
	 */
	private int mScrollDuration = 2000; // 滑动时长

	public ViewPagerScroller(Context context) {
		super(context);
	}

	public ViewPagerScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setmScrollDuration(int duration) {
		this.mScrollDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration the caller asked for is ignored in favour of mScrollDuration.
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}
}

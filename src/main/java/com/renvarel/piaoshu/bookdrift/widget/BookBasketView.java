/*
 * A TextView badge that wraps its target in a new FrameLayout at the target's place in the parent
 * and sits over one corner of it. The constructor styles the badge, sets its gravity, hides it and
 * performs the wrapping, so the target must already have a parent when the badge is created.
 */
package com.renvarel.piaoshu.bookdrift.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 购物篮数量角标：把目标View包进一个FrameLayout，角标叠在目标View的一角。创建后默认隐藏，调用show()显示
 */
public class BookBasketView extends TextView {

	/**
	 * Values accepted by setBadgePosition; any other value leaves the default gravity.
	 */
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	public BookBasketView(Context context, View target) {
		super(context);
		setGravity(Gravity.CENTER);
		// 4dp in pixels, e.g. 8px at density 2.
		int padding = (int) (4 * getResources().getDisplayMetrics().density);
		setPadding(padding, 0, padding, 0);
		setBadgePosition(POSITION_TOP_RIGHT);
		setVisibility(View.GONE);
		attachTo(target);
	}

	/**
	 * The container takes over the target's index and layout params so surrounding layout is
	 * unchanged.
	 */
	private void attachTo(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		// A View can have only one parent, so the target is removed before being added to the
		// container.
		parent.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, index, lp);
		// 目标View的margin和位置规则留给外层容器，在容器内只保留宽高
		container.addView(target, new FrameLayout.LayoutParams(lp.width, lp.height));
		// Added after the target so it is drawn on top, with the FrameLayout params set by
		// setBadgePosition.
		container.addView(this);
	}

	public void setBadgePosition(int position) {
		// New params each call, so a later call replaces the gravity entirely.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (position) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_TOP_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		}
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}

package com.renvarel.piaoshu.daysentence.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

/** 每日一句菜单
 */
public class DailyMenuPOP {
	Context context;
	public PopupWindow popupWindow;

	public DailyMenuPOP(Context context) {
		this.context = context;
	}

	/**
	 * width is the popup's width. When below is false the popup sits above the anchor,
	 * right-aligned: with a 200x40 anchor and a 120x80 popup the offsets are (80, -120).
	 */
	public void showMenu(View toViewWindow, View v, int width, int height,
			boolean below) {
		popupWindow = new PopupWindow(v, width, height, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		if (below) {
			popupWindow.showAsDropDown(toViewWindow, 0, 0);
		} else {
			popupWindow.showAsDropDown(toViewWindow, toViewWindow.getWidth()
					- width, -height - toViewWindow.getHeight());
		}
	}

	/**
	 * Only valid after showMenu, because popupWindow is created there.
	 */
	public void hide() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

}

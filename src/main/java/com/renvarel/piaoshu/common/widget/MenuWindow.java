/*
 * Wraps one lazily built PopupWindow that callers show either pinned to the bottom of the screen
 * or dropped below an anchor view, and hide again. The window is built on the first show call
 * only, so later calls reuse its first content view and size, and a show while it is visible does
 * nothing.
 */
package com.renvarel.piaoshu.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.renvarel.piaoshu.R;

public class MenuWindow {
	private Context mContext;

	private PopupWindow mWindow;

	public MenuWindow(Context context) {
		mContext = context;
	}

	public void showMenuWindowFromBottom(View contentView, int width, int height) {
		if (mWindow == null) {
			initWindow(contentView, width, height);
			// The slide animation style is set only when the first show is a bottom show; a window
			// first built by showMenuWindowAsDown keeps the default.
			mWindow.setAnimationStyle(R.style.dialog_animation);
		}
		// An Activity's decor view serves as parent so the window sits at the screen bottom; other
		// contexts fall back to the content view.
		if (!mWindow.isShowing())
			mWindow.showAtLocation(mContext instanceof Activity ? ((Activity) mContext).getWindow().getDecorView()
					: contentView, Gravity.BOTTOM, 0, 0);
	}

	public void showMenuWindowAsDown(View contentView, int width, int height, View anchor, int offX, int offY) {
		if (mWindow == null)
			initWindow(contentView, width, height);
		if (!mWindow.isShowing())
			mWindow.showAsDropDown(anchor, offX, offY);
	}

	private void initWindow(View contentView, int width, int height) {
		mWindow = new PopupWindow(contentView, width, height, true);
		mWindow.setFocusable(true);
		// A non-null background lets a tap outside or the back key dismiss the window.
		mWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void hideWindow() {
		if (mWindow != null && mWindow.isShowing()) mWindow.dismiss();
	}

}

/*
 * Gives dialog fragments a window with no title that spans the screen width and sits at the
 * bottom.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 底部弹出的对话框Fragment基类：无标题，宽度铺满屏幕，贴在屏幕底部。
 * 子类在onCreateView中提供内容，用show(FragmentManager, String)显示，dismiss()关闭。
 */
public class BottomBaseFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme 0 keeps the default dialog theme.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The window is adjusted in onStart because the dialog only exists after onCreateDialog;
		// getDialog() is null when the fragment is not shown as a dialog.
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
}

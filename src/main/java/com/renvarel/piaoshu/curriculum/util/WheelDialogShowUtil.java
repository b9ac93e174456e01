/*
 * Wraps a DialogView wheel picker in a Dialog with no title bar. The constructor builds the picker
 * and makes its cancel button dismiss the dialog. Callers then set the start index and the confirm
 * callback through the public dialogView, and showWheel opens the dialog sized to the display's
 * width.
 */
package com.renvarel.piaoshu.curriculum.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.renvarel.piaoshu.curriculum.widget.wheel.DialogView;

/**
 * 弹出一个滚轮选择框（DialogView），宽为屏幕的 4/5；确定按钮的回调通过 dialogView.setBtnPosClick 设置
 */
public class WheelDialogShowUtil {
	public DialogView dialogView;
	private Dialog dialog;
	private Display display;

	public WheelDialogShowUtil(Context context, Display display, String[] items, String title) {
		this.display = display;
		dialogView = new DialogView(context, items, title);
		dialog = new Dialog(context);
		// Android requires the no-title feature to be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogView);
		dialogView.setBtnNegClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dissmissWheel();
			}
		});
	}

	/** 滚轮初始位置 */
	public void setWheelHint(int index) {
		dialogView.setSelection(index);
	}

	public void showWheel() {
		dialog.show();
		Point size = new Point();
		display.getSize(size);
		// Set after show(); a display 1080 pixels wide gives 1080 * 4 / 5 = 864 pixels, and the
		// height wraps the content.
		dialog.getWindow().setLayout(size.x * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void dissmissWheel() {
		dialog.dismiss();
	}

	public void setTextToView(TextView textView, String text) {
		textView.setText(text);
	}
}

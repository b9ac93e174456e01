/*
 * Builds a numeric key board: a Done button that hides the board, then four rows of three
 * equal-width keys. Each key inserts its label into the bound field through input, except the
 * delete label, which calls delete.
 */
package com.renvarel.piaoshu.bookdrift.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 数字软键盘（输入金额）：数字0-9、小数点、删除，顶部“完成”收起键盘
 */
public class SoftInputBoard extends BaseInputBoard {

	/**
	 * Rows in display order, top to bottom; the delete label doubles as the command name checked
	 * in the click listener.
	 */
	private static final String[][] KEYS = { { "1", "2", "3" }, { "4", "5", "6" }, { "7", "8", "9" },
			{ ".", "0", "删除" } };

	public SoftInputBoard(Context context) {
		super(context);
		setBackgroundColor(Color.parseColor("#E0E0E0"));

		Button done = new Button(context);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only hides the board; the field keeps focus, so a later tap reopens it through
				// the click listener.
				hide();
			}
		});
		LinearLayout.LayoutParams doneParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		doneParams.gravity = Gravity.RIGHT;
		addView(done, doneParams);

		for (String[] rowKeys : KEYS) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(HORIZONTAL);
			// key is final so each listener captures its own label.
			for (final String key : rowKeys) {
				Button button = new Button(context);
				button.setText(key);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any other label, including ".", is inserted as is.
						if ("删除".equals(key)) {
							delete();
						} else {
							input(key);
						}
					}
				});
				// Width 0 with weight 1 splits each row into three equal keys.
				row.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
			}
			addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}

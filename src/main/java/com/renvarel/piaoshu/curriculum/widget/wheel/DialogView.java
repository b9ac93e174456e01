/*
 * Builds the picker layout in code as a vertical stack: a centred title, a NumberPicker whose
 * values 0 to items.length - 1 are shown as the item strings, and a row of two buttons. The cancel
 * listener is attached unchanged. The confirm listener is wrapped so that it receives the item
 * text and its index, both read from the picker at click time.
 */
package com.renvarel.piaoshu.curriculum.widget.wheel;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * 滚轮选择框的内容：标题、一列选项的滚轮、取消和确定按钮
 */
public class DialogView extends LinearLayout {
	private String[] items;
	private NumberPicker picker;
	private Button btnNeg;
	private Button btnPos;

	public DialogView(Context context, String[] items, String title) {
		super(context);
		this.items = items;
		setOrientation(VERTICAL);
		TextView titleTv = new TextView(context);
		titleTv.setText(title);
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setPadding(0, 24, 0, 24);
		addView(titleTv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		picker = new NumberPicker(context);
		picker.setMinValue(0);
		// items must not be empty; three items give values 0 to 2.
		picker.setMaxValue(items.length - 1);
		picker.setDisplayedValues(items);
		// The wheel stops at the first and last item instead of wrapping around.
		picker.setWrapSelectorWheel(false);
		// Keeps focus off the picker's inner edit field, so tapping the wheel does not open the
		// soft keyboard to type a value.
		picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		addView(picker, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		btnNeg = new Button(context);
		btnNeg.setText("取消");
		btnPos = new Button(context);
		btnPos.setText("确定");
		// Width 0 with weight 1 each splits the row evenly between the two buttons.
		buttons.addView(btnNeg, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btnPos, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		addView(buttons, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** 滚轮初始停在第 index 项 */
	public void setSelection(int index) {
		picker.setValue(index);
	}

	public void setBtnNegClick(View.OnClickListener listener) {
		btnNeg.setOnClickListener(listener);
	}

	/** 点确定时回调当前选中的项和它的下标 */
	public void setBtnPosClick(final onWheelBtnPosClick listener) {
		btnPos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read when the button is pressed, so it reflects the wheel's position at that
				// moment; index 1 of {"A","B","C"} passes "B", 1.
				listener.onClick(items[picker.getValue()], picker.getValue());
			}
		});
	}

	public interface onWheelBtnPosClick {
		void onClick(String selectedItem, int selectedIndex);
	}
}

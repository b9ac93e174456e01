/*
 * Hosts a custom input board and shows it in place of the system keyboard for chosen EditTexts.
 * hideSoftInputMethod must come first: it suppresses the system keyboard and stores the list that
 * initSoftInputBoard then binds listeners to; called the other way round, no field is bound. Focus
 * or a click points the board at that field and shows it; losing focus hides it.
 */
package com.renvarel.piaoshu.bookdrift.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义软键盘的父容器：屏蔽系统输入法，输入框获得焦点或被点击时从底部弹出自定义键盘
 */
public class AutoPopLayout extends FrameLayout {

	/**
	 * Empty until hideSoftInputMethod replaces it with the caller's list, which is kept, not
	 * copied.
	 */
	private List<EditText> editTexts = new ArrayList<EditText>();
	private BaseInputBoard inputBoard;

	public AutoPopLayout(Context context) {
		super(context);
	}

	public AutoPopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoPopLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 这些输入框获得焦点时不再弹出系统输入法
	 */
	public void hideSoftInputMethod(List<EditText> editTexts, WeakReference<Activity> activity) {
		// If the activity has been collected, the window mode is skipped but the fields are still
		// configured.
		Activity act = activity.get();
		if (act != null) {
			act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		for (EditText editText : editTexts) {
			// setShowSoftInputOnFocus needs API level 21.
			editText.setShowSoftInputOnFocus(false);
		}
		this.editTexts = editTexts;
	}

	/**
	 * 把键盘加到容器底部（先隐藏），并绑定到hideSoftInputMethod传入的输入框
	 */
	public void initSoftInputBoard(BaseInputBoard board) {
		inputBoard = board;
		board.setVisibility(View.GONE);
		// Added as the last child with bottom gravity, so it sits over the content at the bottom;
		// each call adds another board.
		addView(board, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		for (final EditText editText : editTexts) {
			// Replaces any focus listener already set on the field.
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						showBoard(editText);
					} else {
						inputBoard.hide();
					}
				}
			});
			// Clicking a field that already has focus fires no focus change, so the click listener
			// reopens the board.
			editText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showBoard(editText);
				}
			});
		}
	}

	private void showBoard(EditText editText) {
		// The target is set before showing so the first key goes to this field.
		inputBoard.setEditText(editText);
		inputBoard.setVisibility(View.VISIBLE);
	}
}

/*
 * Base for key boards that edit whichever EditText was last given to setEditText; subclasses build
 * the keys and call input or delete.
 */
package com.renvarel.piaoshu.bookdrift.widget;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 自定义软键盘基类：按键通过input/delete修改当前绑定的输入框，hide收起键盘
 */
public abstract class BaseInputBoard extends LinearLayout {

	protected EditText editText;

	public BaseInputBoard(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	/** 在光标处插入文字 */
	protected void input(String text) {
		if (editText == null) {
			return;
		}
		Editable editable = editText.getText();
		// getSelectionStart is -1 with no cursor, so text goes at position 0; a selected range is
		// not replaced.
		int start = Math.max(editText.getSelectionStart(), 0);
		editable.insert(start, text);
	}

	/** 删除光标前的一个字符 */
	protected void delete() {
		if (editText == null) {
			return;
		}
		// Removes the single character before the selection start, e.g. "12.5" with the cursor at
		// 4 becomes "12."; a selected range is left in place.
		int start = editText.getSelectionStart();
		if (start > 0) {
			editText.getText().delete(start - 1, start);
		}
	}

	public void hide() {
		setVisibility(GONE);
	}
}

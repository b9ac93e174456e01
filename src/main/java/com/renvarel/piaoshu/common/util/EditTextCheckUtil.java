/*
 * Watches a group of EditText fields and reports through EditTextChangeListener whether every
 * field holds text or at least one is empty. addAllEditText stores the list and attaches one
 * TextChange watcher per field. Each edit rechecks the whole list and fires one of the two
 * callbacks from onTextChanged and again from afterTextChanged.
 */
package com.renvarel.piaoshu.common.util;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.List;

/**
 * EditText检查的实用工具类 ，用以判断所有EditText内容是否为空
 * 
 *
 */
public class EditTextCheckUtil {

	private List<EditText> editTexts;

	private EditTextChangeListener editTextChangeListener;
	/**
	 * Edits made while no listener is set report nothing.
	 */
	public void setEditTextChangeListener(EditTextChangeListener editTextChangeListener) {
		this.editTextChangeListener = editTextChangeListener;
	}

	/**
	 * 设置所有EditText
	 * @param  editTexts List集合
	 */
	public void addAllEditText(List editTexts) {
		// The list is held by reference, so checks read its contents at the time of each edit.
		// Each call attaches new watchers to every field.
		this.editTexts = editTexts;
		initEditTextListener();
	}

	/**
	 * 给所有EditText都添加内容监听器
	 */
	private void initEditTextListener() {
		if (editTexts != null) {
			for (EditText editText : editTexts) {
				editText.addTextChangedListener(new TextChange());
			}
		}
	}

	/**
	 * EditText内容监听器
	 */
	private class TextChange implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (editTextChangeListener != null) {
				if (checkAllEdit()) {
					editTextChangeListener.onAllTextNotEmpty();
				} else {
					editTextChangeListener.onHasTextEmpty();
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (editTextChangeListener != null) {
				if (checkAllEdit()) {
					editTextChangeListener.onAllTextNotEmpty();
				} else {
					editTextChangeListener.onHasTextEmpty();
				}
			}
		}

		/**
		 * 检查所有EditText是否为空
		 */
		private boolean checkAllEdit() {
			for (EditText editText : editTexts) {
				// TextUtils.isEmpty counts null or zero-length text as empty, while whitespace
				// counts as text. The check stops at the first empty field.
				if (TextUtils.isEmpty(editText.getText())) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * 监听EditText内容的接口
	 */
	public interface EditTextChangeListener {
		public void onAllTextNotEmpty();

		public void onHasTextEmpty();
	}
}

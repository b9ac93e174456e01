/*
 * AlertDialog that shows the loading layout and, when built with tips text, writes that text into
 * the layout's tips TextView.
 */
package com.renvarel.piaoshu.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.renvarel.piaoshu.R;

public class LoadingDialog extends AlertDialog {

	private String mTips;
	public LoadingDialog(Context context) {
		super(context);
	}

	public LoadingDialog(Context context, String tips) {
		super(context);
		mTips = tips;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interaction_dialog_loading);
		// Without tips, the layout's own text is left in place.
		if (mTips != null)
			((TextView)findViewById(R.id.tv_dialog_loading_tips)).setText(mTips);
	}
	
}

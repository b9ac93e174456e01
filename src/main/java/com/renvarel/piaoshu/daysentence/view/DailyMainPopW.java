/*
 * Shows a focusable popup built from the daily_main_menu layout at the top of the window that
 * holds the given view, and Show inflates that layout again on every call.
 */
package com.renvarel.piaoshu.daysentence.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.renvarel.piaoshu.R;

public class DailyMainPopW extends PopupWindow {

	private Context mContext ;
	
	public DailyMainPopW(Context context){
		super() ;
		mContext = context ;
	}
	
	public void Show(View v){
		LinearLayout contentView =(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.daily_main_menu, null) ;
		setContentView(contentView);
		// The size is set in pixels on every call to Show.
		setWidth(10);
		setHeight(30);
		this.setFocusable(true);
		this.setOutsideTouchable(true);// 设置弹出窗体外部可点击
		showAtLocation(v, Gravity.TOP, 0, 0);
	}
}

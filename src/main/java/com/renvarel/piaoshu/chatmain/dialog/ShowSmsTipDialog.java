/*
 * Shows the item_show_sms_tip layout in an AlertDialog placed near the bottom-right corner;
 * dismiss() closes only the dialog made by the latest showDialog call.
 */
package com.renvarel.piaoshu.chatmain.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvarel.piaoshu.R;

public class ShowSmsTipDialog {

	private AlertDialog alertDialog;
	private Context context;
	
	public ShowSmsTipDialog(Context context) {
		this.context = context;
	}

	public void showDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.item_show_sms_tip, null);
		alertDialog = new AlertDialog.Builder(context , R.style.ShowSmsTipsDialog).setView(view).create();
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// With BOTTOM|RIGHT gravity, x and y act as pixel offsets from the right and bottom edges.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		lp.x = 47; // 新位置X坐标
		lp.y = 65; // 新位置Y坐标
		dialogWindow.setAttributes(lp);
		
		alertDialog.show();
	}
	
	public void dismiss() {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}
	
	
	
}

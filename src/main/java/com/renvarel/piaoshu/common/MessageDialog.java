/*
 * Wraps an Android Dialog around the message_dialog layout, which has a title, a message, a detail
 * text, and confirm and cancel buttons. The constructor inflates the views and attaches one
 * listener to both buttons, so every setter works on live views from construction on. Each button
 * dismisses the dialog and then runs its callback if one was set. Because the dialog is marked not
 * cancelable, only the buttons or dismiss() close it.
 */
package com.renvarel.piaoshu.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.util.ScreenUtils;

public class MessageDialog {
	private TextView titleTv;
	private TextView messageTv, text_detail;
	private Button cancelBtn;
	private Button confimBtn;
	private String title;
	private View v;
	private Context mContext;
	private Dialog mDialog;
	private onDialogBtnPosClick btnPosClick;
	private onDialogBtnNegClick btnNegClick;
	private View divider;
	
	private MessageDialog mMessageDialog;
	
	public MessageDialog(Context context) {
		mContext = context;
		// The instance builds one Dialog here, and showDialog, isShowing and dismiss all work on
		// it.
		mDialog = new Dialog(context, R.style.MAlertDialog);
		initView();

		mDialog.setContentView(v);
		mDialog.setCancelable(false);
	}

	private void initView() {
		v = LayoutInflater.from(mContext).inflate(R.layout.message_dialog, null);
		titleTv = (TextView) v.findViewById(R.id.message_dialog_title);
		messageTv = (TextView) v.findViewById(R.id.message_dialog_tv);
		cancelBtn = (Button) v.findViewById(R.id.message_dialog_cancel);
		confimBtn = (Button) v.findViewById(R.id.message_dialog_confirm);

		divider = v.findViewById(R.id.divider);
		text_detail=(TextView)v.findViewById(R.id.text_detail);
		cancelBtn.setOnClickListener(mOnClickListener);
		confimBtn.setOnClickListener(mOnClickListener);

	}

	public void setDialogTitle(String title) {
		titleTv.setText(title);
	}
	public void setDialogMessageDetail(String d){
		text_detail.setText(d);
	}
	public void setDialogMessage(String m) {
		messageTv.setText(m);
	}

	/**
	 * The resource id is resolved through the context passed to the constructor.
	 */
	public void setDialogMessage(int resId) {
		messageTv.setText(mContext.getResources().getString(resId));
	}

	public void setDialogPosClick(onDialogBtnPosClick p) {
		btnPosClick = p;
	}

	public void setDialogNegClick(onDialogBtnNegClick p) {
		btnNegClick = p;
	}

	public void showDialog() {

		mDialog.show();
		 WindowManager.LayoutParams params =
			 mDialog.getWindow().getAttributes();
	        // The width is 80% of the screen width in integer steps: for 1080, 1080/10*8 = 864,
	        // and 1085 also gives 864 because the division truncates first.
	        params.width = ScreenUtils.getScreenWidth(mContext)/10*8;
		  mDialog.getWindow().setAttributes(params);	
		
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	/**
	 * The divider is hidden as well, so confirm is left as the only button.
	 */
	public void setCancelBtnGone() {
		cancelBtn.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
	}
	public void setPosText(String str){
		confimBtn.setText(str);
	}
	public void setNegText(String str){
		cancelBtn.setText(str);
	}
	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * initView attaches it.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.message_dialog_cancel:
				// The dialog closes before the callback runs, and when no callback is set the
				// click only closes it.
				mDialog.dismiss();
				if (btnNegClick != null) {
					btnNegClick.onClick();
				}
				break;
			case R.id.message_dialog_confirm:
				mDialog.dismiss();
				if (btnPosClick != null) {
					btnPosClick.onClick();
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Callbacks take no arguments, so a caller must keep any state it needs itself.
	 */
	public interface onDialogBtnPosClick {
		public void onClick();
	}

	public interface onDialogBtnNegClick {
		public void onClick();
	}

}

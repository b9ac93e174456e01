/*
 * Shows a small dialog for sending a friend request to the user in the given UserAddEntity, with
 * an optional reason field. createDialog must run first: it inflates the layout, builds the
 * AlertDialog and binds both buttons to onClick. Confirming sends the request through the
 * Hyphenate contact manager on a background thread, stores the target's number, avatar, nickname
 * and the current time through NickAvatarDao, and closes the dialog. Cancelling only closes it.
 */
package com.renvarel.piaoshu.chatmain.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.db.NickAvatarDao;
import com.renvarel.piaoshu.chatmain.domain.NickAvatar;
import com.renvarel.piaoshu.chatmain.domain.UserAddEntity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AddNewFreindDialog implements View.OnClickListener{

	private AlertDialog dialog;
	private Context context;
	private View view;
	private TextView ok , no;
	private EditText reason;
	private String add_user_no = "";
	private NickAvatarDao nickavatarDao;
	private UserAddEntity userTemp;
	private ProgressDialog progressDialog;
	private Dialog dl;
	
	
	public AddNewFreindDialog(Context context , UserAddEntity userTemp) {
		this.context = context;
		nickavatarDao = new NickAvatarDao(context);
		this.userTemp = userTemp;
	}
	
	public void createDialog() {
		progressDialog = new ProgressDialog(context);
		view = LayoutInflater.from(context).inflate(R.layout.item_add_new_freind, null , false);
		dialog = new AlertDialog.Builder(context , R.style.ShowSmsTipsDialog).setView(view).create();
		
		initView(view);
		setUpView();
		
		dialog.show();
	}
	
	private void initView(View view) {
		ok = (TextView) view.findViewById(R.id.btn_ok);
		no = (TextView) view.findViewById(R.id.btn_no);
		reason = (EditText) view.findViewById(R.id.et_add_reason);
	}

	private void setUpView() {
		ok.setOnClickListener(this);
		no.setOnClickListener(this);
	}
	
	/**
	 * 关闭dialog
	 */
	private void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_no:
			dismiss();
			break;
		case R.id.btn_ok:
			// When the verification check fails, nothing else happens: no loading dialog is shown
			// and the dialog stays open.
			if (!PiaoshuApplication.getInstance().chkVerifi(context)) {
				return;
			}	
			
			dl = CommonDialog.LoadingDialogWithLogo(context);
			dl.show();
			
			// Set before addContact because the background thread reads this field.
			add_user_no = userTemp.getUserNo();
			StringBuilder addReason = new StringBuilder();
			
			
			// A typed reason is trimmed and prefixed with a value kept in the local user
			// preferences. An empty reason is replaced by the current user's nickname followed by
			// a fixed request sentence.
			if (!"".equals(reason.getText().toString().trim())) {
				addReason.append(new UserInfoSharedPreferences(context).getUserInfoFromLocalPreference("Z75eK3Adpm", "")).append(reason.getText().toString().trim());
			} else {
				addReason.append(PiaoshuApplication.getInstance().getUserInfo().getNickName() + " 请求加你为好友");
			}
			addContact(addReason.toString());
			
			// The local record is saved at once, before the background request finishes, so it is
			// kept whether the request succeeds or fails.
			NickAvatar nick_avatar = new NickAvatar();
			nick_avatar.setUserNo(add_user_no);
			nick_avatar.setUserAvatar(userTemp.getAvatar());
			nick_avatar.setUserNickname(userTemp.getNickname());
			
			// 获取当前时间
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss"); 
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间   
			String strDate = formatter.format(curDate);
			nick_avatar.setAddtime(strDate);
			
			nickavatarDao.saveNickAvatar(nick_avatar);
			
			dismiss();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Calls the Hyphenate SDK off the main thread and posts the toast and loading-dialog cleanup
	 * back with runOnUiThread. The constructor's context must therefore be an Activity, or the
	 * cast throws ClassCastException.
	 */
	private void addContact(final String reason) {
		new Thread(new Runnable() {
			public void run() {
				try {
					EMClient.getInstance().contactManager().addContact(add_user_no, reason);
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							ToastUtil.showShort(context, "发送请求成功,等待对方验证");
							if (dl != null && dl.isShowing()) {
								dl.dismiss();
							}
						}
					});
				} catch (final HyphenateException e) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							ToastUtil.showShort(context, "发送请求失败");
							if (dl != null && dl.isShowing()) {
								dl.dismiss();
							}
						}
					});
					
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
}

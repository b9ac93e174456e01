/*
 * A settings screen that opens the password, certification, feedback and about pages, and logs
 * out. Logging out asks for confirmation, shows a loading dialog, then waits for the application's
 * logout callback. On success it clears the stored user info, closes the database and restarts at
 * the login page on a cleared task. On error it stays here and shows a toast.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hyphenate.EMCallBack;
import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.db.DbOpenHelper;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.RelieveCertificationActivity;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.manage.activity.ChangePswActivity;
import com.renvarel.piaoshu.manage.activity.LoginActivity;

/**
 * 设置：修改密码、解除认证、意见反馈、关于我们、退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Kept in a field so the logout callbacks can dismiss the loading dialog they did not create.
	 */
	private Dialog dl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_setting);
		setTitle("设置");

		findViewById(R.id.tv_change_psw).setOnClickListener(this);
		findViewById(R.id.tv_relieve_certification).setOnClickListener(this);
		findViewById(R.id.tv_feedback).setOnClickListener(this);
		findViewById(R.id.tv_about_us).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_change_psw:
			Intent intent = new Intent(this, ChangePswActivity.class);
			// Tells the password page that this screen opened it.
			intent.putExtra("from", "SettingActivity");
			startActivity(intent);
			break;
		case R.id.tv_relieve_certification:
			startActivity(new Intent(this, RelieveCertificationActivity.class));
			break;
		case R.id.tv_feedback:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.tv_about_us:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.btn_logout:
			MessageDialog dialog = new MessageDialog(this);
			dialog.setDialogTitle("提示");
			dialog.setDialogMessage("确定退出登录？");
			dialog.setPosText("退出");
			dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
				@Override
				public void onClick() {
					// Logout runs only after the user confirms in the dialog.
					logout();
				}
			});
			dialog.showDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 清除保存的用户信息，退出环信，回到登录页
	 */
	private void logout() {
		dl = CommonDialog.LoadingDialogWithLogo(this);
		dl.show();
		PiaoshuApplication.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				// The callback may come on a non-UI thread, so dialog and navigation work is moved
				// onto the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dl.dismiss();
						// Local user info is cleared and the database closed before the login page
						// starts.
						new UserInfoSharedPreferences(SettingActivity.this).clearUserEntityFromLocalPreference();
						DbOpenHelper.closeDB();
						Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
						// NEW_TASK with CLEAR_TASK removes every activity in the task, so Back
						// from the login page cannot return to signed-in screens.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					}
				});
			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dl.dismiss();
						// The stored user info and database are untouched on failure, so the user
						// stays signed in and can try again.
						ToastUtil.showShort(SettingActivity.this, "退出登录失败，请重试");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}
}

/*
 * Login screen that fills the phone and password fields from locally stored user info. The login
 * button checks the fields and the connection, shows a loading dialog and starts LoginCommitThread
 * with mHandler. The thread reports a result code, which mHandler turns into a toast or, on 101,
 * into opening MainActivity. On 101 it also finishes the activities tracked by AppManager and
 * broadcasts an update start to CurriculumWidget. onResume and onPause open and close one
 * analytics page and session as a pair.
 */
package com.renvarel.piaoshu.manage.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.common.AppManager;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.util.UtilConstant;
import com.renvarel.piaoshu.curriculum.widget.CurriculumWidget;
import com.renvarel.piaoshu.manage.thread.LoginCommitThread;
import com.umeng.analytics.MobclickAgent;

/**
 * [登录界面]
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneNumEt, passwordEt;
	private Button loginBtn;
	private ImageView btn_clear;
	private ImageView btn_password_visiblity;
	private Context mContext;
	private Dialog dl;

	private Thread loginCommitThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Puts this screen on AppManager's list, which mHandler's finishAllActivity call works on
		// after a successful login.
		AppManager.getAppManager().addActivity(this);// 添加本页面入队列
		// 设置根布局
		setContentLayout(R.layout.activity_login);
		setTitle("登录");
		hideLeftButton();
		// Must be set before init, because setData and the click handlers use mContext.
		mContext = this;
		init();

	}

	private void init() {

		loginBtn = (Button) findViewById(R.id.login_btn);
		btn_password_visiblity = (ImageView) findViewById(R.id.btn_password_visiblity);
		passwordEt = (EditText) findViewById(R.id.login_password_et);
		phoneNumEt = (EditText) findViewById(R.id.login_phone_num_et);
		btn_clear = (ImageView) findViewById(R.id.btn_clear);
		TextView toRegisterTv = (TextView) findViewById(R.id.to_register_tv);
		TextView forgetPswTv = (TextView) findViewById(R.id.forget_psw);
		phoneNumEt.getPaint().setFakeBoldText(true);
		passwordEt.getPaint().setFakeBoldText(true);

		btn_password_visiblity.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		toRegisterTv.setOnClickListener(this);
		forgetPswTv.setOnClickListener(this);
		btn_clear.setOnClickListener(this);

		setData();
	}

	private void setData() {

		UserInfoSharedPreferences mUSP = new UserInfoSharedPreferences(mContext);
		UserInfo userInfo = mUSP.getUserEntityFromLocalPreference();
		// Both strings are dereferenced by length() below, so this relies on the stored entity
		// returning non-null values.
		String user = userInfo.getUserNo();
		String psw = userInfo.getAppPwd();

		phoneNumEt.setText(user);
		passwordEt.setText(psw);

		if (user.length() > 10 && psw.length() > 2) {
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_clear:
			passwordEt.setText("");
			phoneNumEt.setText("");
			phoneNumEt.requestFocus();
			phoneNumEt.findFocus();
			break;

		case R.id.btn_password_visiblity:
			// The icon's selected state records whether the password is visible. Each branch flips
			// that state and the transformation, then puts the cursor back at the end of the text.
			if (btn_password_visiblity.isSelected()) {
				btn_password_visiblity.setSelected(false);
				// 可见的，点击后设置为不可见的
				passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passwordEt.setSelection(passwordEt.getText().length());
			} else {
				btn_password_visiblity.setSelected(true);
				passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				passwordEt.setSelection(passwordEt.getText().length());
			}
			break;

		case R.id.forget_psw:
			// 忘记密码
			Intent forgetIntent = new Intent(mContext, ChangePswActivity.class).putExtra("from", "LoginActivity");
			startActivity(forgetIntent);
			break;
		case R.id.to_register_tv:
			Intent registerIntent = new Intent(mContext, RegisterChooseSchoolActivity.class);
			startActivity(registerIntent);
			break;

		case R.id.login_btn:// 登录按钮
			String phoneNumStr = phoneNumEt.getText().toString().trim();
			// Both inputs are trimmed, so surrounding spaces are neither checked nor sent.
			String passwordStr = passwordEt.getText().toString().trim();

			// Fields must both be non-empty, then the device must be connected; only then are the
			// dialog and thread started.
			if (!TextUtils.isEmpty(phoneNumStr) && !TextUtils.isEmpty(passwordStr)) {
				if (HttpUtil.isConnected(mContext)) {
					dl = CommonDialog.LoadingDialogWithLogo(mContext);
					dl.show();
					loginCommitThread = new LoginCommitThread(LoginActivity.this, mHandler, phoneNumStr, passwordStr, true, true);
					loginCommitThread.start();
				} else {
					ToastUtil.showShort(mContext, R.string.net_error);
				}
			} else {
				Toast.makeText(mContext, "手机账号或密码不能为空", Toast.LENGTH_SHORT).show();
			}

			break;

		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage can
	 * close the dialog and show toasts. The dialog is closed for every code, including unknown
	 * ones.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (dl != null && dl.isShowing()) {
				dl.dismiss();
			}

			switch (msg.what) {
			case UtilConstant.INTERNET_ERROR://网络异常
				Toast.makeText(LoginActivity.this, "亲,网络不给力哦,请检查网络设置或稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case 101:// 登录成功
				// MainActivity is started before finishAllActivity runs, so the app still has a
				// screen to show once the tracked activities close.
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				AppManager.getAppManager().finishAllActivity();

				// 登录成功，发送广播通知课程表更新课程表showloading
				Intent updateIntent = new Intent(LoginActivity.this, CurriculumWidget.class);
				// An explicit intent to the widget class carrying the updatebegin action.
				updateIntent.setAction("com.renvarel.piaoshu.action.updatebegin");
				sendBroadcast(updateIntent);
				break;

			/* 104 密码错误 */
			case 104:
				Toast.makeText(LoginActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
				break;
			/* 105 用户不存在 */
			case 105:
				Toast.makeText(LoginActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
				break;

			// 用户已被加入黑名单
			case 108:
				ToastUtil.showShort(mContext, "已被加入黑名单，请联系客服");
				break;
			case 109:
				ToastUtil.showShort(mContext, "服务器异常");
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics page and session timing; onPause ends both under the same page name
		// "SplashScreen".
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}

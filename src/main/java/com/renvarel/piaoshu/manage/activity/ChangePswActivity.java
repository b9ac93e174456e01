/*
 * Resets the account password with an SMS code: the user enters a phone number, requests a code,
 * then submits the code and a new password typed twice. sendIdentifyNum checks the number with
 * isMobileNO, confirms it in a MessageDialog and starts VerificationCodeThread with mHandler,
 * whose cases 100 and 101 handle that request's success or failure, 100 also starting the
 * 60-second resend countdown. The confirm button validates the inputs and runs changePswThread on
 * a new thread, which posts the server status to mHandler as STATUSOK, or 102 when no status could
 * be read. mHandler dismisses the loading dialog and, on RIGHT, saves the new password in UserInfo
 * and shared preferences and closes the screen.
 */
package com.renvarel.piaoshu.manage.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.task.VerificationCodeThread;
import com.renvarel.piaoshu.common.AppManager;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码页面
 */
public class ChangePswActivity extends BaseActivity implements OnClickListener {
	private Button confirmBtn;// 确认修改密码按钮
	private Button getIdentifyBtn;
	private EditText identifyTv;// 验证码
	private EditText phoneNumTv;// 手机号码
	private EditText newPswTv;// 新密码
	private EditText confirmNewPswTv;// 确认新密码
	/**
	 * Reread from the field on each button click and then used by the request threads.
	 */
	private String phoneNum ;
	private String phoneNumTemp = "";
	/**
	 * Written by changePswThread and read by mHandler on RIGHT, so the saved password is exactly
	 * the one sent.
	 */
	private String appPsw = "";

	private boolean isCountDownTime = false;
	/**
	 * Loading dialog shared by the code request and the password change; mHandler dismisses it for
	 * any message it receives.
	 */
	private Dialog dl;
	private Context mContext;
	

	/**
	 * Kept distinct from the codes 100, 101 and 102 that mHandler also handles.
	 */
	private final int STATUSOK = 1;// 修改密码结果
	private CountDownTimer timer;// 定时器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_change_psw);
		// Any extra other than SettingActivity, including a missing one, gives the forgot-password
		// title.
		String from = getIntent().getStringExtra("from");
		if("SettingActivity".equals(from)){
			setTitle("修改密码");
		}else {
			setTitle("忘记密码");
		}
		
		// 先结束上一个页面
		AppManager.getAppManager().finishActivity(RegisterIdentifyNumActivity.class);
		mContext = ChangePswActivity.this;
		initView();

	}

	private void initView() {

		phoneNumTv = (EditText) findViewById(R.id.register_phonenum);// 电话号码
		identifyTv = (EditText) findViewById(R.id.identify_num_et);// 验证码
		newPswTv = (EditText) findViewById(R.id.new_psw);// 新密码
		confirmNewPswTv = (EditText) findViewById(R.id.confirm_new_psw);// 确认密码
		confirmBtn = (Button) findViewById(R.id.confirm_new_psw_btn);// 确认修改密码按钮
		getIdentifyBtn = (Button) findViewById(R.id.get_identify_num_btn);

		confirmBtn.setOnClickListener(this);
		getIdentifyBtn.setOnClickListener(this);
		




		// Runs for 60000 ms with a tick every 1000 ms; with 45500 ms left, 45500 / 1000 is 45 and
		// the button reads 重发（45）.
		timer = new CountDownTimer(60000, 1000) {// 定时器，1000代表每隔1000ms调用onTick（）方法

			@Override
			public void onTick(long millisUntilFinished) {
				getIdentifyBtn.setText(" 重发（" + Long.toString(millisUntilFinished / 1000) + "）");
				// The button stays unclickable until onFinish makes it clickable again.
				getIdentifyBtn.setClickable(false);
				isCountDownTime = true;// 正在倒计时,不允许点击发送验证码按钮
			}

			@Override
			public void onFinish() {
				isCountDownTime = false;
				getIdentifyBtn.setText("重发");
				getIdentifyBtn.setClickable(true);
			}
		};
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.get_identify_num_btn:// 获取验证码
			// Captured before sendIdentifyNum, which validates this value rather than the field.
			phoneNum = phoneNumTv.getText().toString().trim();
			sendIdentifyNum();
			break;
		case R.id.confirm_new_psw_btn:// 确认修改密码

			String identifyStr = identifyTv.getText().toString().trim();// 验证码
			phoneNum = phoneNumTv.getText().toString().trim();
			String newPswStr = newPswTv.getText().toString().trim();// 新密码
			String newPswConfirmStr = confirmNewPswTv.getText().toString().trim();// 确认新密码

			// Checks run in order and only the first failure is shown: the code must be exactly
			// four characters after trimming (so "12345" fails), then both passwords non-empty,
			// then equal.
			if (TextUtils.isEmpty(identifyStr) || identifyStr.length() != 4) {
				ToastUtil.showShort(mContext, "请输入正确的验证码");
			} else if (TextUtils.isEmpty(newPswStr) || TextUtils.isEmpty(newPswConfirmStr)) {
				ToastUtil.showShort(mContext, "新密码或确认新密码都不能为空");
			} else {
				if (!newPswStr.equals(newPswConfirmStr)) {
					ToastUtil.showShort(mContext, "新密码与确认新密码要一致");
				} else {// 密码正确，将验证码等参数发送给服务器验证
					dl = CommonDialog.LoadingDialogWithLogo(mContext);
					dl.show();
					// The loading dialog is shown before the thread starts; mHandler closes it
					// when the result arrives.
					new Thread(changePswThread).start();
				}
			}
			break;
		}
	}

	// 线程:修改密码
	Runnable changePswThread = new Runnable() {
		@Override
		public void run() {
			appPsw = newPswTv.getText().toString().trim();

			String[] paramName = { "user_no","msg_code", "new_psw" };
			String[] paramValue = { phoneNum,identifyTv.getText().toString().trim(), appPsw };

			String changePswResult = new HttpUtil().requestByPostEncode(paramName, paramValue,
					"https://campus-app.example/app1/index.php/users_c/user_getbackpswV4");
			Log.i("L", "changePswResult>>>" + changePswResult);
			boolean sent = false;
			// A response containing "status" that is not valid JSON, or has no status key, throws
			// JSONException and ends up as 102.
			if (changePswResult.contains("status")) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(changePswResult);
					String status = jsonObject.getString("status");

					Message msg = new Message();
					msg.what = STATUSOK;
					msg.obj = status;
					mHandler.sendMessage(msg);
					sent = true;

				} catch (JSONException e) {
					e.printStackTrace();

				}

			}
			// When no STATUSOK message was posted, 102 is sent so the handler still closes the
			// loading dialog and reports a network error.
			if (!sent) {
				mHandler.sendEmptyMessage(102);
			}

		}
	};

	// 启动倒计时
	private void timeCout() {

		Thread th = new Thread() {
			@Override
			public void run() {
				timer.start();
			}
		};
		th.start();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dl != null && dl.isShowing()) {
				dl.dismiss();
			}
			switch (msg.what) {
			case STATUSOK:
				String str = (String) msg.obj;
				// Only RIGHT saves anything; a status other than the four listed closes the dialog
				// without a message.
				if (str.equals("RIGHT")) {// 修改成功，保存新密码
					finish();
					ToastUtil.showShort(mContext, "修改密码成功");
					PiaoshuApplication.getInstance().getUserInfo().setAppPwd(appPsw);
					UserInfoSharedPreferences userInfoSharedPreferences = new UserInfoSharedPreferences(mContext);
					userInfoSharedPreferences.putUserInfoToLocalPreference("fjad5lkfjaa", appPsw);
					finish();
				} else if (str.equals("CODE_ERROR")) {
					ToastUtil.showShort(mContext, "验证码错误");
				} else if (str.equals("NOTEXIST")){
					ToastUtil.showShort(mContext, "账号不存在");
				} else if (str.equals("TIME_OUT")) {
					ToastUtil.showShort(mContext, "验证码已失效，请重新获取");
				}

				break;
			// The countdown starts only after a successful request, so after a failure the resend
			// button stays usable.
			case 100:// 获取验证码成功
				ToastUtil.showShort(ChangePswActivity.this, "获取验证码成功");
				timeCout();
				break;
			case 101:// 获取验证码失败
				ToastUtil.showShort(ChangePswActivity.this, "获取验证码失败");
				
				break;
			case 102:// 修改密码请求失败
				ToastUtil.showShort(mContext, R.string.net_error);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 发送短信验证码
	 */
	@SuppressWarnings("deprecation")
	private void sendIdentifyNum() {

		if (isMobileNO(phoneNum)) {
			phoneNumTemp = phoneNum;
			
			MessageDialog dialog = new MessageDialog(mContext);
			// splitPhoneNum groups the digits from the right, so 13812345678 is shown as "138 1234
			// 5678".
			dialog.setDialogMessage("我们将发送验证码短信到这个号码：+86 "+splitPhoneNum(phoneNum));
			dialog.setDialogTitle("确认手机号码");
			
			dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
				
				@Override
				public void onClick() {
					// Connectivity is checked before showing the loading dialog; when offline only
					// a toast appears.
					if (HttpUtil.isConnected(mContext)) {
						dl = CommonDialog.LoadingDialogWithLogo(mContext);
						dl.show();
						
						new VerificationCodeThread(phoneNum, mHandler,"http://campus-app.example/app1/index.php/users_c/user_sendBackpswChkcode").start();
						// Clears any earlier code so a stale one is not submitted with the new
						// request.
						identifyTv.setText("");
					}else{
						ToastUtil.showShort(mContext, R.string.net_error);
					}
					
				}
			});
			dialog.showDialog();
			
		} else {
			Toast.makeText(mContext, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 每四个数字分隔开
	 * 
	 * @param phoneNum
	 * @return
	 */
	@SuppressLint("NewApi")
	private String splitPhoneNum(String phoneNum) {
		// Reversing first makes groups of four count from the right end; for "13812345678" the
		// reversed "87654321831" gets spaces at index 4 and then 9, giving "8765 4321 831", which
		// reverses back to "138 1234 5678"; len stays 11, so i = 14 ends the loop.
		StringBuilder sb = new StringBuilder(phoneNum);
		sb.reverse();
		int len = sb.length();
		for (int i = 4; i < len; i = i + 5) {
			sb.insert(i, " ");
		}
		sb.reverse();
		return sb.toString();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The page start and end calls to Umeng analytics in onResume and onPause use the same
		// page name so they pair up.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from updating the button after the activity is
		// destroyed.
		timer.cancel();
		Log.i("i", "onStop");
	}

	/**
	 * 手机号验证
	 * 
	 * @param mobiles
	 * @return 验证通过返回true
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches needs the whole string to fit, so "13812345678" passes while "12812345678" and
		// "+8613812345678" fail; null or empty input returns false before the regex runs.
		String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3～9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。

		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

}

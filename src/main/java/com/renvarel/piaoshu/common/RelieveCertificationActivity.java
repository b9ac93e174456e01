/*
 * Lets a verified user remove the verification. The get-code button requests a code for the
 * account's user number, and a successful request starts a 60-second countdown that blocks
 * resending. The confirm button posts a 4-character code on a worker thread. Replies reach the UI
 * thread as mHandler messages. Each message closes the shared loading dialog dl and then shows a
 * toast or, on success, resets the verification fields in UserInfo and in local preferences. On
 * success it also finishes the activity.
 */
package com.renvarel.piaoshu.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.task.VerificationCodeThread;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class RelieveCertificationActivity extends Activity implements View.OnClickListener{
	private Button getIdentifyNumBtn;	//获取验证码按钮
	private Button confirmBtn;	//确定按钮
	private EditText identifyNumEt;	//验证码输入框
	private String phoneNum;	//手机号码
	private Context mContext;
	private UserInfo userInfo;
	private Dialog dl;
	private final int STATUSOK = 1;
	private final int IDENTITYNUMOK = 2;
	/**
	 * These are mHandler codes. The confirm thread sends 88 to 92, and mHandler treats 100 and 101
	 * as code-request success and failure.
	 */
	private final int RELIEVE_SUCESS = 88;
	private final int CODE_WRONG = 89;
	private final int STU_NUM_NOEXIST = 90;
	private final int TIME_OUT = 91;
	private final int RELIEVE_FAIL = 92;
	
	private CountDownTimer timer; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relieve_certification);
		// userInfo is read once here, and the handler reads it again on success.
		userInfo = PiaoshuApplication.getInstance().getUserInfo();
		mContext= this;
		init();
	}
	
	private void init(){
		getIdentifyNumBtn = (Button) findViewById(R.id.relieve_get_identify_num_btn);	//获取验证码按钮
		confirmBtn = (Button) findViewById(R.id.confirm_relieve_btn);	//确定按钮
		identifyNumEt = (EditText) findViewById(R.id.relieve_identify_num_et);	//验证码输入框
		confirmBtn.setOnClickListener(this);
		getIdentifyNumBtn.setOnClickListener(this);
		
		// The countdown runs 60 seconds in 1-second ticks and is started only by timeCout after a
		// code-request success.
		timer = new CountDownTimer(1000 * 60, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division shows whole seconds left: for example, 59500 ms shows 59.
				getIdentifyNumBtn.setText(" 重发（" + Long.toString(millisUntilFinished/1000) + "）");
				getIdentifyNumBtn.setClickable(false);
			}

			@Override
			public void onFinish() {
				getIdentifyNumBtn.setText("重发");
				getIdentifyNumBtn.setClickable(true);
				// A resend clears the entered code and asks for a new one.
				getIdentifyNumBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						identifyNumEt.setText("");
						RelieveCertificationActivity.this.onClick(v);
					}
				});
			}
		};
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// These calls pair with onPageEnd and onPause in onPause, so the analytics agent can time
		// this page.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen"); // 结束页面统计
		MobclickAgent.onPause(this);
	}
	protected void onDestroy() {
		super.onDestroy();
		Log.i("i", "onStop");
		// Cancelling stops later onTick or onFinish calls from touching the button after the
		// activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Every reply first closes the loading dialog opened by sendIdentifyNum or by the
			// confirm click.
			if(dl != null && dl.isShowing())
				dl.dismiss();
			switch (msg.what) {
			case RELIEVE_SUCESS:
				// finish() only schedules teardown, so the rest of this case still runs and
				// updates the shared UserInfo.
				finish();
				userInfo = PiaoshuApplication.getInstance().getUserInfo();
				ToastUtil.showShort(mContext, "解除认证成功");
				// The verification flag is reset to "0", the login sn and school no are cleared,
				// and the nickname is taken from the server reply.
				userInfo.setIsVerificated("0");
				userInfo.setLoginSn("");
				userInfo.setSchoolNo("");
				String nicknameStr = (String) msg.obj;
				userInfo.setNickName(nicknameStr);
				// The same reset is saved locally: one key is set to "0", one gets the returned
				// nickname, and the others are emptied.
				UserInfoSharedPreferences userInfoSharedPreferences = new UserInfoSharedPreferences(mContext);
				userInfoSharedPreferences.putUserInfoToLocalPreference("s0GF8NNFYp", "0");
				userInfoSharedPreferences.putUserInfoToLocalPreference("tHMqevmHrb", "");
				userInfoSharedPreferences.putUserInfoToLocalPreference("rstGtZ1BjK", "");
				userInfoSharedPreferences.putUserInfoToLocalPreference("Z75eK3Adpm", nicknameStr);
				userInfoSharedPreferences.putUserInfoToLocalPreference("ikuoDLy5mD", "");
				userInfoSharedPreferences.putUserInfoToLocalPreference("ZOyHB23yWD", "");
				userInfoSharedPreferences.putUserInfoToLocalPreference("TQOOEmxgn7", "");
				userInfoSharedPreferences.putUserInfoToLocalPreference("Tgfsgrgn7", "");
				userInfoSharedPreferences.putUserInfoToLocalPreference("eshfghyirt", "");
				break;
			case CODE_WRONG:
				ToastUtil.showShort(mContext, "验证码错误");
				break;
			case STU_NUM_NOEXIST:
				ToastUtil.showShort(mContext, "当前认证账号不存在");
				break;
			case TIME_OUT:
				ToastUtil.showShort(mContext, "验证码已失效，请重新获取");
				break;
			case RELIEVE_FAIL:
				ToastUtil.showShort(mContext, "解除认证失败");
				break;
			case 100:
				ToastUtil.showShort(RelieveCertificationActivity.this, "获取验证码成功");
				// The resend countdown starts only after a successful code request.
				timeCout();
				break;

			case 101:
				ToastUtil.showShort(RelieveCertificationActivity.this, "获取验证码失败");
				break;	
			default:
				break;
			}
		}
	};
	private void timeCout() {
		Thread th = new Thread() {
			public void run() {
				timer.start();
			}
		};
		th.start();
	}
	/**
	 * Accepts 11 digits starting with 1 then 3, 4, 5, 6, 7, 8 or 9, e.g. 13812345678; null or
	 * empty gives false.
	 */
	public static boolean isMobileNO(String mobiles){   
        String telRegex = "[1][3456789]\\d{9}";  
        if (TextUtils.isEmpty(mobiles)){
        	return false;
        }
        else 
        	return mobiles.matches(telRegex);   
  }  
	/**
	 * Digits are grouped in fours from the right: reverse the string, insert a space every five
	 * positions, then reverse back. len is fixed before the loop, so for 13812345678 the spaces go
	 * at 4 and 9, and the result is "138 1234 5678".
	 */
	private String splitPhoneNum(String phone) {
		StringBuilder builder = new StringBuilder(phone);
		builder.reverse();

		int len = builder.length();
		for (int i = 4; i < len; i += 5) {
			builder.insert(i, ' ');
		}
		builder.reverse();
		return builder.toString();

	}
	/**
	 * A connection and a number that passes isMobileNO are both required before the loading dialog
	 * appears. The thread then reports back through mHandler.
	 */
	private void sendIdentifyNum() {
		HttpUtil httpUtil = new HttpUtil();
		if (httpUtil.isConnected(this)) {
			if (isMobileNO(phoneNum)) {

				dl = CommonDialog.LoadingDialogWithLogo(mContext);
				dl.show();
				new VerificationCodeThread(phoneNum, mHandler,
						"http://api.example/app1/index.php/users_c/user_sendFreeCertChkcode").start();
			} else {
				Toast.makeText(mContext, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
			}
		} else {
			ToastUtil.showShort(this, "网络无连接");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relieve_get_identify_num_btn:	//点击获取验证码
			// The code is requested for the account's stored user number, not for a typed number.
			phoneNum = userInfo.getUserNo();
			sendIdentifyNum();
			break;
		case R.id.confirm_relieve_btn:	//点击确定，发送解除认证表
			final String identifyNumStr = identifyNumEt.getText().toString().trim();
			// After trimming, the code must be exactly 4 characters, or the method stops before
			// any network call.
			if (TextUtils.isEmpty(identifyNumStr)|| identifyNumStr.length()!=4) {
				ToastUtil.showShort(mContext, "请输入正确的验证码");
				return;
			}
			else {
				if (HttpUtil.isConnected(mContext)) {
					dl = CommonDialog.LoadingDialogWithLogo(mContext);
					dl.show();
					new Thread() {
						public void run() {
							// stu_no is always sent empty, next to the user number and the entered
							// code.
							String[] paramName = { "user_no", "msg_code", "stu_no" };
							String[] paramValue = { userInfo.getUserNo(), identifyNumStr, "" };
							
							// The request runs on this worker thread, so its outcome reaches the
							// UI only through mHandler messages.
							String result = new HttpUtil().requestByPostEncode(paramName, paramValue,
									"http://api.example/app1/index.php/users_c/user_freeCertificatedV4");
							Log.i("L", "relieveResult>>>" + result);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);

								// Any other status or an unparsable reply is reported as a failure.
								if ("RIGHT".equals(jsonObject.getString("status"))) {
									Message message = mHandler.obtainMessage();
									// A missing user_nickname throws JSONException, so that reply
									// also ends as RELIEVE_FAIL.
									message.obj = jsonObject.getString("user_nickname");
									message.what = RELIEVE_SUCESS;
									mHandler.sendMessage(message);
								} 
								else if ("WRONG".equals(jsonObject.getString("status"))) {
									mHandler.sendEmptyMessage(CODE_WRONG);
								}
								else if ("NOTEXIST".equals(jsonObject.getString("status"))) {
									mHandler.sendEmptyMessage(STU_NUM_NOEXIST);
								}
								else if ("TIME_OUT".equals(jsonObject.getString("status"))) {
									mHandler.sendEmptyMessage(TIME_OUT);
								}
								else {
									mHandler.sendEmptyMessage(RELIEVE_FAIL);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(RELIEVE_FAIL);
							}
						}
					}.start();
				} else {
					ToastUtil.showShort(mContext, R.string.net_error);
				}
			}
			break;
		default:
			break;
		}
		
	}
	
}

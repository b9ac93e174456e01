/*
 * Second registration step. It shows the phone number held in preferences, holds off resending for
 * 60 seconds, and checks a four-character SMS code with the server. onCreate runs init to bind
 * views and build the countdown, then timeCout starts it. Next only becomes usable once the input
 * is exactly four characters; pressing it shows a loading dialog and runs CheckCodeTask, whose
 * success opens the password screen. Resending goes through a confirm dialog to getSmsCode, which
 * posts on a worker thread and reports back through mHandler. dl is the one loading dialog shared
 * by both requests, and each result path dismisses it.
 */
package com.renvarel.piaoshu.manage.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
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

@Deprecated
public class RegisterIdentifyNumActivity extends BaseActivity {
	private EditText identifyNumEt;
	private Button identifyNextBtn;
	private Button timeCountBtn;
	private CountDownTimer timer;
	private Context mContext;
	/**
	 * Shared loading dialog, replaced on each request and dismissed by mHandler or
	 * CheckCodeTask.onPostExecute.
	 */
	private Dialog dl;
	/**
	 * Set from the input whenever it reaches exactly four characters, and sent by the Next click.
	 */
	private String identifyNum;
	private String phoneNum;
	private static final String PHONE_NUMBER = "phone";
	/**
	 * Message codes mHandler switches on. getSmsCode sends RIGHT, EXIST, FREQUENT and FAIL;
	 * OVER_LOAD, when received, clears the input and restarts the step.
	 */
	private final int OVER_LOAD = 1;
	private final int RIGHT = 2;
	private final int EXIST = 3;
	private final int FREQUENT = 4;
	private final int FAIL = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("i", "onCreate");
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentLayout(R.layout.activity_register_identify_num);
		setTitle("注册漂书账号");
		mContext = this;
		init();
		// Must follow init, which creates the timer that timeCout starts.
		timeCout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("i", "onDestroy");
		// Cancelling keeps onTick and onFinish from touching the button after the screen is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

	private void init() {
		TextView identifyPhoneNumTv;
		identifyPhoneNumTv = (TextView) findViewById(R.id.identify_phone_num_tv);
		// An unset number reads as "", which splitPhoneNum turns into an empty label after the
		// prefix.
		phoneNum = new UserInfoSharedPreferences(mContext).getUserInfoFromLocalPreference("21F76EoHv5tKWSMW", "");
		identifyPhoneNumTv.setText("中国（+86） " + splitPhoneNum(phoneNum));
		identifyNumEt = (EditText) findViewById(R.id.register_identify_num_et);
		identifyNextBtn = (Button) findViewById(R.id.register_identify_next_btn);
		identifyNextBtn.setClickable(false);
		timeCountBtn = (Button) findViewById(R.id.time_count_btn);
		timeCountBtn.setClickable(false);
		// 60000 ms in total with 1000 ms ticks. onTick shows whole seconds left; with 59999 ms
		// left it shows 59999/1000 = 59.
		timer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				timeCountBtn.setText(" 重发（"
						+ Long.toString(millisUntilFinished / 1000) + "）");
				timeCountBtn.setClickable(false);
			}

			@Override
			public void onFinish() {
				timeCountBtn.setText("重发");
				timeCountBtn.setClickable(true);
				// The resend listener is attached only when the countdown finishes, and each
				// finish replaces the previous one.
				timeCountBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						MessageDialog mMessageDialog = new MessageDialog(
								RegisterIdentifyNumActivity.this);
						mMessageDialog.setDialogTitle("提示");
						mMessageDialog.setDialogMessage("确定要重新获取验证码吗?");
						// Confirming calls getSmsCode, which shows its own loading dialog.
						mMessageDialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
							@Override
							public void onClick() {
								// 重新获取验证码
								getSmsCode();
							}
						});
						mMessageDialog.showDialog();
					}
				});

			}
		};
		identifyNumEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Exactly four characters enables Next and records the code. Any other length,
				// including a fifth typed character, disables it again. The listener is re-set on
				// each such change and sends whatever identifyNum holds when clicked.
				if (s.length() == 4) {
					identifyNextBtn.setClickable(true);
					identifyNum = identifyNumEt.getText().toString();
					// 进入下一步
					identifyNextBtn
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 校验输入的验证码
									if (HttpUtil.isConnected(mContext)) {
										dl = CommonDialog
												.LoadingDialogWithLogo(mContext);
										dl.show();
										checkSMSCode(identifyNum);
									} else {
										ToastUtil
												.showShort(mContext, "请检查网络连接");
									}

								}
							});
				} else {
					identifyNextBtn.setClickable(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	private void checkSMSCode(String num) {
		new CheckCodeTask().execute(num);
	}

	private void timeCout() {
		Thread th = new Thread() {

			@Override
			public void run() {
				timer.start();
			}
		};
		th.start();
	}

	/**
	 * Built during field setup on the main thread, so it runs on the main looper. This lets
	 * getSmsCode's worker thread hand results here to touch views. Every message first dismisses
	 * the shared loading dialog.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (dl != null) {
				if (dl.isShowing()) {
					dl.dismiss();
				}
			}

			switch (msg.what) {
			case OVER_LOAD:
				identifyNumEt.setText("");
				// Re-runs init and timeCout, which rebuilds the views' listeners and timer and
				// starts a fresh 60-second countdown.
				init();
				timeCout();
				break;

			case RIGHT:
				ToastUtil.showShort(RegisterIdentifyNumActivity.this,
						"验证码已发送到您的手机");
				break;

			case EXIST:
				// EXIST only dismisses the dialog and shows nothing.
				break;

			case FREQUENT:
				ToastUtil.showShort(RegisterIdentifyNumActivity.this,
						"您的操作过于频繁，请一分钟后重试");
				break;

			case FAIL:
				ToastUtil.showShort(RegisterIdentifyNumActivity.this, "服务器错误");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 发送请求获取验证码，并验证用户身份
	 */
	public void getSmsCode() {
		dl = CommonDialog.LoadingDialogWithLogo(mContext);
		dl.show();
		new Thread() {

			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				String URL = "http://api.example/app1/index.php/users_c/user_chkexsitV2";
				String[] name = { "user_no" };
				// Sends the phone number loaded in init as user_no.
				String[] value = { phoneNum };
				String result = httpUtil.requestByPostEncode(name, value, URL);
				System.out.println("result >>>" + result);
				try {
					JSONObject json = new JSONObject(result);
					String status = json.getString("status");
					// "NOTEXIST" stores the number again under the same key and reports RIGHT.
					// "EXIST" and "TOO_MANY" map to their own codes, and any other status reports
					// FAIL.
					if ("NOTEXIST".equals(status)) {
						//将用户的电话号码存储，用于注册前的短信验证
						new UserInfoSharedPreferences(mContext).putUserInfoToLocalPreference("21F76EoHv5tKWSMW", phoneNum);
						mHandler.sendEmptyMessage(RIGHT);
					} else if ("EXIST".equals(status)) {
						mHandler.sendEmptyMessage(EXIST);
					} else if ("TOO_MANY".equals(status)) {
						mHandler.sendEmptyMessage(FREQUENT);
					} else {
						mHandler.sendEmptyMessage(FAIL);
					}

				} catch (JSONException e) {
					// A body that is not JSON or lacks "status" lands here and is also reported as
					// FAIL, so the dialog still closes.
					e.printStackTrace();
					mHandler.sendEmptyMessage(FAIL);
				}

			}
		}.start();
	}

	/**
	 * 校验验证码
	 */
	class CheckCodeTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// params[0] is the code passed by checkSMSCode, posted together with the stored phone
			// number.
			String code = params[0];
			HttpUtil httpUtil = new HttpUtil();
			String URL = "https://api.example/app1/index.php/users_c/user_doChkcode";
			String[] name = { "user_no", "code_num" };
			String[] value = { phoneNum, code };
			return httpUtil.requestByPostEncode(name, value, URL);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissing before any branch means every outcome closes the dialog.
			if (dl != null && dl.isShowing()) {
				dl.dismiss();
			}
			// An empty reply, or one without the text "status", skips parsing and goes straight to
			// the server-error toast.
			if (!result.equals("") && result.indexOf("status") != -1) {
				try {
					JSONObject json = new JSONObject(result);
					if ("RIGHT".equals(json.getString("status"))) {
						ToastUtil.showShort(RegisterIdentifyNumActivity.this,
								"验证成功");

						// 跳转到密码设置界面
						Intent i = new Intent(
								RegisterIdentifyNumActivity.this,
								RegisterSetPWActivity.class);
						startActivity(i);
						// Finishing removes this step, so going back from the password screen does
						// not return here.
						finish();
					} else if ("TIME_OUT".equals(json.getString("status"))) {
						ToastUtil.showShort(RegisterIdentifyNumActivity.this,
								"您的验证码已过期");
					} else if ("CODE_ERROR".equals(json.getString("status"))) {
						ToastUtil.showShort(RegisterIdentifyNumActivity.this,
								"验证码错误");
					} else {
						ToastUtil.showShort(RegisterIdentifyNumActivity.this,
								"服务器出错");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil
							.showShort(RegisterIdentifyNumActivity.this, "服务器出错");
				}
			} else {
				ToastUtil.showShort(RegisterIdentifyNumActivity.this, "服务器出错");
			}
		}
	}

	/**
	 * Groups digits in fours from the right. "13812345678" reversed is "87654321831"; inserting at
	 * 4 and 9 gives "8765 4321 831", which reversed is "138 1234 5678". The step is 5 because each
	 * inserted space shifts the next group by one. len is taken before the loop, so the bound does
	 * not grow with the insertions.
	 */
	private String splitPhoneNum(String str) {
		StringBuilder sb = new StringBuilder(str);
		sb.reverse(); // 翻转StringBuilder里面的文本
		int len = sb.length(); // 获取StringBuilder的长度
		for (int i = 4; i < len; i += 5) { // i=4开始，每4个数字位加1个空格
			sb.insert(i, ' '); // 给i位置添加空格
		}
		sb.reverse();
		return sb.toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause under the same page name.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}

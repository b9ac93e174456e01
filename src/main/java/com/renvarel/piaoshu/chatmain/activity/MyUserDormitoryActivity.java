/*
 * Lets the user type a dormitory and submit it. The trimmed text is posted on a background thread,
 * and the reply is passed to mHandler on the main thread. On success the handler updates the
 * in-memory user info, saves the value in shared preferences and closes the screen. The back
 * button closes the screen without sending anything.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.chatmain.Constant;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUserDormitoryActivity extends Activity {
	private ImageButton imBack;
	private TextView submitTv;
	private EditText dormitEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myuser_dormitory);
		initViews();
	}

	private void initViews() {
		imBack = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
		submitTv = (TextView) findViewById(R.id.myuser_dormitory_right_tv);
		dormitEt = (EditText) findViewById(R.id.myuser_dormitory_et);
		imBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		submitTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming means " 3-201 " is sent as "3-201"; an empty field is still submitted
				// as "".
				String nDormit = dormitEt.getText().toString().trim();
				updateDormitory(nDormit);
			}
		});
	}

	private Thread myDormitThread;

	/**
	 * 更新个人信息
	 * 
	 * @param nDormit
	 */
	public void updateDormitory(final String nDormit) {
		// Taps made while a request thread is alive are ignored; no second request is queued.
		if (myDormitThread == null || !myDormitThread.isAlive()) {
			myDormitThread = new Thread() {
				@Override
				public void run() {
					HttpUtil httputil = new HttpUtil();
					// Blocking POST on the worker thread that sends the user id and the new
					// dormitory as field "dormitory".
					String result = httputil.requestByPostEncode(new String[] {
							"user_no", "dormitory" }, new String[] {
							HXSDKHelper.getInstance().getHXId(), nDormit },
							"http://api.example/piaoshu1/index.php/users_c/user_updateUserinfo");
					Message msg = mHandler.obtainMessage();
					// An empty reply or one lacking "status" is treated as a network error;
					// success needs a status of exactly "RIGHT".
					if (result.equals("") || result.indexOf("status") == -1) {
						msg.what = Constant.INTERNET_ERROR;
					} else {
						try {
							JSONObject object = new JSONObject(result);
							if ("RIGHT".equals(object.getString("status"))) {
								msg.what = Constant.UPDATE_USERINFOR_SUCCESS;
								// The submitted text travels to the handler in msg.obj so the same
								// value is cached that the server accepted.
								msg.obj = nDormit;
							} else {
								msg.what = Constant.INTERNET_ERROR;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Malformed JSON falls back to the same network error message.
							msg.what = Constant.INTERNET_ERROR;
						}
					}
					mHandler.sendMessage(msg);
				}
			};
			myDormitThread.start();
		}
	}

	/**
	 * Built on the main thread with the activity, so its callbacks may update the UI.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.INTERNET_ERROR:
				Toast.makeText(MyUserDormitoryActivity.this, "亲,网络不给力哦,请检查网络设置或稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case Constant.UPDATE_USERINFOR_SUCCESS:
				PiaoshuApplication.getInstance().getUserInfo().setDormitory((String)msg.obj);
				UserInfoSharedPreferences mUserInfoSharedPreferences = new UserInfoSharedPreferences(
						MyUserDormitoryActivity.this);
				// Stored as typed, without the URL decoding the class screen applies.
				mUserInfoSharedPreferences.putUserInfoToLocalPreference(
						"eshfghyirt",
						(String) msg.obj);
				Toast.makeText(MyUserDormitoryActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
				// The screen closes only after success; on error the typed text remains for
				// another try.
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * we will need start&Resume for statistics
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Statistics page tracking opened here is ended by onPageEnd in onPause.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen"); // 保证 onPageEnd 在onPause 之前调用,因为
													// onPause 中会保存信息
		MobclickAgent.onPause(this);
	}

}

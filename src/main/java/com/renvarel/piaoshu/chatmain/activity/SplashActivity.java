/*
 * Splash screen that fades in, waits about two seconds on a background thread, and then decides
 * where the user goes. If the chat SDK reports a session and fewer than three launches are
 * counted, or if there is no session, it logs in again with the stored user number and password
 * through LoginCommitThread. After three counted launches with a session, it skips that login and
 * fetches the user's feature flags, which leads to MainActivity. Worker threads talk to the UI
 * only through mHandler: code 998 shows the loading dialog, and other codes dismiss it and open
 * the main or login screen. The launch counter persists in the "curriculum" preferences.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.DemoHXSDKHelper;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.shapedpreferences.ListDataSave;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.UtilConstant;
import com.renvarel.piaoshu.manage.thread.LoginCommitThread;
import com.hyphenate.chat.EMClient;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏页
 * 
 */
public class SplashActivity extends BaseActivity
{

	private LinearLayout rootLayout;
	private Thread loginCommitThread;
	/**
	 * Minimum splash time in milliseconds; time spent loading groups and conversations is
	 * subtracted from it.
	 */
	private static final int sleepTime = 2000; // 启动的时候控制屏显示时间
	private Dialog dl;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_splash);

		super.onCreate(savedInstanceState);

		rootLayout = (LinearLayout) findViewById(R.id.splash_root);

		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1500);
		rootLayout.startAnimation(animation);
		// Created here so mHandler can show it when code 998 arrives.
		dl = CommonDialog.LoadingDialogWithLogo(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		new Thread(new Runnable()
		{
			public void run()
			{
				SharedPreferences preferences = getSharedPreferences("curriculum", MODE_PRIVATE);
				int loginCount = preferences.getInt("loginCount", 0);
				if (DemoHXSDKHelper.getInstance().isLogined())
				{
					// 自动登录
					long start = System.currentTimeMillis();
					// 加载群组和会话
					EMClient.getInstance().groupManager().loadAllGroups();
					EMClient.getInstance().chatManager().loadAllConversations();

					// Example: if loading took 500 ms, the thread sleeps 1500 ms; if it took 2000
					// ms or more, it does not sleep.
					long costTime = System.currentTimeMillis() - start;
					// 等待sleeptime时长
					if (sleepTime - costTime > 0)
					{
						try
						{
							Thread.sleep(sleepTime - costTime);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					// On each of the first three launches with a session, the count goes up and a
					// full credential login runs; from the fourth on, this branch is skipped.
					if (loginCount < 3)
					{
						loginCount++;
						preferences.edit().putInt("loginCount", loginCount).apply();
						UserInfo userInfo = new UserInfoSharedPreferences(SplashActivity.this)
								.getUserEntityFromLocalPreference();
						String user = userInfo.getUserNo();
						String psw = userInfo.getAppPwd();

						// Both stored values must be non-empty; otherwise the user goes straight
						// to the login screen.
						if (user.length() > 0 && psw.length() > 0)
						{
							// Shows the loading dialog before the login thread starts;
							// LoginCommitThread is handed mHandler and the two true flags as they
							// stand.
							mHandler.sendEmptyMessage(998);
							loginCommitThread = new LoginCommitThread(SplashActivity.this, mHandler, user, psw, true,
									true);
							loginCommitThread.start();
						}
						else
						{
							startActivity(new Intent(SplashActivity.this, com.renvarel.piaoshu.manage.activity.LoginActivity.class));
							finish();
						}
					}
					else
					{

						new UserInfoSharedPreferences(SplashActivity.this).getUserEntityFromLocalPreference();

						// 进入主页面：getUserFunThread's reply (101) opens it
						getUserFunThread();
						// 更新当前用户的昵称
						EMClient.getInstance().updateCurrentUserNick(
								PiaoshuApplication.getInstance().getUserInfo().getNickName());
					}
				}
				else
				{
					try
					{
						// Without a session there is nothing to load, so the full splash time is
						// slept.
						Thread.sleep(sleepTime);
					}
					catch (InterruptedException e)
					{
					}
					// The count still advances here up to 3, so later launches that have a session
					// skip the credential login.
					if (loginCount < 3)
					{
						loginCount++;
						preferences.edit().putInt("loginCount", loginCount).apply();
					}

					// 自动登录
					UserInfo userInfo = new UserInfoSharedPreferences(SplashActivity.this)
							.getUserEntityFromLocalPreference();
					String user = userInfo.getUserNo();
					String psw = userInfo.getAppPwd();

					if (user.length() > 0 && psw.length() > 0)
					{
						mHandler.sendEmptyMessage(998);
						loginCommitThread = new LoginCommitThread(SplashActivity.this, mHandler, user, psw, true, true);
						loginCommitThread.start();
					}
					else
					{
						startActivity(new Intent(SplashActivity.this, com.renvarel.piaoshu.manage.activity.LoginActivity.class));
						finish();
					}
				}
			}
		}).start();

	}

	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 998 shows the dialog; every other code dismisses it before the switch below acts on
			// it.
			if (msg.what == 998)
			{
				if (SplashActivity.this != null)
					dl.show();
			}
			else if (dl != null && dl.isShowing())
			{
				dl.dismiss();
			}
			switch (msg.what)
			{
				// Each of these cases shows a toast and finishes the splash, so Back does not
				// return to it.
				case 104:
					if (dl != null && dl.isShowing())
					{
						dl.dismiss();
					}
					Toast.makeText(SplashActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(SplashActivity.this, com.renvarel.piaoshu.manage.activity.LoginActivity.class));
					finish();
					break;
				case 105:
					if (dl != null && dl.isShowing())
					{
						dl.dismiss();
					}
					Toast.makeText(SplashActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(SplashActivity.this, com.renvarel.piaoshu.manage.activity.LoginActivity.class));
					finish();
					break;
				case 101: // 登录成功
					if (dl != null && dl.isShowing())
					{
						dl.dismiss();
					}
					startActivity(new Intent(SplashActivity.this, MainActivity.class));
					finish();
					break;
				// Code 109 shares the network-error handling and falls through to the login
				// screen.
				case 109:
				case UtilConstant.INTERNET_ERROR:
					if (dl != null && dl.isShowing())
					{
						dl.dismiss();
					}
					Toast.makeText(SplashActivity.this, "亲,网络不给力哦,请检查网络设置或稍后再试", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(SplashActivity.this, com.renvarel.piaoshu.manage.activity.LoginActivity.class));
					finish();
					break;

				// Unlisted codes only leave the dialog dismissed, with no navigation.
				default:
					break;
			}
		}
	};
	/**
	 * Holds the feature-fetch thread so a second fetch is not started while one runs.
	 */
	private Thread mThread;

	private void getUserFunThread()
	{
		// Calls made while a fetch is still alive do nothing.
		if (mThread == null || !mThread.isAlive())
		{
			mThread = new Thread()
			{
				@Override
				public void run()
				{
					// The application's user name is posted as user_no.
					String result = new HttpUtil().requestByPostEncode(new String[] { "user_no" },
							new String[] { PiaoshuApplication.getInstance().getUserName() },
							"http://server.example/api1/index.php/users_c/user_getfunction");
					Log.d("SplashActivity", result);
					Message msg = mHandler.obtainMessage();
					try
					{
						// Replies without "status", or whose status is not RIGHT, map to
						// INTERNET_ERROR.
						if (result.indexOf("status") != -1)
						{
							JSONObject jsonObject = new JSONObject(result);
							if ("RIGHT".equals(jsonObject.getString("status")))
							{
								// Each flag is URL-decoded as UTF-8 and stored under its
								// preference key; the keys are used as given.
								UserInfoSharedPreferences preferences = new UserInfoSharedPreferences(SplashActivity.this);
								preferences.putUserInfoToLocalPreference("s0GF8NNFYp",
										URLDecoder.decode(jsonObject.getString("is_certificated"), "utf-8")); // 是否需要认证
								preferences.putUserInfoToLocalPreference("AGklajgJIG32",
										URLDecoder.decode(jsonObject.getString("is_group_buy"), "utf-8")); // 是否团购
								preferences.putUserInfoToLocalPreference("d5fGDEda8",
										URLDecoder.decode(jsonObject.getString("exsit_book"), "utf-8")); // 是否存在书籍
								preferences.putUserInfoToLocalPreference("AGDAHF5AE",
										URLDecoder.decode(jsonObject.getString("exsit_curr"), "utf-8")); // 是否存在课程
								preferences.putUserInfoToLocalPreference("adsf5F4DF",
										URLDecoder.decode(jsonObject.getString("exsit_score"), "utf-8")); // 是否存在成绩
								preferences.putUserInfoToLocalPreference("grG5ggae9g",
										URLDecoder.decode(jsonObject.getString("exsit_share"), "utf-8")); // 是否存在分享
								preferences.putUserInfoToLocalPreference("aefUY3j2Ys",
										URLDecoder.decode(jsonObject.getString("exsit_video"), "utf-8")); // 是否存在视频
								// Each element's school_district is collected in order and saved
								// as one list under SCHOOL_DISTRICT.
								JSONArray array = jsonObject.getJSONArray("arr_school_district");
								List<String> schoolDistrict = new ArrayList<String>();
								for (int i = 0; i < array.length(); i++)
								{
									schoolDistrict.add(((JSONObject) array.opt(i)).getString("school_district"));
								}
								new ListDataSave(SplashActivity.this, "SCHOOL_DISTRICT").setDataList("SCHOOL_DISTRICT",
										schoolDistrict); // 保存配置的学区
								preferences.putUserInfoToLocalPreference("grjkgae4g",
										URLDecoder.decode(jsonObject.getString("exsit_classbuy"), "utf-8")); // 是否存在班级团购
								// Reached only after every flag and the district list are stored;
								// a missing field throws first.
								msg.what = 101;
							}
							else
							{
								msg.what = UtilConstant.INTERNET_ERROR;
							}
						}
						else
						{
							msg.what = UtilConstant.INTERNET_ERROR;
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						msg.what = UtilConstant.INTERNET_ERROR;
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
						msg.what = UtilConstant.INTERNET_ERROR;
					}
					// Every caught outcome has set msg.what before this single send.
					mHandler.sendMessage(msg);
				}
			};
			mThread.start();
		}
	}

	/**
	 * Returns the package versionName, or the Version_number_is_wrong string if the package lookup
	 * fails.
	 */
	private String getVersion()
	{
		String st = getResources().getString(R.string.Version_number_is_wrong);
		PackageManager pm = getPackageManager();
		try
		{
			PackageInfo packinfo = pm.getPackageInfo(getPackageName(), 0);
			st = packinfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return st;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Dismisses the dialog if it is still showing when the activity is destroyed.
		if (dl != null && dl.isShowing())
		{
			dl.dismiss();
		}
	}

	public void onResume()
	{
		super.onResume();
		// Starts the analytics page timing that onPause ends with onPageEnd.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}

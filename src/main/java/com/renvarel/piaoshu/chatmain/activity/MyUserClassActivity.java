/*
 * Lets the user pick a class number from 1 to 30 and sends the choice to the server on a
 * background thread. The worker reports back through mHandler, which runs on the main thread. On
 * success the handler updates the in-memory user info, stores the URL-decoded value in shared
 * preferences and closes the screen. setData fills the row list before initViews wraps it in the
 * adapter, and the click listener reads that same list by position. A tap is ignored while an
 * earlier request thread is still alive.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.chatmain.Constant;
import com.renvarel.piaoshu.chatmain.adapter.MyUserProvinceAdapter;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户班级
 */
public class MyUserClassActivity extends BaseActivity {
	/**
	 * Each row is a map with the single key "user_class"; the adapter and the click listener share
	 * this list, so list positions equal row positions.
	 */
	private List<Map<String, String>> sourceDateList = new ArrayList<Map<String, String>>();
	private ListView schoolInformationLv;
	private MyUserProvinceAdapter adapter;
	private View footer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.myuser_class);
		// Runs before initViews because the adapter is built over this list and no
		// notifyDataSetChanged follows later.
		setData();
		initViews();
	}

	// 设置数据
	private void setData() {
		// i runs from 1 to 30, giving 30 rows whose values are the strings "1" to "30".
		for (int i = 1; i < 31; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_class", "" + i);
			sourceDateList.add(map);
		}
	}

	private void initViews() {
		setTitle("选择班级");
		schoolInformationLv = (ListView) findViewById(R.id.myuser_information_lv);

		adapter = new MyUserProvinceAdapter(this, sourceDateList, 1);
		schoolInformationLv.setAdapter(adapter);
		schoolInformationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The ListView has no header, so position 0 maps to class "1" and position 29 to
				// class "30".
				String user_class = sourceDateList.get(position).get(
						"user_class");
				updateUserClass(user_class);

			}
		});
	}

	/**
	 * Last request thread started by updateUserClass, kept so a second tap can see whether it is
	 * still running.
	 */
	private Thread myUpdateThread;

	/**
	 * 更新个人信息
	 * 
	 * @param user_class
	 */
	public void updateUserClass(final String user_class) {
		// A tap during a running request is dropped, not queued; once that thread ends, the next
		// tap starts a new one.
		if (myUpdateThread == null || !myUpdateThread.isAlive()) {
			myUpdateThread = new Thread() {
				@Override
				public void run() {
					HttpUtil httputil = new HttpUtil();
					String result = httputil
							.requestByPostEncode(
									new String[] { "user_no", "user_class" },
									new String[] {
											HXSDKHelper.getInstance().getHXId(),
											user_class },
									"http://api.example/piaoshu1/index.php/users_c/user_updateUserinfo");
					Message msg = mHandler.obtainMessage();
					// An empty reply, or one without the text "status", counts as a network error;
					// only a JSON status equal to "RIGHT" counts as success.
					if (result.equals("") || result.indexOf("status") == -1) {
						msg.what = Constant.INTERNET_ERROR;
					} else {
						try {
							JSONObject object = new JSONObject(result);
							if ("RIGHT".equals(object.getString("status"))) {
								msg.what = Constant.UPDATE_USERINFOR_SUCCESS;
								msg.obj = user_class;
								
							} else {
								msg.what = Constant.INTERNET_ERROR;
							}
						} catch (JSONException e) {
							// A reply that contains "status" but is not valid JSON is also
							// reported as a network error.
							e.printStackTrace();
							msg.what = Constant.INTERNET_ERROR;
						}
					}
					mHandler.sendMessage(msg);
				}
			};
			myUpdateThread.start();
		}
	}


	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views and show toasts.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (footer != null)
				schoolInformationLv.removeFooterView(footer);
			switch (msg.what) {
			case Constant.INTERNET_ERROR:
				Toast.makeText(MyUserClassActivity.this, "亲,网络不给力哦,请检查网络设置或稍后再试", Toast.LENGTH_SHORT)
						.show();
				break;
			case Constant.UPDATE_USERINFOR_SUCCESS:
				PiaoshuApplication.getInstance().getUserInfo()
						.setUserClass((String) msg.obj);
				UserInfoSharedPreferences mUserInfoSharedPreferences = new UserInfoSharedPreferences(
						MyUserClassActivity.this);
				try {
					// For a plain class number such as "12", URL decoding leaves the value
					// unchanged.
					mUserInfoSharedPreferences.putUserInfoToLocalPreference(
							"Tgfsgrgn7",
							URLDecoder.decode((String) msg.obj, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Toast.makeText(MyUserClassActivity.this, "缓存异常",
							Toast.LENGTH_SHORT).show();
				}

				Toast.makeText(MyUserClassActivity.this, "更新成功",
						Toast.LENGTH_SHORT).show();

				// Only success closes the screen; after an error the user stays and can tap again.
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
		// Page statistics are recorded under the name given here and closed by the matching
		// onPageEnd in onPause.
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

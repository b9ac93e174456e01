/*
 * Shows a middle-school list loaded from the server, lets the user narrow it by typed text or by
 * initials, and sends either a tapped row or the raw search text as the user's middle school. In
 * onCreate, getMidschoolListThread fetches the list in the background and posts it as an OK
 * message. The handler copies the rows into the full list sourseDateListV2 and the displayed list
 * sourceDateList. Filtering always rebuilds the displayed list in place from the full list, so the
 * adapter keeps one list object. Updates follow the same guarded worker-thread and handler path as
 * the other profile screens.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.chatmain.Constant;
import com.renvarel.piaoshu.chatmain.adapter.MyUserProvinceAdapter;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.CharacterParserUtils;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.widget.ClearEditTextView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中学
 */
public class MyUserMidschoolActivity extends Activity {
	/**
	 * Rows currently shown; the adapter holds this exact list, so it is cleared and refilled,
	 * never reassigned.
	 */
	private List<Map<String, String>> sourceDateList = new ArrayList<Map<String, String>>();
	/**
	 * Full list as loaded, never filtered; source for every filter pass and for restoring the view
	 * when the search box is emptied.
	 */
	private List<Map<String, String>> sourseDateListV2 = new ArrayList<Map<String, String>>();
	private ImageButton imBack;
	private TextView submitTv;
	private ListView schoolInformationLv;
	private BaseAdapter adapter;
	private CharacterParserUtils characterParser;
	private ClearEditTextView searchBar;
	/**
	 * Progress footer shown while the list loads; the handler removes it on the first message it
	 * receives.
	 */
	private View footer;

	private Context mContext;
	/**
	 * OK shares the switch in handleMessage with the Constant codes, so its value must not equal
	 * any of them or the switch will not compile.
	 */
	private final int OK = 1;
	private final int NETERROR = 2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myuser_midschool);
		// Kept for the loader thread, which needs a Context for its connectivity check.
		mContext = this;
		
		initViews();

		if (!sourceDateList.isEmpty()) {
			sourceDateList.clear();
		}
		// Started after initViews so the adapter and footer exist before any handler message can
		// arrive.
		new Thread(getMidschoolListThread).start();
	}

	private void initViews() {
		imBack = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
		submitTv = (TextView) findViewById(R.id.myuser_midschool_right_tv);
		searchBar = (ClearEditTextView) findViewById(R.id.myuser_midschool_search_bar);
		searchBar.setHint("请输入中学");
		schoolInformationLv = (ListView) findViewById(R.id.myuser_midschool_information_lv);
		characterParser = CharacterParserUtils.getInstance();
		footer = getLayoutInflater().inflate(R.layout.footer_with_progressbar,
				null);
		// Added before setAdapter, which older ListView versions require; passing false makes the
		// footer non-selectable.
		schoolInformationLv.addFooterView(footer, null, false);
		adapter = new MyUserProvinceAdapter(this, sourceDateList, 4);
		schoolInformationLv.setAdapter(adapter);
		imBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		submitTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The raw search text is sent untrimmed, while filtering trims it.
				String nMidschool = searchBar.getText().toString();
				updateMidschool(nMidschool);
			}
		});
		schoolInformationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the displayed list, so after filtering it refers to the
				// filtered rows, not the full list.
				String midschool = sourceDateList.get(position).get("midschool");
				updateMidschool(midschool);
				
			}

		});
		searchBar.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// An emptied search box restores every loaded row from the full list.
				if (TextUtils.isEmpty(s)) {

					if (!sourceDateList.isEmpty()) {
						sourceDateList.clear();
					}
					sourceDateList.addAll(sourseDateListV2);
					adapter.notifyDataSetChanged();
				} else {

					// Input of only spaces trims to "", and since every name contains "", all rows
					// are shown.
					filterData(s.toString().trim());
				}
			}
		});

	}

	/**
	 * 过滤数据时触发
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Each pass builds a fresh result list from the full list, so narrowing and widening the
		// query both work.
		List<Map<String, String>> filterDateList = new ArrayList<Map<String, String>>();
		filterDateList.clear();
		// 始终在完整列表中过滤
		for (Map<String, String> schoolInformation : sourseDateListV2) {
			String name = schoolInformation.get("midschool");
			// 首字母
			String installation_name_Py = characterParser.getUpCaseAcronym(name)
					.toUpperCase();
			// 输入内容的拼音
			String filterPy = characterParser.getSelling(filterStr).toUpperCase();
			// The name test matches the raw input and is case-sensitive; the initials test
			// compares upper-cased strings, so letter case in the input affects only the name
			// test.
			if (name.contains(filterStr)
					|| installation_name_Py.contains(filterPy)) {
				filterDateList.add(schoolInformation);
			}

		}

		// Clearing and refilling the shared list in place keeps the adapter pointing at valid
		// data.
		if (!sourceDateList.isEmpty()) {
			sourceDateList.clear();
		}
		sourceDateList.addAll(filterDateList);
		adapter.notifyDataSetChanged();
	}

	private Thread myUpdateThread;

	/**
	 * 更新个人信息
	 * 
	 * @param nMidschool
	 */
	public void updateMidschool(final String nMidschool) {
		// A tap while an update is still running is ignored rather than queued.
		if (myUpdateThread == null || !myUpdateThread.isAlive()) {
			myUpdateThread = new Thread() {
				@Override
				public void run() {
					HttpUtil httputil = new HttpUtil();
					String result = httputil.requestByPostEncode(new String[] {
							"user_no", "midschool" }, new String[] {
							HXSDKHelper.getInstance().getHXId(), nMidschool },
							"http://api.example/piaoshu1/index.php/users_c/user_updateUserinfo");
					Message msg = mHandler.obtainMessage();
					// An empty reply or one without "status" is reported as a network error; only
					// a status of "RIGHT" is a success.
					if (result.equals("") || result.indexOf("status") == -1) {
						msg.what = Constant.INTERNET_ERROR;
					} else {
						try {
							JSONObject object = new JSONObject(result);
							if ("RIGHT".equals(object.getString("status"))) {
								msg.what = Constant.UPDATE_USERINFOR_SUCCESS;
								// The submitted name rides in msg.obj so the handler caches the
								// same value it sent.
								msg.obj = nMidschool;
							} else {
								msg.what = Constant.INTERNET_ERROR;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							msg.what = Constant.INTERNET_ERROR;
						}
					}
					// Posting through mHandler moves the result handling to the main thread.
					mHandler.sendMessage(msg);
				}
			};
			myUpdateThread.start();
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The footer is removed on every message, so a load that fails also stops the progress
			// display.
			if(footer != null)schoolInformationLv.removeFooterView(footer);
			switch (msg.what) {
			case Constant.INTERNET_ERROR:
				Toast.makeText(MyUserMidschoolActivity.this, "亲,网络不给力哦,请检查网络设置或稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case Constant.UPDATE_USERINFOR_SUCCESS:
				PiaoshuApplication.getInstance().getUserInfo().setMidschool((String)msg.obj);
				UserInfoSharedPreferences mUserInfoSharedPreferences = new UserInfoSharedPreferences(
						MyUserMidschoolActivity.this);
				mUserInfoSharedPreferences.putUserInfoToLocalPreference(
						"mDLoTdfsedrf",
						(String) msg.obj);
				Toast.makeText(MyUserMidschoolActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Loaded rows go into the full list first and then into the displayed list, so both
			// lists hold the same map objects.
			case OK:
				// msg.obj is the listTemp list built by the loader thread.
				sourseDateListV2.addAll((List<Map<String, String>>) msg.obj);
				sourceDateList.addAll(sourseDateListV2);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
		
		
	};
	// 获取中学列表
	Runnable getMidschoolListThread = new Runnable() {

		@Override
		public void run() {

			// The list request sends only the user id.
			String[] paramName = new String[] { "user_no" };
			String[] paramValue = new String[] { HXSDKHelper.getInstance()
					.getHXId() };
			
			List<Map<String, String>> listTemp = new ArrayList<Map<String, String>>();

			// When offline, no request is made and listTemp stays empty, which is reported below
			// as a network error.
			if (HttpUtil.isConnected(mContext)) {
				HttpUtil httputil = new HttpUtil();
				String result = httputil
						.requestByPostEncode(paramName, paramValue,
								Constant.GET_MIDSCHOOL_URL);

				try {
					// Parsing comes before the emptiness check, so an empty reply throws
					// JSONException, is caught below and leaves the list empty.
					JSONObject object = new JSONObject(result);
					if (!result.equals("") && result.indexOf("status") != -1) {
						// Each element needs a "midschool" key; one without it throws and ends the
						// loop, but rows added before it are still posted.
						JSONArray jsonArray = object.getJSONArray("list");
						for (int i = 0; i < jsonArray.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject jsonObject = (JSONObject) jsonArray
									.opt(i);
							map.put("midschool",
									jsonObject.getString("midschool"));
							listTemp.add(map);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			
			// Any non-empty result goes to the list. An empty one shows the network error toast,
			// whether the device was offline, the reply failed or the server sent no schools.
			if(!listTemp.isEmpty())
			{
				mHandler.sendMessage(mHandler.obtainMessage(OK, listTemp));
			}else{
				
				mHandler.sendEmptyMessage(Constant.INTERNET_ERROR);
			}
		}
	};

	/**
	 * we will need start&Resume for statistics
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Page statistics opened here are closed by onPageEnd in onPause.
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

/*
 * Lets the user pick a city within a province passed in the launching Intent and saves it as their
 * hometown. onCreate binds the list and search bar, then a background Runnable posts the province
 * id and hands the parsed city list to mHandler on the main thread. sourseDateListV2 holds the
 * full list and sourceDateList is what the adapter shows, either the full copy or a subset
 * filtered from the search text. Tapping a row starts updateHometown, whose thread posts the
 * chosen province and city; on success the handler stores them, returns RESULT_OK and finishes.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.chatmain.Constant;
import com.renvarel.piaoshu.chatmain.adapter.MyUserProvinceAdapter;
import com.renvarel.piaoshu.common.AppManager;
import com.renvarel.piaoshu.common.BaseActivity;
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

public class MyUserCityActivity extends BaseActivity {
	private ListView schoolInformationLv;
	private ClearEditTextView searchBar;
	private CharacterParserUtils characterParser;
	private View footer;
	/**
	 * Backing list given to the adapter; it is cleared and refilled in place rather than replaced,
	 * because the adapter holds this same reference.
	 */
	private List<Map<String, String>> sourceDateList = new ArrayList<Map<String, String>>();
	/**
	 * Full city list as loaded from the server; filterData reads from it and an empty search box
	 * restores the shown list from it.
	 */
	private List<Map<String, String>> sourseDateListV2 = new ArrayList<Map<String, String>>();
	private MyUserProvinceAdapter adapter;
	private Context mContext;
	private final int OK = 1;
	private final int NETERROR = 2;
	/**
	 * Kept so that taps made while an update is still running start no second request.
	 */
	private Thread myUpdateThread;

	private String province_id = "",city_id = "";
	private String user_province = "",user_city = "";
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every message removes the loading footer first, whatever outcome it reports.
			if (footer != null) {
				schoolInformationLv.removeFooterView(footer);
			}
			switch (msg.what) {
			case OK:
				// Cities go into the full list first and then into the shown list, so a later
				// filter or cleared search works on the same set.
				sourseDateListV2.addAll((List<Map<String, String>>) msg.obj);
				sourceDateList.addAll(sourseDateListV2);
				adapter.notifyDataSetChanged();
				break;
			case NETERROR:
				Toast.makeText(MyUserCityActivity.this,
						"亲,网络不给力哦,请检查网络设置或稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case Constant.INTERNET_ERROR:
				Toast.makeText(MyUserCityActivity.this, "更新失败,请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;
			case Constant.UPDATE_USERINFOR_SUCCESS:
				PiaoshuApplication.getInstance().getUserInfo()
				.setProvince(user_province);
				PiaoshuApplication.getInstance().getUserInfo()
				.setCity(user_city);
				UserInfoSharedPreferences pref = new UserInfoSharedPreferences(
						MyUserCityActivity.this);
				// The cached copies are URL-decoded with UTF-8; the application's user info above
				// gets the strings as they are.
				try {
					pref.putUserInfoToLocalPreference(
							"Dgjq156jig",
							URLDecoder.decode(user_province, "utf-8"));
					pref.putUserInfoToLocalPreference("f1a5a4DhEg86",
							URLDecoder.decode(user_city, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Toast.makeText(MyUserCityActivity.this, "缓存异常",
							Toast.LENGTH_SHORT).show();
				}
				Toast.makeText(MyUserCityActivity.this, "更新成功",
						Toast.LENGTH_SHORT).show();
				// The caller receives RESULT_OK only after a successful update.
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentLayout(R.layout.myuser_province);
		mContext = this;
		initViews();
		// 加载数据
		if (!sourceDateList.isEmpty()) {
			sourceDateList.clear();
		}
		new Thread(getCityListThread).start();
	}

	Runnable getCityListThread = new Runnable() {

		@Override
		public void run() {
			// province_id is set from the Intent by initViews, which onCreate runs before starting
			// this thread.
			String[] paramName = new String[] { "user_no", "province_id" };
			String[] paramValue = new String[] {
					HXSDKHelper.getInstance().getHXId(), province_id };
			List<Map<String, String>> listTemp = new ArrayList<Map<String, String>>();
			// When offline no request is made; listTemp stays empty and NETERROR is sent.
			if (HttpUtil.isConnected(mContext)) {
				HttpUtil httpUtil = new HttpUtil();
				String result = httpUtil.requestByPostEncode(paramName,
						paramValue, Constant.GET_CITY_URL);
				try {
					JSONObject object = new JSONObject(result);
					// Only the presence of status is checked, not its value. If an entry lacks
					// city_id or city_name, parsing stops there; entries read before it are still
					// shown.
					if (!result.equals("") && result.indexOf("status") != -1) {
						JSONArray jsonArray = object.getJSONArray("list");
						for (int i = 0; i < jsonArray.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject jObject = (JSONObject) jsonArray.opt(i);
							map.put("city_id", jObject.getString("city_id"));
							map.put("city_name",
									jObject.getString("city_name"));
							listTemp.add(map);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// An empty list, whether from no network, an unparsable reply or a reply with no
			// cities, is reported as a network error.
			if (!listTemp.isEmpty()) {
				mHandler.obtainMessage(OK, listTemp).sendToTarget();
			} else {
				mHandler.sendEmptyMessage(NETERROR);
			}
		}
	};

	private void initViews() {
		Intent intent = getIntent();
		province_id = intent.getStringExtra("province_id");
		user_province = intent.getStringExtra("province_name");
		TextView nearSchoolTv = (TextView) findViewById(R.id.near_schools_tv);
		nearSchoolTv.setVisibility(View.GONE);
		// 设置标题
		setTitle("选择城市");
		searchBar = (ClearEditTextView) findViewById(R.id.register_search_bar);
		searchBar.setHint("请输入城市");
		TextView arePositioningTv = (TextView) findViewById(R.id.are_positioning_tv);
		arePositioningTv.setVisibility(View.GONE);
		schoolInformationLv = (ListView) findViewById(R.id.school_information_lv);
		schoolInformationLv.setVisibility(View.VISIBLE);
		characterParser = CharacterParserUtils.getInstance();

		footer = getLayoutInflater().inflate(R.layout.footer_with_progressbar,
				null);
		// Added before setAdapter and not selectable, so the progress footer cannot be clicked and
		// stays until mHandler removes it.
		schoolInformationLv.addFooterView(footer, null, false);
		adapter = new MyUserProvinceAdapter(this, sourceDateList, 3);
		schoolInformationLv.setAdapter(adapter);
		schoolInformationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// position indexes sourceDateList, the currently shown and possibly filtered list,
				// so the chosen city matches the visible row.
				city_id = sourceDateList.get(position).get(
						"city_id");
				user_city = sourceDateList.get(position).get(
						"city_name");
				updateHometown();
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
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				if (TextUtils.isEmpty(s)) {
					sourceDateList.clear();
					sourceDateList.addAll(sourseDateListV2);
					adapter.notifyDataSetChanged();
				} else {
					filterData(s.toString().trim());
				}
			}

		});
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<Map<String, String>> filterDateList = new ArrayList<Map<String, String>>();

		filterDateList.clear();
		// A city matches if its name contains the typed text, or if the upper-cased acronym of its
		// name from CharacterParserUtils contains the upper-cased getSelling result of the typed
		// text; the search always runs over the full list, not the current subset.
		for (Map<String, String> schoolInformation : sourseDateListV2) {
			String name = schoolInformation.get("city_name");
			if (name.contains(filterStr)
					|| characterParser.getUpCaseAcronym(name).toUpperCase()
							.contains(characterParser.getSelling(filterStr).toUpperCase())) {
				filterDateList.add(schoolInformation);
			}
		}

		sourceDateList.clear();
		sourceDateList.addAll(filterDateList);
		adapter.notifyDataSetChanged();
	}

	public void updateHometown() {
		// A new thread starts only when none exists or the previous one has finished; a tap during
		// a running update is ignored.
		if (myUpdateThread == null || !myUpdateThread.isAlive()) {
			myUpdateThread = new Thread() {
				@Override
				public void run() {
					HttpUtil httputil = new HttpUtil();
					String result = httputil
							.requestByPostEncode(
									new String[] { "user_no", "user_province",
											"user_city", "province_id",
											"city_id" },
									new String[] {
											HXSDKHelper.getInstance().getHXId(),
											user_province, user_city,province_id, city_id },
									"http://app.example/index.php/users_c/user_updateUserinfo");
					Message msg = mHandler.obtainMessage();
					// Success needs both the word status in the reply and a parsed status equal to
					// RIGHT; an empty reply, bad JSON or any other status becomes INTERNET_ERROR.
					if (!result.equals("") && result.indexOf("status") != -1) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							String info = jsonObject.getString("status");
							if ("RIGHT".equals(info)) {
								msg.what = Constant.UPDATE_USERINFOR_SUCCESS;
							} else {
								msg.what = Constant.INTERNET_ERROR;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							msg.what = Constant.INTERNET_ERROR;
						}
					} else {
						msg.what = Constant.INTERNET_ERROR;
					}
					mHandler.sendMessage(msg);
				}
			};
			myUpdateThread.start();
		}
	}

	public void onResume() {
		super.onResume();
		// The same page name is passed to onPageStart here and onPageEnd in onPause, so each
		// visible period is reported as a matching start and end.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");  
        MobclickAgent.onPause(this);
	}
}

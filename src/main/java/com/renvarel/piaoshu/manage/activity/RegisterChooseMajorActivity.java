/*
 * Shows the majors the server returns for the school and institute passed in the launching Intent,
 * and lets the user narrow them with a search box. onCreate builds the views and starts a
 * background thread. That thread posts either the parsed majors or NETERROR to mHandler, which
 * fills the lists on the main thread. sourseDateListV2 keeps every fetched major, and
 * sourceDateList is what the adapter shows, refilled from the full copy on each search change.
 * Tapping a row saves the chosen major and the school and institute extras in
 * UserInfoSharedPreferences, then starts the next registration screen.
 */
package com.renvarel.piaoshu.manage.activity;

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

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.AppManager;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.CharacterParserUtils;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.widget.ClearEditTextView;
import com.renvarel.piaoshu.manage.adapter.RegisterSchoolInfoAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
* 选择专业
* 
* **/
@Deprecated
public class RegisterChooseMajorActivity extends BaseActivity { 
	
	private View footer;
	private Context mContext;
	/**
	 * OK and NETERROR are the message codes the fetch thread sends to mHandler.
	 */
	private final int OK = 1;
	private final int NETERROR = 2;
	private ListView schoolInformationLv;
	/**
	 * The adapter holds this list, so it is only cleared and refilled in place and never
	 * reassigned.
	 */
	private List<UserInfo> sourceDateList;
	/**
	 * The full fetched list: filterData reads from here, so an earlier filter never drops entries
	 * from later searches.
	 */
	private List<UserInfo> sourseDateListV2;
	private RegisterSchoolInfoAdapter adapter;
	private CharacterParserUtils characterParser;
	private ClearEditTextView searchBar;
	private TextView nearSchoolTv;
	private TextView arePositioningTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		this.setContentLayout(R.layout.activity_register_choose);
		mContext = this;
		this.initViews();
		// The request runs off the main thread, and its result comes back through mHandler.
		new Thread(getMajorListThread).start();
		
	}
	private void initViews(){
		nearSchoolTv = (TextView) findViewById(R.id.near_schools_tv);
		nearSchoolTv.setVisibility(View.GONE);
		this.setTitle("选择专业");
		searchBar = (ClearEditTextView) findViewById(R.id.register_search_bar);
		searchBar.setHint("请输入专业全称或拼音缩写");
		arePositioningTv = (TextView) findViewById(R.id.are_positioning_tv);
		arePositioningTv.setVisibility(View.GONE);
		schoolInformationLv = (ListView) findViewById(R.id.school_information_lv);
		schoolInformationLv.setVisibility(View.VISIBLE);
		sourceDateList = new ArrayList<UserInfo>();
		sourseDateListV2 = new ArrayList<UserInfo>();
		// The progress footer stays at the bottom until mHandler removes it on the first response,
		// whether success or failure.
		footer = getLayoutInflater().inflate(R.layout.footer_with_progressbar, null);
		// Passing false makes the footer row unselectable, so item clicks only reach real majors.
		schoolInformationLv.addFooterView(footer, null, false);
		adapter = new RegisterSchoolInfoAdapter(RegisterChooseMajorActivity.this, sourceDateList, 3);
		schoolInformationLv.setAdapter(adapter);
		characterParser = CharacterParserUtils.getInstance();
		
		schoolInformationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// When offline the tap only shows a toast and nothing is stored.
				if (HttpUtil.isConnected(mContext)) {
					Intent intent = new Intent();
					// position indexes sourceDateList, the currently shown (possibly filtered)
					// list, so a tap on a filtered row still picks that row's major.
					UserInfoSharedPreferences p = new UserInfoSharedPreferences(mContext);
					 p.putUserInfoToLocalPreference("ZOyHB23yWD",
							sourceDateList.get(position).getMajor());
					p.putUserInfoToLocalPreference("jdk3451125",
							sourceDateList.get(position).getMajorSn());
					p.putUserInfoToLocalPreference("ikuoDLy5mD",
							getIntent().getStringExtra("institute"));
					p.putUserInfoToLocalPreference("mDLoTeiZHz",
							getIntent().getStringExtra("school"));
					p.putUserInfoToLocalPreference("jdkaHFDe25",
							getIntent().getStringExtra("SCHOOL_SN"));
					p.putUserInfoToLocalPreference("jd512FDe25",
							getIntent().getStringExtra("institute_sn"));
					p.putUserInfoToLocalPreference("faf6agg86ga",
							getIntent().getStringExtra("SAID"));
					// Coming from RegisterConfirmInfoActivity, the target becomes that screen,
					// RESULT_OK is set and this screen finishes. Otherwise the target is
					// RegisterChooseGradeActivity.
					if (getIntent().getStringExtra("from") != null
							&& getIntent().getStringExtra("from").equals("RegisterConfirmInfoActivity")) {
						intent.setClass(mContext, RegisterConfirmInfoActivity.class);
						setResult(RESULT_OK);
						finish();
					}else {
						intent.setClass(mContext, RegisterChooseGradeActivity.class);
					}
					
				startActivity(intent);
				}else {
					ToastUtil.showShort(mContext, R.string.net_error);
				}
			}
		});
		
		searchBar.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text restores the full list from sourseDateListV2, and any other text is
				// passed to filterData.
				if (TextUtils.isEmpty(s)) {
					if (!sourceDateList.isEmpty()) {
						sourceDateList.clear();
					}
					sourceDateList.addAll(sourseDateListV2);
					adapter.notifyDataSetChanged();
				}else{
					filterData(s.toString());
				}
				
			}
		});
			
	}
	/**
	 * 获取专业信息
	 */
	private Runnable getMajorListThread = new Runnable() {
		
		@Override
		public void run() {
			// majors stays empty when offline, when status is not RIGHT, or when parsing throws.
			// The empty list is then reported as NETERROR.
			List<UserInfo> majors = new ArrayList<UserInfo>();
			String[] paramName = { "school_sn", "institute" };
			// Names and values pair by index: school_sn takes the SCHOOL_SN extra and institute
			// takes the institute extra.
			String[] paramValue = {
					getIntent().getStringExtra("SCHOOL_SN"),
					getIntent().getStringExtra("institute")};
			if (HttpUtil.isConnected(mContext)) {
				HttpUtil util = new HttpUtil();
				String result = util
						.requestByPostEncode(paramName, paramValue,
								"http://booksite.example/app1/index.php/users_c/user_getmajor");
				System.out.println("result>>"+result);
				try {
					JSONObject object = new JSONObject(result);
					// Only a RIGHT status is read. Each element of the majors array has
					// URL-encoded major_sn and major strings, which are decoded as UTF-8 and
					// trimmed.
					if (object.get("status").equals("RIGHT")) {
						 JSONArray array = new  JSONArray(object.get("majors").toString());
						 for (int i = 0; i < array.length(); i++) {
							 UserInfo schoolInformation = new UserInfo();
							JSONObject majorObj = new JSONObject(array.get(i).toString());
							String major_sn = URLDecoder.decode(majorObj.get("major_sn").toString(), "utf-8");
							String major = URLDecoder.decode(majorObj.get("major").toString(), "utf-8");
							schoolInformation.setMajorSn(major_sn.trim());
							schoolInformation.setMajor(major.trim());
							majors.add(schoolInformation);
							System.out.println("major>>"+major);
						}
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A server reply with zero majors also ends here, so the user sees the network toast.
			if (majors.isEmpty()) {
				mHandler.sendEmptyMessage(NETERROR);
			}else {
				mHandler.sendMessage(mHandler.obtainMessage(OK, majors));
			}
		}
	};
	
	/**
	 * 显示请求信息
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The footer is dropped on any message, so the spinner stops even after a failure.
			if (footer != null) {
				schoolInformationLv.removeFooterView(footer);
			}
			switch (msg.what) {
			case OK:
				// The first copy fills the unfiltered list and the second the shown list.
				sourseDateListV2.addAll((List<UserInfo>) msg.obj);
				sourceDateList.addAll(sourseDateListV2);
				adapter.notifyDataSetChanged();
				// If the user typed while loading, the current text is applied again so the shown
				// rows match the search box.
				if (!TextUtils.isEmpty(searchBar.getText())) {
					filterData(searchBar.getText().toString());
				}
				nearSchoolTv.setVisibility(View.GONE);
				break;
			case NETERROR:
				Toast.makeText(RegisterChooseMajorActivity.this, "亲,网络不给力哦,请检查网络设置或稍后再试", Toast.LENGTH_SHORT).show();
				
			default:
				break;
			}
		}

	};
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Filtering runs over the full, unfiltered copy, so deleting characters widens the result.
		List<UserInfo> filterDateList = new ArrayList<UserInfo>();
		filterDateList.clear();
		// A major matches if its name contains the query literally, or if its getUpCaseAcronym
		// result, uppercased, contains getSelling of the query, uppercased.
		for (UserInfo schoolInformation:sourseDateListV2) {
			String name = schoolInformation.getMajor();
			if (name.contains(filterStr)
					|| characterParser.getUpCaseAcronym(name).toUpperCase().contains(
							characterParser.getSelling(filterStr).toUpperCase())) {
				filterDateList.add(schoolInformation);
			}
		}
		
			// Refilled in place so the adapter, which holds this list, sees the new rows after
			// notifyDataSetChanged.
			if (!sourceDateList.isEmpty()) {
				sourceDateList.clear();
			}
			sourceDateList.addAll(filterDateList);
		

		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the Intent makes later getIntent calls, as in the item click and fetch thread,
		// read the newest extras.
		this.setIntent(intent);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page and session tracking started here are closed in onPause.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}

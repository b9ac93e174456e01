/*
 * Shows a searchable list of provinces and opens a city picker for the one tapped. onCreate starts
 * a background Runnable that POSTs the user number, parses the JSON "list" into id/name maps, and
 * posts them to mHandler. mHandler then fills two lists on the thread that built the activity:
 * sourseDateListV2 holds every row, and sourceDateList holds the rows the adapter shows. The
 * search box rebuilds sourceDateList from sourseDateListV2 on each edit. When the city screen
 * returns RESULT_OK, this screen closes too.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.chatmain.Constant;
import com.renvarel.piaoshu.chatmain.adapter.MyUserProvinceAdapter;
import com.renvarel.piaoshu.common.AppManager;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.util.CharacterParserUtils;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.widget.ClearEditTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUserProvinceActivity extends BaseActivity{
	
	/**
	 * The rows the adapter displays, replaced in place on each filter so the adapter keeps the
	 * same list reference; item clicks index into it.
	 */
	private List<Map<String,String>> sourceDateList = new ArrayList<Map<String,String>>();
	//获取源数据版本2
	private List<Map<String,String>> sourseDateListV2 = new ArrayList<Map<String,String>>();
	private BaseAdapter adapter;
	private ListView schoolInformationLv;
	private ClearEditTextView searchBar;//搜索框
	private CharacterParserUtils characterParser;//汉字转拼音工具类
	private View footer;//ListView的footer
	
	/**
	 * Created in the constructor without a Looper, so it runs handleMessage on the thread that
	 * constructs the activity, which is where the lists and views are touched.
	 */
	Handler mHandler;
	Runnable getProvinceListThread;
	private final int OK = 1;
	private final int NETERROR = 2;
	private Context mContext;
	
	public MyUserProvinceActivity() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The progress footer is removed on both success and failure, so it never stays
				// after a result arrives.
				if (footer != null) {
					schoolInformationLv.removeFooterView(footer);
				}
				switch (msg.what) {
				case OK:// 成功获取省份信息
					// The worker thread hands over its rows, and both lists are only changed
					// here, before notifying the adapter.
					sourseDateListV2.addAll((List<Map<String, String>>) msg.obj);
					sourceDateList.addAll(sourseDateListV2);
					adapter.notifyDataSetChanged();
					break;
				case NETERROR:
					Toast.makeText(MyUserProvinceActivity.this, "亲,网络不给力哦,请检查网络设置或稍后再试", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			}
		};
		
		// Reads mContext, so it must start only after onCreate has assigned it.
		getProvinceListThread = new Runnable() {
			@Override
			public void run() {
				String[] paramName = { "user_no" };
				// The value returned by getHXId is sent as the single "user_no" POST parameter.
				String[] paramValue = { HXSDKHelper.getInstance().getHXId() };
				List<Map<String, String>> listTemp = new ArrayList<Map<String, String>>();
				if (HttpUtil.isConnected(mContext)) {// 判断是否有网络连接
					String result = new HttpUtil().requestByPostEncode(paramName, paramValue, Constant.GET_PROVINCE_URL);
					// If the response can't be parsed or has no "status", listTemp stays empty and
					// the handler gets NETERROR, the same as having no connection.
					try {
						JSONObject object = new JSONObject(result);
						if (!(result.equals("")) && (result.indexOf("status") != -1)) {// 有获取数据
							JSONArray jsonArray = object.getJSONArray("list");
							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, String> map = new HashMap<String, String>();
								JSONObject jObject = (JSONObject) jsonArray.opt(i);
								map.put("province_id",jObject.getString("province_id"));
								map.put("province_name",jObject.getString("province_name"));
								listTemp.add(map);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// An empty but valid province list is also reported as a network error, since only
				// a non-empty list is sent as OK.
				if (!listTemp.isEmpty()) {
					mHandler.obtainMessage(OK, listTemp).sendToTarget();
				} else {
					mHandler.sendEmptyMessage(NETERROR);
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this); // 向activity管理器中添加该activity
		setContentLayout(R.layout.myuser_province);
		mContext = this;
		initViews();
		//启动线程获取省份信息
		if (!sourceDateList.isEmpty()) {
			sourceDateList.clear();
		}
		new Thread(getProvinceListThread).start();
	}

	private void initViews() {
		//隐藏附近学校
		TextView nearSchoolTv = (TextView) findViewById(R.id.near_schools_tv);
		nearSchoolTv.setVisibility(View.GONE);
		
		
		setTitle("选择省份");
		
		searchBar = (ClearEditTextView) findViewById(R.id.register_search_bar);
		searchBar.setHint("请输入省份");
		
		TextView arePositioningTv = (TextView) findViewById(R.id.are_positioning_tv);
		arePositioningTv.setVisibility(View.GONE);
		
		schoolInformationLv = (ListView) findViewById(R.id.school_information_lv);
		schoolInformationLv.setVisibility(View.VISIBLE);
		characterParser = CharacterParserUtils.getInstance();
		footer = getLayoutInflater().inflate(R.layout.footer_with_progressbar, null);
		// Passing false makes the footer unselectable, and since it is the last row, click
		// positions still match sourceDateList indexes.
		schoolInformationLv.addFooterView(footer,null,false);
		adapter = new MyUserProvinceAdapter(this, sourceDateList,2);
		schoolInformationLv.setAdapter(adapter);
		schoolInformationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id and name of the tapped row are passed to the city screen as extras with
				// the same keys used in the row maps.
				String province_id = sourceDateList.get(position).get("province_id");
				String province_name = sourceDateList.get(position).get("province_name");
				Intent intent = new Intent(mContext, MyUserCityActivity.class);
				intent.putExtra("province_id", province_id);
				intent.putExtra("province_name", province_name);
				// RESULT_CODE_CITY is matched in onActivityResult.
				startActivityForResult(intent, Constant.RESULT_CODE_CITY);
			}
		});
		
		searchBar.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box restores every fetched row from sourseDateListV2.
				if (TextUtils.isEmpty(s)) {
					if (!sourceDateList.isEmpty()) {
						sourceDateList.clear();
					}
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
	 */
	private void filterData(String filterStr) {
		List<Map<String,String>> filterDateList = new ArrayList<Map<String,String>>();
		filterDateList.clear();
		// 从完整的源数据中过滤
		for (Map<String,String> schoolInformation : sourseDateListV2) {
			String name = schoolInformation.get("province_name");
			// A row is kept if its name contains the typed text, or if the uppercased result of
			// getUpCaseAcronym on the name contains the uppercased result of getSelling on the
			// input. For example, typing "江" keeps any name that contains that character.
			if (name.contains(filterStr) || characterParser.getUpCaseAcronym(name).toUpperCase().contains(characterParser.getSelling(filterStr).toUpperCase())) {
				filterDateList.add(schoolInformation);
			}
		}
		if (!sourceDateList.isEmpty()) {
			sourceDateList.clear();
		}
		sourceDateList.addAll(filterDateList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only the city request is handled. If that screen finishes with RESULT_OK, this one finishes
	 * too, so both pickers close together. Any other result leaves this list open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Constant.RESULT_CODE_CITY:
			if (resultCode==RESULT_OK) {
				finish();
			}
			break;

		default:
			break;
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking is paired: onPageStart here and onPageEnd in onPause use the same label,
		// so each visit is recorded once.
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

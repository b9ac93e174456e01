/*
 * Lets the user pick a school, showing a built-in hot-school list first and adding nearby schools
 * once a location fix arrives. initLocations starts a LocationClient. A non-null fix stops the
 * client, stores latitude and longitude in locations, and starts getNearSchoolListThread, which
 * posts parsed schools or a status code to mHandler. sourceDateList is what the adapter shows, and
 * sourceDateListV2 is the unfiltered copy that searches filter and empty text restores. Tapping a
 * school saves it in preferences and opens SMSRegisterActiity with the school name, SAID and
 * SCHOOL_SN.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.renvarel.piaoshu.manage.constant.HotSchoolList;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择学校
 * 
 **/
public class RegisterChooseSchoolActivity extends BaseActivity {

	private List<UserInfo> sourceDateList;
	private List<UserInfo> sourceDateListV2;
	private List<UserInfo> hotSchoolList;
	private ClearEditTextView searchBar;
	private RegisterSchoolInfoAdapter adapter;
	private ListView nearOrSearchResultSchoolLv;
	private CharacterParserUtils characterParser;
	private TextView test;
	private TextView nearSchoolTv;
	
	private TextView arePositioningTv;
	
	/**
	 * These are the message codes getNearSchoolListThread sends to mHandler.
	 */
	private final int OK = 1;
	private final int ERROR = 2;
	private final int NONEARSCHOOL = 3;
	
	private Context mContext;
	private LocationClient mLocationClient = null;
	private MyLocationListener mMyLocationListener;
	/**
	 * Set by the location callback to {latitude, longitude} and then read by the fetch thread.
	 */
	private double[] locations;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		this.setContentLayout(R.layout.activity_register_choose);
		mContext = this;
		this.initViews();
		this.initLocations();
		
	}
	
	private void initViews(){
		this.setTitle("选择学校");
		// The listener is registered here, and onCreate runs initViews before initLocations, so it
		// is in place before the client starts.
		mLocationClient = new LocationClient(this.getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		
		arePositioningTv = (TextView) findViewById(R.id.are_positioning_tv);
		//未获取附近学校列表前先显示热门学校
		nearSchoolTv = (TextView) findViewById(R.id.near_schools_tv);
		nearOrSearchResultSchoolLv = (ListView) findViewById(R.id.school_information_lv);
		searchBar = (ClearEditTextView) findViewById(R.id.register_search_bar);
		sourceDateList = new ArrayList<UserInfo>();
		sourceDateListV2 = new ArrayList<UserInfo>();
		hotSchoolList = new ArrayList<UserInfo>();
		// The hot schools are kept apart from the shown list so they can be appended after the
		// nearby schools when those arrive.
		hotSchoolList = new HotSchoolList().getHotSchoolList();
		// The shown list and the unfiltered copy both start as the hot schools.
		sourceDateList.addAll(hotSchoolList);
		// sourceDateListV2 is the unfiltered copy used to restore the list when the search box is
		// emptied.
		sourceDateListV2.addAll(sourceDateList);
		adapter = new RegisterSchoolInfoAdapter(this, sourceDateList,
				1);
		nearOrSearchResultSchoolLv.setAdapter(adapter);
		nearOrSearchResultSchoolLv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// When offline the tap only shows a toast and nothing is saved or opened.
						if (HttpUtil.isConnected(mContext)) {
							UserInfoSharedPreferences schoolSharedPreferences=new UserInfoSharedPreferences(mContext);
							schoolSharedPreferences.putUserInfoToLocalPreference("mDLoTeiZHz", sourceDateList.get(position).getSchool());
							Intent intent = new Intent(mContext,
									SMSRegisterActiity.class);
							intent.putExtra("school",
									sourceDateList.get(position).getSchool());
							intent.putExtra("SAID", sourceDateList.get(position).getSaId());
							intent.putExtra("SCHOOL_SN",
									sourceDateList.get(position).getSchoolSn());
							// When opened from RegisterConfirmInfoActivity, that marker is passed
							// on to the SMS screen and this screen finishes before the SMS screen
							// starts.
							if (getIntent().getStringExtra("from") != null && getIntent().getStringExtra("from").equals("RegisterConfirmInfoActivity")) {
								intent.putExtra("from", "RegisterConfirmInfoActivity");
								finish();
							}
							mContext.startActivity(intent);
						}else {
							ToastUtil.showShort(mContext, R.string.net_error);
						}
					}
				});
		characterParser = CharacterParserUtils.getInstance();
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
				// Empty text restores the unfiltered list and hides nearSchoolTv. Otherwise the
				// label reads as search results and the trimmed text is filtered.
				if (TextUtils.isEmpty(s)) {
					if (!sourceDateList.isEmpty()) {
						sourceDateList.clear();
					}
					sourceDateList.addAll(sourceDateListV2);
					adapter.notifyDataSetChanged();
					nearSchoolTv.setVisibility(View.GONE);
				}else {
					nearSchoolTv.setText("以下是搜索结果");
					filterData(s.toString().trim());
				}
			}
		});
	}

	private void initLocations(){
			LocationClientOption option = new LocationClientOption();
			// bd09ll asks the Baidu SDK for latitude and longitude. A span of 1000 requests
			// repeated fixes every 1000 ms until the listener stops the client.
			option.setCoorType("bd09ll");
			int span=1000;
			option.setScanSpan(span);
		 mLocationClient.setLocOption(option);
		 mLocationClient.start();
	}
	 
		/**
		 * 实现定位回调
		 * 
		 */
		private class MyLocationListener implements BDLocationListener {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null location is ignored, so the client keeps scanning for the next fix.
				if (location!=null) {
					locations = new double[] { location.getLatitude(), location.getLongitude() };// 将定位的经纬度传递给locations数组
					//定位到当前位置之后就停止定位
					mLocationClient.stop();
					Log.i(">>>>", "Latitude:" + location.getLatitude() + "Longitude:"
					+ location.getLongitude());
					//开启子线程获取附近大学
					new Thread(getNearSchoolListThread).start();
				}
			}
		}
			
	//获取附近大学
	 private Runnable getNearSchoolListThread = new Runnable() {
		
		 @Override 
		 public void run() {
			 // Unregistering first keeps any late callbacks from starting a second fetch.
			 mLocationClient.unRegisterLocationListener(mMyLocationListener);
			 if (locations.length==2&&HttpUtil.isConnected(mContext)) {
			    String[] paramName={"gps_lat","gps_lon"};
		     String[] paramValue=new String[2];
		     // Each coordinate is sent as its Double.toString form, so latitude 30.5 becomes
		     // "30.5" for gps_lat.
		     for (int i = 0; i < locations.length; i++) {
		    	 paramValue[i]=Double.toString(locations[i]);
			}
		     HttpUtil util=new HttpUtil()	;
		     String result=util.requestByPostEncode(paramName, paramValue, "http://booksite.example/app1/index.php/users_c/user_getnearschool_V2");
			try {
				System.out.println("result"+result);
				// A reply without "status" sends no message, so the hot list and positioning text
				// stay as they were.
				if (result.contains("status")) {
					JSONObject resultObj= new JSONObject(result);
					String status=resultObj.get("status").toString();
					if (status.equals("ERROR")) {//服务器通知结果
						mHandler.sendEmptyMessage(ERROR);
					}else if (status.equals("RIGHT")) {
						JSONArray array=new  JSONArray(resultObj.get("near_school").toString());
						if (array.length()>0) {
							List<UserInfo> fetched = new ArrayList<UserInfo>();
							for (int i = 0; i < array.length(); i++) {
								UserInfo schoolInformation = new UserInfo();
								JSONObject nearSchObj=new JSONObject(array.get(i).toString());
								// Only the first nearby entry gets the group title "附近的学校" through
								// setHotSchool.
								if (i==0) {//第一项带分组标题
									schoolInformation.setHotSchool("附近的学校");
								}
								schoolInformation.setSchoolSn(nearSchObj.get("school_sn").toString().trim());
								schoolInformation.setSchool(URLDecoder.decode(nearSchObj.get("school_district").toString(),"utf-8").trim());
								schoolInformation.setSaId(URLDecoder.decode(nearSchObj.get("sa_id").toString(),"utf-8").trim());
								fetched.add(schoolInformation);
							}
							//获取热门学校添加到fetched
							for (int i = 0; i < hotSchoolList.size(); i++) {
								fetched.add(hotSchoolList.get(i));
							}
							mHandler.obtainMessage(OK, fetched).sendToTarget();
						}else {
							mHandler.sendEmptyMessage(NONEARSCHOOL);
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				// A decoding failure is reported as ERROR, while a JSONException only prints its
				// trace and sends no message.
				mHandler.sendEmptyMessage(ERROR);
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}else {
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	};

	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK:
				arePositioningTv.setVisibility(View.GONE);
				nearSchoolTv.setVisibility(View.GONE);
				// Both lists are cleared and refilled in place. sourceDateListV2 becomes the new
				// base for later searches, and the adapter keeps its reference to sourceDateList.
				sourceDateListV2.clear();
				sourceDateListV2.addAll((List<UserInfo>) msg.obj);
				sourceDateList.clear();
				sourceDateList.addAll(0,sourceDateListV2);
				adapter.notifyDataSetChanged();
				break;
			case ERROR:
				// ERROR only changes the status text and shows a toast. The hot list stays
				// visible.
				arePositioningTv.setText("无法定位附近学校");
				ToastUtil.showShort(mContext, R.string.net_error);
				break;
			case NONEARSCHOOL:
				// NONEARSCHOOL falls into default, so only the status text changes.
				arePositioningTv.setText("附近暂时没有本软件支持的大学");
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
		List<UserInfo> filterDateList = new ArrayList<UserInfo>();
		filterDateList.clear();
		// Filtering runs over the unfiltered copy, so deleting characters widens the result again.
		for (UserInfo schoolInformation:sourceDateListV2) {
			String name = schoolInformation.getSchool();
			if (name.contains(filterStr)
					|| characterParser.getUpCaseAcronym(name).toUpperCase().contains(
							characterParser.getSelling(filterStr).toUpperCase())) {
				filterDateList.add(schoolInformation);
				System.out.println("School>>>"+schoolInformation.getSchool());
			}
		}
		// Refilled in place so the adapter, which holds this list, shows the matches after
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
		// Replacing the Intent makes later getIntent calls, such as the "from" check on tap, read
		// the newest extras.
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
	@Override
	protected void onDestroy() {
		// Unregistering and stopping the client means no location callbacks reach this destroyed
		// activity.
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
		mLocationClient.stop();
		super.onDestroy();
	}
}

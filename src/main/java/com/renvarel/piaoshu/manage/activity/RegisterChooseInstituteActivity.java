/*
 * Lets the user pick a department of the school passed in as SCHOOL_SN, with a search box that
 * narrows the list by text or by letter abbreviation. getInstituteListThread posts the school
 * number, parses the institutes into a local list and hands it to mHandler in an OK message, or
 * sends NETERROR if nothing was parsed. sourseDateListV2 holds every fetched institute and
 * sourceDateList holds what the adapter shows. The handler, the text watcher and filterData all
 * rebuild sourceDateList from sourseDateListV2 on the UI thread. A click forwards the school and
 * the picked institute to SMSRegisterActiity.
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

public class RegisterChooseInstituteActivity extends BaseActivity{

	private Context mContext;

	private ListView schoolInformationLv;
	private RegisterSchoolInfoAdapter adapter;
	private List<UserInfo> sourceDateList;
	/**
	 * Master copy of all fetched institutes; only the UI thread writes it, in the OK branch of
	 * mHandler.
	 */
	private List<UserInfo> sourseDateListV2;
	private CharacterParserUtils characterParser;

	private List<UserInfo> hotSchoolList;

	private ClearEditTextView searchBar;


	private View footer;
	private final int OK = 1;
	private final int NETERROR = 2;
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(footer != null){
				schoolInformationLv.removeFooterView(footer);
			}

			switch (msg.what) {
			case OK:
				// msg.obj is the worker's own list, so no list is shared between the threads.
				sourseDateListV2.addAll((List<UserInfo>) msg.obj);
				// If the user typed before the data arrived, the current text is applied at once
				// instead of showing everything.
				if(TextUtils.isEmpty(searchBar.getText())){
					sourceDateList.clear();
					sourceDateList.addAll(sourseDateListV2);
					adapter.notifyDataSetChanged();
				}else{
					filterData(searchBar.getText().toString());
				}
				break;
			case NETERROR:
				Toast.makeText(RegisterChooseInstituteActivity.this,"亲,网络不给力哦,请检查网络设置或稍后再试",Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentLayout(R.layout.activity_register_choose);
		mContext = this;
		
		// initViews runs first because mHandler uses the lists, searchBar and adapter it creates
		// when the worker's message arrives.
		initViews();
		new Thread(getInstituteListThread).start();
	}
	private void initViews() {

		TextView nearSchoolTv = (TextView)findViewById(R.id.near_schools_tv);
		nearSchoolTv.setVisibility(View.GONE);

		setTitle("选择院系");

		searchBar = (ClearEditTextView)findViewById(R.id.register_search_bar);

		searchBar.setHint("请输入学院全称或者拼音缩写");

		TextView arePositioningTv = (TextView)findViewById(R.id.are_positioning_tv);
		arePositioningTv.setVisibility(View.GONE);

		schoolInformationLv = (ListView)findViewById(R.id.school_information_lv);
		schoolInformationLv.setVisibility(View.VISIBLE);

		sourceDateList = new ArrayList<UserInfo>();
		sourseDateListV2 = new ArrayList<UserInfo>();
		characterParser = CharacterParserUtils.getInstance();

		footer = getLayoutInflater().inflate(R.layout.footer_with_progressbar, null);
		schoolInformationLv.addFooterView(footer, null, false);
		adapter = new RegisterSchoolInfoAdapter(this,sourceDateList,2);
		schoolInformationLv.setAdapter(adapter);
		schoolInformationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Checked before leaving because the next screen needs the network; without a
				// connection a toast is shown and the user stays here.
				if(!HttpUtil.isConnected(mContext)){
					ToastUtil.showShort(mContext, R.string.net_error);
					return;
				}
				Intent intent = new Intent(mContext,SMSRegisterActiity.class);
				// The school extras received by this screen are passed on unchanged, together with
				// the chosen institute's number and name.
				intent.putExtra("SAID",getIntent().getStringExtra("SAID"));
				intent.putExtra("SCHOOL_SN",getIntent().getStringExtra("SCHOOL_SN"));
				intent.putExtra("school",getIntent().getStringExtra("school"));
				intent.putExtra("institute_sn",sourceDateList.get(position).getInstituteSn());
				intent.putExtra("institute", sourceDateList.get(position).getInstitute());
				// When opened from the confirm screen, the flag is passed on and this chooser
				// finishes, so back navigation skips it.
				if(getIntent().getStringExtra("from") != null && getIntent().getStringExtra("from").equals("RegisterConfirmInfoActivity")){
					intent.putExtra("from","RegisterConfirmInfoActivity");
					finish();
				}
				startActivity(intent);
			}
		});
		searchBar.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty box restores the full list from sourseDateListV2.
				if(TextUtils.isEmpty(s)){
					if(!sourceDateList.isEmpty())
						sourceDateList.clear();
					sourceDateList.addAll(sourseDateListV2);
					adapter.notifyDataSetChanged();
				}else{
					filterData(s.toString());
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
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 *
	 * @param filterStr
	 */

	private void filterData(String filterStr) {
		List<UserInfo> filterDateList = new ArrayList<UserInfo>();
		filterDateList.clear();
		for(UserInfo st : sourseDateListV2){
			String name = st.getInstitute();
			// A row matches when its name contains the typed text, or when its uppercased
			// getUpCaseAcronym value contains the uppercased getSelling value of the text; for
			// example, typing 计算 keeps 计算机学院 through the first test.
			if(name.contains(filterStr) || characterParser.getUpCaseAcronym(name).toUpperCase().contains(characterParser.getSelling(filterStr).toUpperCase())){
				filterDateList.add(st);
			}
		}
		// sourceDateList is cleared and refilled in place because the adapter holds this same list
		// object.
		if(!sourceDateList.isEmpty())
			sourceDateList.clear();
		sourceDateList.addAll(filterDateList);
		adapter.notifyDataSetChanged();
	}


	Runnable getInstituteListThread = new Runnable() {
		public void run() {
			List<UserInfo> fetched = new ArrayList<UserInfo>();
			String[] paramName = {"school_sn"};
			// getIntent is read on the worker thread when it runs, so it sees whatever onNewIntent
			// last stored.
			String[] paramValue = {getIntent().getStringExtra("SCHOOL_SN")};
			if(HttpUtil.isConnected(mContext)){
				HttpUtil httpUtil = new HttpUtil();
				String jsonStr = httpUtil.requestByPostEncode(paramName, paramValue, "http://app-server.example/app1/index.php/users_c/user_getinstitute");
				System.out.println("result>>" + jsonStr);
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if(jsonObject.get("status").equals("RIGHT")){
						JSONArray jsonArray = new JSONArray(jsonObject.get("institutes").toString());
						for(int i = 0 ; i < jsonArray.length(); i ++){
							UserInfo schoolInformation = new UserInfo();
							JSONObject jsonObject2 = new JSONObject(jsonArray.get(i).toString());
							String institute_sn = URLDecoder.decode(jsonObject2.get("institute_sn").toString(),"utf-8");
							String institute = URLDecoder.decode(jsonObject2.get("institute").toString(),"utf-8");
							// Numbers and names are URL-decoded as UTF-8 and trimmed, which keeps
							// stray spaces out of the search and the forwarded extras.
							schoolInformation.setInstituteSn(institute_sn.trim());
							schoolInformation.setInstitute(institute.trim());
							fetched.add(schoolInformation);

							System.out.println("instituteList>>" + institute);
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// An empty result covers no connection, a status other than RIGHT, a parse or decoding
			// error and an empty array; each of these shows the network toast.
			if(fetched.isEmpty())
				mHandler.sendEmptyMessage(NETERROR);
			else
				mHandler.obtainMessage(OK, fetched).sendToTarget();
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {  
	    super.onNewIntent(intent);  
	    // Later reads of SCHOOL_SN, school, SAID and from use this newest intent.
	    setIntent(intent);  
	}
	@Override
	public void onResume() {
		super.onResume();
		// The page start recorded here pairs with the page end in onPause under the same name.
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

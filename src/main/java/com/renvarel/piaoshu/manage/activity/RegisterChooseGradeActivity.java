/*
 * Shows a list of entrance years fetched from the server, stores the one the user picks and then
 * opens RegisterConfirmInfoActivity. onCreate starts getGradeListThread, which posts to the
 * server, parses the grades into sourceDateListV2 and signals mHandler with OK or NETERROR. The
 * handler runs on the main thread: it drops the loading footer and copies the parsed grades into
 * sourceDateList, the list the adapter shows. A click writes the chosen grade to local preferences
 * and moves to the confirm screen.
 */
package com.renvarel.piaoshu.manage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.widget.ClearEditTextView;
import com.renvarel.piaoshu.manage.adapter.RegisterSchoolInfoAdapter;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class RegisterChooseGradeActivity extends BaseActivity{

	private Context mContext;
	private ListView schoolInformationLv;
	private RegisterSchoolInfoAdapter adapter;
	/**
	 * Only the UI thread changes this list, since the adapter reads it; the worker fills
	 * sourceDateListV2 instead and the handler copies it across.
	 */
	private List<UserInfo> sourceDateList;
	private List<UserInfo> sourceDateListV2 = new ArrayList<UserInfo>();

	private View footer;
	private final int OK = 1;
	private final int NETERROR = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentLayout(R.layout.activity_register_choose);
		mContext = this;
		sourceDateList = new ArrayList<UserInfo>();
		// The worker starts before initViews builds the adapter; this works because mHandler runs
		// on the main looper, so no OK message is handled until onCreate has returned.
		new Thread(getGradeListThread).start();
		initViews();
	}

	private void initViews() {

		TextView nearSchoolTv = (TextView)findViewById(R.id.near_schools_tv);
		nearSchoolTv.setVisibility(View.GONE);

		TextView arePositioningTv = (TextView)findViewById(R.id.are_positioning_tv);
		arePositioningTv.setVisibility(View.GONE);

		ClearEditTextView searchBar = (ClearEditTextView)findViewById(R.id.register_search_bar);
		searchBar.setVisibility(View.GONE);
		setTitle("入学年份");
		schoolInformationLv = (ListView)findViewById(R.id.school_information_lv);

		footer = getLayoutInflater().inflate(R.layout.footer_with_progressbar, null);
		schoolInformationLv.setVisibility(View.VISIBLE);
		// Added as non-selectable, so clicks on it do not reach the item listener and list
		// positions map straight onto sourceDateList.
		schoolInformationLv.addFooterView(footer, null, false);
		adapter = new RegisterSchoolInfoAdapter(mContext,sourceDateList,4);
		schoolInformationLv.setAdapter(adapter);
		schoolInformationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserInfoSharedPreferences userInfoSharedPreferences = new UserInfoSharedPreferences(mContext);
				// Stores the grade under the literal key before leaving, so the next screen reads
				// it from preferences rather than from an Intent extra.
				userInfoSharedPreferences.putUserInfoToLocalPreference("TQOOEmxgn7", sourceDateList.get(position).getGrade());
				Intent intent = new Intent(mContext,RegisterConfirmInfoActivity.class);
				// When opened from the confirm screen, this activity finishes itself so that going
				// back does not return here; the intent already targets the same class either way.
				if(getIntent().getStringExtra("from") != null && getIntent().getStringExtra("from").equals("RegisterConfirmInfoActivity")){
					intent.setClass(mContext, RegisterConfirmInfoActivity.class);
					finish();
				}
				startActivity(intent);
			}
		});
	}
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The footer is removed on either outcome, so the spinner goes away on success and on
			// error alike.
			if(footer != null){
				schoolInformationLv.removeFooterView(footer);
			}
			switch (msg.what) {
				case OK:
					// Appends rather than replaces; the fetch runs once per onCreate, so the list
					// starts empty.
					sourceDateList.addAll(sourceDateListV2);
					adapter.notifyDataSetChanged();
					break;
				case NETERROR:
					Toast.makeText(RegisterChooseGradeActivity.this,"亲,网络不给力哦,请检查网络设置或稍后再试",Toast.LENGTH_SHORT).show();
				default:
					break;
			}
		}
	};
	Runnable getGradeListThread = new Runnable() {
		public void run() {
			// Without a connection no request is made and the user only sees the network toast.
			if(!HttpUtil.isConnected(mContext)){
				mHandler.sendEmptyMessage(NETERROR);
				return;
			}
			CloseableHttpClient httpClient = HttpClients.createDefault();
			HttpPost httpPost = new HttpPost(HttpUtil.toServer("http://app-server.example/app1/index.php/users_c/user_getgrade"));
			try {
				CloseableHttpResponse response = httpClient.execute(httpPost);
				String jsonStr = EntityUtils.toString(response.getEntity(), Charset.forName("utf-8"));
				response.close();
				JSONObject jsonObject = new JSONObject(jsonStr);
				// Any status other than RIGHT is reported as a network error; each grade string is
				// URL-decoded as UTF-8 before it is stored.
				if(jsonObject.get("status").equals("RIGHT")){
					JSONArray jsonArray = new JSONArray(jsonObject.get("grades").toString());
					for(int i = 0 ; i < jsonArray.length(); i ++){
						UserInfo schoolInformation = new UserInfo();
						JSONObject gradeObject = new JSONObject(jsonArray.get(i).toString());
						String sgrade = URLDecoder.decode(gradeObject.get("grade").toString(),"utf-8");
						schoolInformation.setGrade(sgrade);
						sourceDateListV2.add(schoolInformation);
						System.out.println("grade>>" + sgrade);
					}
					mHandler.sendEmptyMessage(OK);
				} else {
					mHandler.sendEmptyMessage(NETERROR);
				}
			} catch (IOException e) {
				mHandler.sendEmptyMessage(NETERROR);
				e.printStackTrace();
			} catch (JSONException e) {
				mHandler.sendEmptyMessage(NETERROR);
				e.printStackTrace();
			} finally {
				try {
					httpClient.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	} ;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so the from check in the click listener sees the latest
		// launch extras.
		setIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are recorded under the same name here and in onPause, keeping each
		// pair matched.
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

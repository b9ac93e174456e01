/*
 * A leaderboard screen that fetches ranked users from a server on a background thread, turns each
 * JSON entry into a string map and hands the finished list to a main-thread Handler, which swaps
 * it into the adapter's backing list. The first load and every pull-to-refresh both go through
 * loadData, and each message that loadData or its thread sends stops the refresh spinner. Tapping
 * a row runs a login check and then opens the other user's info screen, unless the row is the
 * current user. A progress footer is shown until the first result arrives.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.activity.OthersInfoActivity;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.chatmain.adapter.RankingAdapter;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @package com.renvarel.piaoshu.chatmain.activity 
 * @description 排行榜Activity
 *
 */
public class RankingActivity extends Activity {

	/**
	 * Pull-to-refresh container; the handler clears its spinner once a load finishes.
	 */
	private SwipeRefreshLayout view;

	private ListView listView;
	private RankingAdapter adapter;

	/**
	 * Backing list handed to RankingAdapter; its contents are replaced in place so the adapter
	 * keeps pointing at the same object.
	 */
	private List<Map<String, String>> list;
	private List<Map<String, String>> listTemp;

	private View footer;
	private Context mContext;

	/**
	 * Built during activity construction on the main thread, so messages posted from the loader
	 * thread are handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// The footer comes off on the first message, whatever the outcome; later calls find no
			// footer to remove.
			if (footer != null) {
				listView.removeFooterView(footer);
			}

			switch (msg.what) {
			case 1:
				// Clearing and refilling, instead of assigning a new list, keeps the adapter's
				// reference valid.
				list.clear();
				list.addAll((List<Map<String, String>>) msg.obj);
				adapter.notifyDataSetChanged();
				if (list.size() <= 0) {
					ToastUtil.showShort(mContext, "暂时没有排名数据");
				}
				view.setRefreshing(false);
				break;
			case 2:
				Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
				view.setRefreshing(false);
				break;

			case AssociationConstant.JSON_EXCEPTION:
				Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
				view.setRefreshing(false);
				break;
			case AssociationConstant.INTERNET_ERROR:
				ToastUtil.showShort(mContext, R.string.net_error);
				if (view != null) {
					view.setRefreshing(false);
				}
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		getWindow().setBackgroundDrawable(null);
		mContext = this;
		init();
	}

	private void init() {

		list = new ArrayList<Map<String, String>>();
		view = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
		view.setColorSchemeResources(R.color.blue, R.color.green);
		footer = getLayoutInflater().inflate(R.layout.footer_with_progressbar, null);
		listView = (ListView) this.findViewById(R.id.list);
		listView.addFooterView(footer);
		listTemp = new ArrayList<Map<String, String>>();
		list = new ArrayList<Map<String, String>>();
		adapter = new RankingAdapter(this, list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on the footer row are ignored: with 3 ranked rows the footer sits at
				// position 3, which fails the size check.
				if (position >= list.size()) {
					return;
				}
				// 验证是否登录
				if (PiaoshuApplication.getInstance().chkVerifi(RankingActivity.this)) {
					// 跳转到用户信息页面
					Map<String, String> map = list.get(position);
					// Compares the logged-in chat id with the row's user_no; a match shows a toast
					// instead of opening the user's own profile.
					if (!HXSDKHelper.getInstance().getHXId().equals(map.get("user_no"))) {
						Intent intent = new Intent(RankingActivity.this, OthersInfoActivity.class);
						intent.putExtra("user_no", map.get("user_no"));
						intent.putExtra("user_nick", map.get("userName"));
						startActivity(intent);
					} else {
						Toast.makeText(RankingActivity.this, "不能与自己私聊", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});

		loadData();
	}

	@SuppressWarnings("unused")
	public void back(View view) {
		finish();
	}

	private void loadData() {
		// When offline, no thread is started and the INTERNET_ERROR message goes straight to the
		// handler.
		if (HttpUtil.isConnected(mContext)) {
			new Thread() {
				@Override
				public void run() {
					super.run();

					String res = new HttpUtil().requestByPostEncode(new String[] { "user_no" },
							new String[] { PiaoshuApplication.getInstance().getUserInfo().getUserNo() }, "http://app.example/server1/index.php/users_c/user_getrank");
					Log.i("L", "ranking >>" + res);
					// A reply that lacks the text "status" is treated as a server failure without
					// any parsing.
					if (res.contains("status")) {
						List<Map<String, String>> items = new ArrayList<Map<String, String>>();
						try {
							JSONObject obj = new JSONObject(res);
							String status = obj.getString("status");
							if (status.equals("RIGHT")) {
								JSONArray arr = obj.getJSONArray("list");
								for (int i = 0; i < arr.length(); i++) {
									JSONObject itemobj = new JSONObject(arr.get(i).toString());
									Map<String, String> item = new HashMap<String, String>();
									// Server keys are renamed for the adapter (school_district to
									// schoolDistrict, count_num to outputTimes, user_name to
									// userName). A missing key throws, which drops the whole list
									// and sends JSON_EXCEPTION.
									item.put("gender", itemobj.getString("gender"));
									item.put("schoolDistrict", itemobj.getString("school_district"));
									item.put("outputTimes", itemobj.getString("count_num"));
									item.put("rank_num", itemobj.getString("rank_num"));
									item.put("user_avatar", itemobj.getString("user_avatar"));
									item.put("userName", itemobj.getString("user_name"));
									item.put("user_no", itemobj.getString("user_no"));
									items.add(item);
								}
								// The parsed list travels as msg.obj, and case 1 copies it into
								// list on the UI thread.
								handler.obtainMessage(1, items).sendToTarget();
							} else {
								handler.sendEmptyMessage(2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Message msg = handler.obtainMessage();
							msg.what = AssociationConstant.JSON_EXCEPTION;
							handler.sendMessage(msg);
						}
					} else {
						handler.sendEmptyMessage(2);
					}
				};
			}.start();
		} else {
			handler.sendEmptyMessage(AssociationConstant.INTERNET_ERROR);
		}
	}

	public void onResume() {
		super.onResume();
		// Analytics page tracking, paired with the page end in onPause.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}

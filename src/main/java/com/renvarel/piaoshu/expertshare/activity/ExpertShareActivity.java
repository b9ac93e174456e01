/*
 * Shows a paged list of shared articles: rows cached by ExpertShareDao fill the list at startup,
 * then a background thread fetches page 0 and hands the parsed rows to mHandler on the main
 * thread. isRefresh decides whether a successful result replaces the list (pull-to-refresh, or
 * first load over cached rows) or is appended to it (footer load of the next page). Each
 * successful batch rewrites the local cache with at most the first 20 rows of the merged list.
 * Tapping a row opens ExpertShareContentActivity with that row's fields in a Bundle.
 */
package com.renvarel.piaoshu.expertshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.constant.CommomConstant;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;
import com.renvarel.piaoshu.expertshare.adapter.ExpertShartAdapter;
import com.renvarel.piaoshu.expertshare.db.ExpertShareDao;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertShareActivity extends BaseActivity {
	private ListView listView;
	private ArrayList<HashMap<String, String>> list;
	private ExpertShartAdapter adapter;
	private SwipeRefreshLayoutWithFooter layout;
	/**
	 * True when the next HTTP_RESULT_RIGHT should clear the list before adding rows; set by
	 * pull-to-refresh and by a non-empty cache at startup, cleared by a footer load.
	 */
	private boolean isRefresh;
	private String keyword = "";
	/**
	 * Zero-based page index sent as page_num; reset to 0 on refresh and incremented before each
	 * footer load.
	 */
	private int page;
	/**
	 * Server-reported total row count from the latest RIGHT reply; while it is 0 the end-of-list
	 * check in onLoad never fires.
	 */
	private int totalNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_expert_share);
		setTitle("达人分享");	
		initListView();
		initLayout();
		ExpertShareDao dao = new ExpertShareDao(this);
		list.addAll(dao.getExpertShareList());
		// With cached rows on screen, the first fetched page must replace them rather than be
		// appended after them.
		if(list.size() != 0)
			isRefresh = true;
		// Posted so the spinner is switched on once the layout is attached; handleMessage switches
		// it off when a reply arrives.
		layout.post(new Runnable() {
			public void run() {
				layout.setRefreshing(true);
			}
		});
		getExPertShartList(keyword, page);
	}
	/**
	 * 初始化listView
	 */
	private void initListView(){
		listView = (ListView) findViewById(R.id.list);
		layout = (SwipeRefreshLayoutWithFooter) findViewById(R.id.layout);
		list = new ArrayList<HashMap<String, String>>();
		adapter = new ExpertShartAdapter(this, list);
		// On older Android versions a footer can only be added before setAdapter, so adding and
		// removing it here lets the footer be attached later.
		listView.addFooterView(layout.getFooter());
		listView.setAdapter(adapter);
		listView.removeFooterView(layout.getFooter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position equal to list.size() is the footer row, not data, so it opens
				// nothing.
				if (position >= list.size()) {
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("content_url", list.get(position).get("content_url"));
				bundle.putString("title", list.get(position).get("title"));
				bundle.putString("group_id", list.get(position).get("group_id"));
				bundle.putString("title_image_url", list.get(position).get("title_image_url"));
				bundle.putString("digest", list.get(position).get("digest"));
				Intent intent = new Intent(ExpertShareActivity.this,ExpertShareContentActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	private void initLayout(){
		layout.setColorSchemeResources(R.color.blue, R.color.green);
		layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				page = 0;
				getExPertShartList(keyword, page);
			}
		});
		layout.setOnLoadListener(new SwipeRefreshLayoutWithFooter.OnLoadListener() {
			@Override
			public void onLoad() {
				// Stops paging once every server row is loaded. For example, with totalNum 25 and
				// 25 rows, it shows the no-more toast and resets the footer without sending a
				// request.
				if(list.size() == totalNum && totalNum != 0){
					mHandler.sendEmptyMessage(CommomConstant.NO_MORE_DATA);
					if(layout != null && layout.isLoading)
					layout.setLoading(false);
					return;
				}
				isRefresh = false;
				// page is advanced before the request, so a load after page 0 asks for page 1.
				page++;
				getExPertShartList(keyword, page);
			}
		});
	}
	/**
	 * Runs the request off the main thread; results reach mHandler as HTTP_RESULT_RIGHT (rows),
	 * NO_DATA (empty page) or HTTP_RESULT_NO_RIGHT (raw text of any other reply).
	 */
	private void getExPertShartList(final String key,final int page_num){
		new Thread(){
			public void run() {
				super.run();
				String [] paramName = {"user_no","keyword","page_num"};
				String [] paramValue = { PiaoshuApplication.getInstance().getUserInfo().getUserNo(),keyword,page_num + "" };
				String result = new HttpUtil().requestByPostEncode
						(paramName,paramValue,"http://campus.example/app1/index.php/campus_share_c/campus_share_getlist");
				Message msg = mHandler.obtainMessage();
				// Any reply lacking the text status is passed on as HTTP_RESULT_NO_RIGHT and shown
				// raw in a toast.
				if(result.contains("status")){
					try {
						JSONObject resultJson = new JSONObject(result);
						String status = resultJson.getString("status");
						if ("RIGHT".equals(status)) 
						{
							JSONArray listJson = resultJson.getJSONArray("list");
							// Stored before the row check, so onLoad's end test sees the latest
							// total even when this page is empty.
							totalNum = Integer.parseInt(resultJson.getString("totalNum"));
							if(listJson.length() > 0){
								// Rows go into a separate list handed over in msg.obj, so the
								// shared list is changed only on the main thread in handleMessage.
								ArrayList<HashMap<String, String>> tempList = new ArrayList<HashMap<String, String>>();
								for (int i = 0; i < listJson.length(); i++) {
									JSONObject item = listJson.getJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("cs_id", item.getString("cs_id"));//达人分享编号
									map.put("title",item.getString("title"));//题目
									map.put("title_image_url",item.getString("title_image_url"));//题目图片地址
									map.put("digest",item.getString("digest")); // 摘要
									map.put("content_url",item.getString("content_url"));//内容地址
									map.put("browse_count",item.getString("browse_count"));//浏览人数
									map.put("attend_count",item.getString("attend_count"));//报名人数
									map.put("publish_time",item.getString("publish_time"));//发布时间
									map.put("end_time",item.getString("end_time")); // 截止时间
									map.put("group_id", item.getString("group_id"));
									tempList.add(map);
								}
								msg.what = CommomConstant.HTTP_RESULT_RIGHT;
								msg.obj = tempList;
								mHandler.sendMessage(msg);
							}else{
								// An empty page leaves the list unchanged and only shows a toast.
								mHandler.sendEmptyMessage(CommomConstant.NO_DATA);
							}
						}else{
							msg.obj = result;
							msg.what = CommomConstant.HTTP_RESULT_NO_RIGHT;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Malformed JSON falls back to the same raw-text toast as a non-RIGHT
						// status.
						mHandler.obtainMessage(CommomConstant.HTTP_RESULT_NO_RIGHT, result).sendToTarget();
					}
				}else{
					msg.obj = result;
					msg.what = CommomConstant.HTTP_RESULT_NO_RIGHT;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}
	/**
	 * Created during construction on the main thread, so it runs there and list and adapter
	 * updates stay on that thread.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CommomConstant.HTTP_RESULT_RIGHT:
				if(isRefresh)
					list.clear();
				list.addAll((ArrayList<HashMap<String, String>>)msg.obj);
				// The cache is rewritten from the whole merged list, not just the new page.
				saveInDB(list);
				adapter.notifyDataSetChanged();
				break;
			case CommomConstant.NO_MORE_DATA:
				ToastUtil.showShort(ExpertShareActivity.this, "暂时没有更多数据");
				break;
			case CommomConstant.NO_DATA:
				ToastUtil.showShort(ExpertShareActivity.this, "暂时没有数据");
				// Even an empty page rewrites the cache from the rows already in the list.
				saveInDB(list);
				break;
			case CommomConstant.HTTP_RESULT_NO_RIGHT:
				ToastUtil.showShort(ExpertShareActivity.this, msg.obj.toString());
				break;
			}
			// Whatever the message, this stops the footer spinner if a load is running, otherwise
			// the pull-to-refresh spinner.
			if(layout.isLoading)
				layout.setLoading(false);
			else if(layout.isRefreshing())
				layout.setRefreshing(false);
		};
	};
	
	/**
	 * 保存数据
	 */
	private void saveInDB(ArrayList<HashMap<String, String>> list){
		ExpertShareDao dao = new ExpertShareDao(this);
		// Clears all cached rows first, then stores at most the first 20. A 35-row list keeps rows
		// 0 to 19.
		dao.delExpertShareDB();
		int listSize = list.size();
		if(listSize > 20)
			listSize = 20;
		for (int i = 0; i < listSize; i++) {
			dao.saveExpertShare(list.get(i));
		}
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart( "SplashScreen" ); 
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd( "SplashScreen" ); 
		MobclickAgent.onPause(this);
	}
}
